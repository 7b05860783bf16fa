/*
 * Reviews are loaded a page at a time: load(1) runs on start and after a sent review and replaces
 * the list, and the scroll listener asks for the next page when the last row shows and fewer rows
 * are loaded than the server's count. Votes and the media viewer come back through callbacks given
 * to ReviewAdapter, and voting replaces matching rows in place. The write form keeps picked photos
 * as bitmaps in photos, which the photo adapter mirrors and submit turns into JPEG data URLs.
 * Whether the customer may write is checked again on each resume, so returning from sign-in can
 * reveal the button.
 */
package com.qualaro.robin.kotlin.ui.reviews.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.product.model.AppConstants
import app.product.model.UserSession
import com.qualaro.robin.kotlin.data.model.request.ProductReviewRequestBody
import com.qualaro.robin.kotlin.data.model.request.VoteAnswerRequestBody
import com.qualaro.robin.kotlin.login.activity.LoginActivity
import com.qualaro.robin.kotlin.model.ProductReviewResponse
import com.qualaro.robin.kotlin.model.ReviewsItem
import com.qualaro.robin.kotlin.model.Videos
import com.qualaro.robin.kotlin.review.adapter.ImageSliderAdapter
import com.qualaro.robin.kotlin.review.adapter.ReviewAdapter
import com.qualaro.robin.kotlin.reviewimages.ReviewImageAdapter
import com.qualaro.robin.kotlin.ui.reviewdetail.activity.ReviewDetailActivity
import com.qualaro.robin.kotlin.viewmodel.ProductReviewViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.ReviewViewModel
import com.qualaro.robin.network.ApiClient
import com.qualaro.robin.network.ResultCallback
import com.qualaro.widget.other.CustomRatingBar
import com.spoonstream.botella.R
import java.io.ByteArrayOutputStream

/**
 * A product's reviews (extras productId, name): their average, the list a page at a time with votes
 * and media, and writing one (rating, title, text, up to three photos) for a customer who may.
 */
class ProductReviewsActivity : AppCompatActivity() {
    companion object {
        /**
         * Request code that onActivityResult matches to tell photo picks from other results.
         */
        const val PICK_PHOTO = 41
    }

