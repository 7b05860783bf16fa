/*
 * Adds a product to, or removes it from, the signed-in customer's wishlist with one POST. Both
 * calls go through send, which builds the JSON body on the caller's thread and posts it from a new
 * thread. It then hands the outcome to the callback on the main thread: success only when the
 * answer has "success" true, and failure for a null answer or anything else.
 */
package app.cart.limits

import android.os.Handler
import android.os.Looper
import app.product.model.AppConstants
import app.product.model.UserSession
import com.qualaro.robin.http.RequestHelper
import org.json.JSONObject

/** The signed-in customer's wishlist on the server; the callback runs on the main thread. */
object WishlistApi {
    interface WishlistCallback {
        fun success()
        fun failure()
    }

    @JvmStatic
    fun addToWishlist(productId: String, variantId: String?, callback: WishlistCallback) = send("add", productId, variantId, callback)

    @JvmStatic
    fun removeFromWishlist(productId: String, variantId: String?, callback: WishlistCallback) = send("remove", productId, variantId, callback)

    private fun send(action: String, productId: String, variantId: String?, callback: WishlistCallback) {
        val body = JSONObject().put("customer_id", UserSession.getCurrentUser().id).put("product_id", productId).put("variant_id", variantId ?: "")
        Thread {
            val answer = RequestHelper.postJson("${AppConstants.BASE_API_URL}/v1/wishlist/$action?appid=${AppConstants.APP_ID}", body)
            // The answer is read on the worker thread, but the callback is posted to the main
            // looper, so it may touch views.
            Handler(Looper.getMainLooper()).post { if (answer?.optBoolean("success") == true) callback.success() else callback.failure() }
        }.start()
    }
}
