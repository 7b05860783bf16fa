package app.product.model;

/** The signed-in customer. */
public class UserSession {
    private static User currentUser;

    public static class User {
        public String id = "", email = "", name = "", firstName = "", lastName = "";
        public float currentRewardPoints;
        public Address defaultAddress;
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(User user) {
        currentUser = user;
    }

    public static void logoutUser() {
        currentUser = null;
    }
}
