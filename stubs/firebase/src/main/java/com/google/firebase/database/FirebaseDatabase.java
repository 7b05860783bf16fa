// Stand-in for Firebase Realtime Database, which is not served: every app's database is the one
// in-memory tree of this process (see Tree).
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.Collections;

public final class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance(FirebaseApp app) {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.emptyList());
    }
}
