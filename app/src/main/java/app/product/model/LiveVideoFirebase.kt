package app.product.model

// What the live screens keep in the Firebase database: chat messages, viewers, products' stock and prices, blocked users, overlays

class ChatMessage(
    var color_hex: String = "",
    var email: String = "",
    var customer_name: String = "",
    var message: String = "",
    var role: String = "",
    var timestamp: Long = 0
)

/**
 * Every property has a default, so each class gets the no-argument constructor the Firebase
 * database needs to build it from stored data.
 */
class ViewerInfo(var email: String = "", var name: String = "")

/**
 * Stock and prices are stored as strings, not numbers.
 */
class FirebaseVariant(var id: String = "", var inventory_quantity: String = "", var price: String = "", var compare_at_price: String = "")

class FirebaseProduct(var id: String = "", var firebaseVariants: ArrayList<FirebaseVariant> = ArrayList())

/** A user the host blocked from the live sale's chat. */
class BlockedUser(var email: String = "")

/** The image the host lays on the pushed stream, its place and size in pixels. */
class OverlayImage(var image_url: String = "", var x: String = "", var y: String = "", var height: String = "", var width: String = "")
