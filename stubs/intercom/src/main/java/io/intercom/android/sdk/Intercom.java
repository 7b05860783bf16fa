// Stand-in for Intercom's Android SDK, the client of a customer-messaging service that cannot be had
// here: the members the app calls. Its launcher is never drawn.
package io.intercom.android.sdk;

public class Intercom {
    private static final Intercom CLIENT = new Intercom();

    public enum Visibility { VISIBLE, GONE }

    public static Intercom client() {
        return CLIENT;
    }

    public void setLauncherVisibility(Visibility visibility) {
    }
}
