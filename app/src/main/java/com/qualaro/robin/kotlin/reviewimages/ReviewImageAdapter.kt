/*
 * Shows review photos in a short list, with a placeholder slot that the caller uses to add a new
 * image. Outside selection mode only the placeholder is shown; in selection mode each bitmap fills
 * its card with a delete button, followed by a placeholder while there are fewer than three
 * images. Taps go back to the caller through the imageSelect and imageDelete lambdas together with
 * the bound position. setSelectionMode does not refresh the list, so a later setImages call, which
 * calls notifyDataSetChanged, is what redraws the rows.
 */
package com.qualaro.robin.kotlin.reviewimages

import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds

class ReviewImageAdapter(
    private var mContext: Context,
    private val imageSelect: (Int, ImageViewHolder) -> Unit,
    private val imageDelete: (Int) -> Unit
) : RecyclerView.Adapter<ReviewImageAdapter.ImageViewHolder>() {

    private var selectionMode: Boolean = false
    private var _images: List<Bitmap> = mutableListOf()
    /**
     * A read-only view of the list last passed to setImages; the reference is stored as given, not
     * copied.
     */
    val images: List<Bitmap>
        get() = _images


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.product_review_image_list, parent, false)
        // The parent's context replaces the constructor context, and Glide uses it for every later
        // load.
        mContext = parent.context
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        try {
            // The position is captured at bind time, so it stays valid only until the list changes
            // and is bound again.
            holder.card.setOnClickListener { v -> notifyImageSelected(position, holder, v) }
            if (selectionMode) {
                if (position < _images.size) {
                    holder.progress.visibility = View.GONE
                    Glide.with(mContext).load(_images[position]).dontTransform().into(holder.image)
                    // Real images fill the card; the placeholder path instead wraps its content
                    // and centers it.
                    val params = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    holder.image.layoutParams = params
                    holder.deleteButton.visibility = View.VISIBLE
                } else {
                    loadPlaceholder(holder)
                }
            } else {
                loadPlaceholder(holder)
            }
            holder.deleteButton.setOnClickListener { v -> notifyImageDeleted(position, v) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        // One placeholder slot after the images, up to three items in total
        return if (selectionMode) {
            // With 0 images this gives 1 slot, with 2 images it gives 3, and with 3 images it
            // gives 3 with no placeholder.
            if (_images.size == 3) _images.size else _images.size + 1
        } else {
            1
        }
    }

    fun setSelectionMode(mode: Boolean) {
        selectionMode = mode
    }

    fun setImages(images: List<Bitmap>) {
        _images = images
        notifyDataSetChanged()
    }


    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val card: CardView = itemView.findViewById(ViewIds.card)
        val image: AppCompatImageView = itemView.findViewById(ViewIds.imageView)
        val deleteButton: AppCompatImageView = itemView.findViewById(ViewIds.deleteIcon)
        val progress = itemView.findViewById<ProgressBar>(ViewIds.progress)
    }

    /**
     * Resets a recycled holder to the placeholder state by hiding the delete button; the progress
     * bar's visibility is left as it was.
     */
    private fun loadPlaceholder(holder: ImageViewHolder) {
        try {
            Glide.with(mContext).load(R.drawable.ic_judgme_image_placeholder).dontTransform()
                .into(holder.image)
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            holder.image.layoutParams = params
            holder.deleteButton.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun notifyImageSelected(position: Int, holder: ImageViewHolder, view: View) {
        imageSelect(position, holder)
    }

    private fun notifyImageDeleted(position: Int, view: View) {
        // Positions at or past the image count are placeholder slots, so a delete there is not
        // forwarded.
        if (position < images.size) {
            imageDelete(position)
        }
    }
}
