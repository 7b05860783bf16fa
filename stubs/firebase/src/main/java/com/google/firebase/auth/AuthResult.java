// Stand-in for Firebase Auth, which is not served: the result of a sign-in.
package com.google.firebase.auth;

/**
 * This has none of Firebase's getters, such as getUser.
 */
public interface AuthResult {
}
