// Stand-in for Firebase Realtime Database, which is not served: why a listener was cancelled.
package com.google.firebase.database;

/**
 * This lacks Firebase's getCode and getMessage.
 */
public final class DatabaseError {
}
