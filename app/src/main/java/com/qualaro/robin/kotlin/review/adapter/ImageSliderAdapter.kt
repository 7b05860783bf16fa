/*
 * Shows a list of review media as ViewPager pages: each page inflates one layout holding an image
 * view and fills it through Glide with either a video thumbnail or an image. Tapping a video page
 * opens HTMLActivity with the video source. Each page view is added to the pager directly and is
 * also the key object handed back to the pager, so isViewFromObject and destroyItem work on that
 * same view.
 */
package com.qualaro.robin.kotlin.review.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.spoonstream.botella.R
import com.qualaro.robin.activity.HTMLActivity
import com.qualaro.robin.kotlin.model.ImageAndVideos

class ImageSliderAdapter(
    private val context: Context,
    private val imageAndVideos: ArrayList<ImageAndVideos>,
    activity: Activity
) : PagerAdapter() {

    private var inflater: LayoutInflater? = null

    override fun getCount(): Int {
        return imageAndVideos.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as the key, so an identity check is enough
        // to match a page to its view.
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
       @SuppressLint("InflateParams") val viewsContainer =
            inflater!!.inflate(R.layout.activity_image_slider, null)
       val reviewIV = viewsContainer.findViewById<View>(R.id.ivReviewImage) as ImageView
        // Any failure while loading is printed and swallowed; the page is still added, with an
        // empty image view.
        try {
            // A non-empty videoSrc marks the item as a video; a null or empty one loads the image.
            val videoSrc=imageAndVideos[position].videoSrc
            if(!videoSrc.isNullOrEmpty()) {
                Glide.with(context).load(imageAndVideos[position].videoThumbnail).into(reviewIV)
                // Only video pages get a click listener; image pages do nothing when tapped.
                reviewIV.setOnClickListener(View.OnClickListener {
                    val intent = Intent(context, HTMLActivity::class.java)
                    // The video source goes in as the "html" extra, with an empty title, the
                    // progress wheel on and the title bar hidden.
                    intent.putExtra("html", imageAndVideos[position].videoSrc)
                    intent.putExtra("title", "")
                    intent.putExtra("progresswheel_enabled", true)
                    intent.putExtra("hide_titlebar", true)
                    context.startActivity(intent)
                })

            } else {
                Glide.with(context).load(imageAndVideos[position].imageSrc).into(reviewIV)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        (container as ViewPager).addView(viewsContainer, 0)
        // The page was added at index 0; returning it makes it the key later passed to
        // isViewFromObject and destroyItem.
        return viewsContainer
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View)
    }
}
