// Stand-in for Firebase, which is not served: an app's settings.
package com.google.firebase;

public final class FirebaseOptions {
    private final String applicationId;

    private FirebaseOptions(String applicationId) {
        this.applicationId = applicationId;
    }

    public static final class Builder {
        private String applicationId;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        /**
         * Unlike Firebase, an unset application id is accepted.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(applicationId);
        }
    }
}
