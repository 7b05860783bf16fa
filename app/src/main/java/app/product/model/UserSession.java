package app.product.model;

/** The signed-in customer; the login callbacks hand it over and the current one is kept here. */
public class UserSession {
    /**
     * One per process; null before login and after logoutUser.
     */
    private static UserSession currentUser;

    public String id = "", email = "", name = "", firstName = "", lastName = "";
    public float currentRewardPoints;
    public Address defaultAddress;
    /** The shop's customer access token of this login; "" when the shop did not log it in. */
    public String accessToken = "";

    public static UserSession getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(UserSession user) {
        currentUser = user;
    }

    public static void logoutUser() {
        // Only drops the reference; the old object keeps its accessToken and other fields.
        currentUser = null;
    }
}
