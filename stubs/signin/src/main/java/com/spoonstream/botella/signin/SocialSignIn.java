// Stand-in for a social sign-in service (a provider such as Google), which cannot be had here: it
// signs in the provider account of the email it is given and hands back that account's token.
package com.spoonstream.botella.signin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class SocialSignIn {
    private SocialSignIn() {}

    /** The provider's token for the account of [email]; null when no account is given. */
    public static String signIn(String provider, String email) {
        if (email == null || email.isEmpty()) return null;
        // The token depends on provider and email alone, with no credential check as a real
        // provider makes.
        return provider + "-" + UUID.nameUUIDFromBytes((provider + ":" + email).getBytes(StandardCharsets.UTF_8));
    }
}
