// Stand-in for Firebase Auth, a sign-in service that is not served: it signs in any non-empty custom
// token and refuses an empty one.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAuth {
    private static final Map<FirebaseApp, FirebaseAuth> INSTANCES = new HashMap<>();
    private String token;

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        return INSTANCES.computeIfAbsent(app, a -> new FirebaseAuth());
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || token.isEmpty()) return Tasks.forException(new IllegalArgumentException("Given String is empty or null"));
        this.token = token;
        return Tasks.forResult(new AuthResult() {});
    }

    public void signOut() {
        token = null;
    }
}
