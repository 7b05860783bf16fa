/*
 * Loads one review by the productId and reviewId extras and fills the header views and a paged
 * media viewer from it. The companion's media list puts all photos before all videos, and the
 * product reviews screen also uses it for its full-screen viewer. A page listener keeps a
 * position-of-total label in step with the pager. Errors show as a short toast, and an answer
 * without a review leaves the views unfilled.
 */
package com.qualaro.robin.kotlin.ui.reviewdetail.activity

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.qualaro.robin.kotlin.model.ImageAndVideos
import com.qualaro.robin.kotlin.model.Videos
import com.qualaro.robin.kotlin.review.adapter.ImageSliderAdapter
import com.qualaro.robin.kotlin.viewmodel.ProductReviewViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.ReviewViewModel
import com.qualaro.widget.other.CustomRatingBar
import com.spoonstream.botella.R

/** One review in full (extras productId, reviewId): who wrote it, its rating and text, and its photos and videos. */
class ReviewDetailActivity : AppCompatActivity() {
    companion object {
        /** A review's photos, then its videos, as the media pages show them. */
        fun media(images: List<String>?, videos: List<Videos>?): ArrayList<ImageAndVideos> =
            ArrayList(images.orEmpty().map { ImageAndVideos(imageSrc = it) } + videos.orEmpty().map { ImageAndVideos(videoSrc = it.src, videoThumbnail = it.thumbnail) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_detail)
        ViewModelProvider(this, ProductReviewViewModelFactory(this)).get(ReviewViewModel::class.java)
            .loadProductReview(intent.getStringExtra("productId").orEmpty(), intent.getStringExtra("reviewId").orEmpty(), { response ->
                val review = response.review ?: return@loadProductReview
                findViewById<TextView>(R.id.tvReviewDetailName).text = review.customerName
                findViewById<TextView>(R.id.tvReviewDetailDate).text = review.date
                // A missing rating draws as 0.
                findViewById<CustomRatingBar>(R.id.rbReviewDetail).setScore(review.rating ?: 0f)
                findViewById<TextView>(R.id.tvReviewDetailContent).text = review.content
                val media = media(review.images, review.videos)
                val count = findViewById<TextView>(R.id.tvReviewMediaCount)
                // The label starts with 1 of the media count; with no media it is blank and the
                // pager has no pages.
                count.text = if (media.isEmpty()) "" else getString(R.string.gallery_position, 1, media.size)
                findViewById<ViewPager>(R.id.vpReviewMedia).apply {
                    adapter = ImageSliderAdapter(this@ReviewDetailActivity, media, this@ReviewDetailActivity)
                    addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                        // The pager position is zero-based, so the second page shows as 2 of the
                        // total.
                        override fun onPageSelected(position: Int) { count.text = getString(R.string.gallery_position, position + 1, media.size) }
                    })
                }
            }, { Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show() })
    }
}
