// Stand-in for Intercom's Android SDK, the client of a customer-messaging service that cannot be had
// here: the members the app calls. It keeps what it is told (the identified user, the events, the
// launcher's visibility); its launcher is never drawn.
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Intercom {
    private static final Intercom CLIENT = new Intercom();

    public enum Visibility { VISIBLE, GONE }

    /** What the app told it: the identified user, the events logged ("name {props}"), the launcher. */
    public Registration registration;
    public final List<String> events = new ArrayList<>();
    public Visibility launcherVisibility = Visibility.GONE;

    public static Intercom client() {
        return CLIENT;
    }

    public void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
    }

    public void logEvent(String name, Map<String, ?> metaData) {
        events.add(name + " " + metaData);
    }

    public void setLauncherVisibility(Visibility visibility) {
        launcherVisibility = visibility;
    }

    /** Shows a push that Intercom sent; none reach this stand-in. */
    public void handlePushMessage() {
    }
}