    private lateinit var productId: String
    private lateinit var viewModel: ReviewViewModel
    private lateinit var adapter: ReviewAdapter
    private lateinit var photoAdapter: ReviewImageAdapter
    private val photos = ArrayList<Bitmap>()
    /**
     * page is the last page whose answer arrived, total the review count from the latest answer,
     * and loading is true while a page request is out.
     */
    private var page = 0
    private var total = 0
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_reviews)
        productId = intent.getStringExtra("productId").orEmpty()
        findViewById<TextView>(R.id.tvReviewsTitle).text = intent.getStringExtra("name")
        viewModel = ViewModelProvider(this, ProductReviewViewModelFactory(this)).get(ReviewViewModel::class.java)
        adapter = ReviewAdapter(this, ::showMedia, ::vote, productId)
        val list = findViewById<RecyclerView>(R.id.rvReviews)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val last = (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // For example, with total 25 and 10 rows from page 1, reaching row 9 with nothing
                // in flight requests page 2; the loading check stops repeated scroll events from
                // sending the same request twice.
                if (!loading && last == adapter.itemCount - 1 && adapter.itemCount < total) load(page + 1)
            }
        })
        // A tap at a position at or beyond the photo count opens the system image picker; the
        // second callback removes the photo at that position and resends the list.
        photoAdapter = ReviewImageAdapter(this, { position, _ ->
            if (position >= photos.size) startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO)
        }, { position -> photos.removeAt(position); photoAdapter.setImages(photos) })
        photoAdapter.setSelectionMode(true)
        findViewById<RecyclerView>(R.id.rvReviewImages).adapter = photoAdapter
        // This only reveals the form; nothing is sent until the submit button is pressed.
        findViewById<View>(R.id.btnWriteReview).setOnClickListener { findViewById<View>(R.id.llWriteReview).visibility = View.VISIBLE }
        findViewById<View>(R.id.btnSubmitReview).setOnClickListener { submit() }
        load(1)
    }

    // the write button shows for a customer the store lets review this product (again after signing in)
    override fun onResume() {
        super.onResume()
        // Only onSuccess is handled, so the button changes only when a result arrives.
        ApiClient.checkReviewEligible(productId, object : ResultCallback<Boolean> {
            override fun onSuccess(result: Boolean) {
                findViewById<View>(R.id.btnWriteReview).visibility = if (result) View.VISIBLE else View.GONE
            }
        })
    }

    private fun load(page: Int) {
        // Set before the request and cleared in both callbacks, so a failed page does not block
        // later scrolling.
        loading = true
        viewModel.loadProductReviews(productId, page, { response ->
            loading = false
            // The page number is stored only on success, so a failed page is requested again on
            // the next scroll that reaches the end.
            this.page = page
            total = response.reviewCount ?: 0
            // Page 1 replaces all rows, as after a sent review; later pages append.
            if (page == 1) adapter.reviews.clear()
            adapter.reviews.addAll(response.reviews)
            adapter.notifyDataSetChanged()
            findViewById<CustomRatingBar>(R.id.rbReviewsAverage).setScore(response.rating ?: 0f)
            // The label takes the average rating and the total, each 0 when missing.
            findViewById<TextView>(R.id.tvReviewCount).text = getString(R.string.review_count, response.rating ?: 0f, total)
        }, { loading = false; toast(it.message) })
    }

    /** The voted reviews as the store now has them, with this customer's votes marked. */
    private fun vote(id: String, type: String, review: ReviewsItem) {
        // Without a signed-in user the login screen opens and no vote is sent.
        val user = UserSession.getCurrentUser() ?: return startActivity(Intent(this, LoginActivity::class.java))
        viewModel.voteOnAnswer(id, VoteAnswerRequestBody(user.email, type), { response: ProductReviewResponse ->
            response.reviews.forEach { voted -> adapter.reviews.indexOfFirst { it.id == voted.id }.takeIf { it >= 0 }?.let { adapter.reviews[it] = voted } }
            adapter.notifyDataSetChanged()
        }, { toast(it.message) })
    }

    /** A review's photos and videos, full screen. */
    private fun showMedia(images: List<String>, videos: List<Videos>?) {
        val dialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(ViewPager(this).apply { adapter = ImageSliderAdapter(context, ReviewDetailActivity.media(images, videos), this@ProductReviewsActivity) })
        dialog.show()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Results with another request code, a cancel, or no uri are ignored.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || uri == null) return
        // A stream that cannot be opened or decoded adds no photo.
        val photo = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return
        // Photos wider than 800 px are scaled to 800 wide, keeping the aspect ratio: 1600×1200
        // becomes 800×(1200·800/1600) = 800×600, with integer division truncating the height.
        photos.add(if (photo.width > 800) Bitmap.createScaledBitmap(photo, 800, photo.height * 800 / photo.width, true) else photo)
        photoAdapter.setImages(photos)
    }

    private fun submit() {
        val text = findViewById<EditText>(R.id.etReviewText).text.toString().trim()
        // The text is checked before sign-in, so an empty review never reaches the login screen;
        // the title may be empty.
        if (text.isEmpty()) return toast(getString(R.string.review_text_required))
        val user = UserSession.getCurrentUser() ?: return startActivity(Intent(this, LoginActivity::class.java))
        val title = findViewById<EditText>(R.id.etReviewTitle).text.toString().trim()
        val rating = findViewById<RatingBar>(R.id.rbReviewRating).rating
        // photos go as data URLs, which the list then shows as they are
        val images = photos.map { photo ->
            val jpeg = ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
            "data:image/jpeg;base64," + Base64.encodeToString(jpeg, Base64.NO_WRAP)
        }
        // The form and photos are cleared only after the server accepts; on failure they stay for
        // another try and the error is toasted.
        viewModel.submitProductReview(ProductReviewRequestBody(AppConstants.APP_ID, productId, user.name, user.email, rating, title, text, images), {
            findViewById<EditText>(R.id.etReviewText).setText("")
            findViewById<EditText>(R.id.etReviewTitle).setText("")
            photos.clear()
            photoAdapter.setImages(photos)
            findViewById<View>(R.id.llWriteReview).visibility = View.GONE
            toast(getString(R.string.review_sent))
            load(1)
        }, { toast(it.message) })
    }

    private fun toast(message: String?) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
