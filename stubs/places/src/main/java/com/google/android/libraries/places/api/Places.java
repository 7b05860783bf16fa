// Stand-in for Google Places (an outside service that cannot be had here): the members the app calls.
package com.google.android.libraries.places.api;

import android.content.Context;

/** The Places client's set-up: it takes the store's API key once per process. */
public final class Places {
    private static String apiKey;

    private Places() {}

    /**
     * The context goes unused here; the real Places sets up its client with it.
     */
    public static void initialize(Context context, String key) {
        if (key == null || key.isEmpty()) throw new IllegalArgumentException("API key cannot be empty");
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }
}
