// Stand-in for Firebase Realtime Database, which is not served: a location that can be written.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class DatabaseReference extends Query {
    DatabaseReference(List<String> path) {
        super(path, null, 0);
    }

    public String getKey() {
        return key();
    }

    public DatabaseReference child(String pathString) {
        List<String> child = new ArrayList<>(path);
        for (String part : pathString.split("/")) if (!part.isEmpty()) child.add(part);
        return new DatabaseReference(child);
    }

    /** A new child whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(Tree.pushKey());
    }

    public Task<Void> setValue(Object value) {
        Tree.set(path, value);
        // The task is complete at once, whereas Firebase's completes when the server acknowledges
        // the write.
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
