/*
 * Binds review items into RecyclerView rows: each row shows the customer name, date, rating,
 * location, text, an optional comment, vote counts, a verified-buyer icon and a preview of the
 * first image or video thumbnail. All clicks leave the adapter: the "view more" links open
 * ReviewDetailActivity with productId and the review id, the preview hands the review's images and
 * videos to onLoadImages, and the vote buttons pick a vote type string, store it on the holder and
 * pass it with the review id to voteReview. The vote callback receives the review itself, so any
 * change to its vote state happens outside this adapter.
 */
package com.qualaro.robin.kotlin.review.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.model.ReviewsItem
import com.qualaro.robin.kotlin.model.Videos
import com.qualaro.robin.kotlin.ui.reviewdetail.activity.ReviewDetailActivity
import com.qualaro.utils.StringUtils
import com.qualaro.widget.other.AspectRatioImageView
import com.qualaro.widget.other.CustomRatingBar
import com.qualaro.widget.other.FontTextView

class ReviewAdapter(
    val mContext: Context,
  private val onLoadImages: (List<String>, List<Videos>?) -> Unit,
  private val voteReview: (String, String, ReviewsItem) -> Unit,
    val productId: String
):RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder>() {
  /**
   * Only this class can reassign the list, but as a MutableList its contents can still be changed
   * by callers; getItemCount and binding read it directly, so the adapter must be notified after
   * any change.
   */
  var reviews: MutableList<ReviewsItem> = mutableListOf()
    private set
  /**
   * The parent is passed only for layout params; attachToRoot is false because RecyclerView
   * attaches the row itself.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.activity_review_adapter_kt,
        parent,
        false)
    return ReviewViewHolder(view)
  }

  override fun getItemCount(): Int {
    return reviews.size
  }

  /**
   * Most binding runs in one try block: a null field hit by !! throws, is printed, and skips the
   * rest of that row's setup, while the listeners set after the block are still attached.
   */
  override fun onBindViewHolder(holder: ReviewViewHolder, position: Int) {
    val review = reviews[position]
    holder.viewMoreView.setOnClickListener { onReviewClick(review, it) }
    holder.commentViewMore.setOnClickListener { onReviewClick(review, it) }
    try {
        if (review.read_more!!) {
            holder.viewMoreView.visibility = View.VISIBLE
        }
        holder.dateView.text = review.date
        // An empty content string hides the text view; a null one throws and ends binding for the
        // row.
        if (review.content!!.isEmpty()) {
            holder.contentView.visibility = View.GONE
        } else {
            holder.contentView.text = review.content
            holder.contentView.visibility = View.VISIBLE
        }
        if (review.location!!.isEmpty()) {
            holder.locationView.visibility = View.GONE
        } else {
            holder.locationView.text = review.location
            holder.locationView.visibility = View.VISIBLE
        }
        holder.customerNameView.text = review.customerName
        holder.ratingBar.setScore(review.rating!!)
        if (position == reviews.size) {
            holder.loader.visibility = View.VISIBLE
        } else {
            holder.loader.visibility = View.GONE
        }
        // Vote counts appear only when votesUp is non-null; votesDown is not checked on its own.
        if (review.votesUp != null) {
            holder.votesLayout.visibility = View.VISIBLE
            holder.votesUpView.text = review.votesUp.toString()
            holder.votesDownView.text = review.votesDown.toString()
        }
        if (review.comment != null) {
            holder.commentLayout.visibility = View.VISIBLE
            holder.commentTextView.text = review.comment!!.content
            holder.commentNameView.text = review.comment!!.customerName
            if (review.comment!!.read_more) {
                holder.commentViewMore.visibility = View.VISIBLE
            }
        }
        // The null check comes before !!, so a missing flag leaves the icon untouched instead of
        // throwing.
        if (review.isVerifiedBuyer != null && review.isVerifiedBuyer!!) {
            holder.verifiedBuyerIcon.visibility = View.VISIBLE
        }
        try {
            // With both lists empty the preview area is hidden; a null list throws here, and the
            // catch below hides the area as well.
            if (review.images!!.isEmpty() && review.videos!!.isEmpty()) {
                holder.layout.visibility = View.GONE
            } else {
                // A failure while setting the aspect ratio is only printed, so the image still
                // loads.
                try {
                    // The review's ratio is applied first, but reviews with videos then get 0.8
                    // instead; for example, a ratio of 1.5 with one video ends at 0.8 and shows
                    // the video icon.
                    if (review.aspectRatio != null) {
                        holder.reviewImage.setAspectRatioEnabled(true)
                        holder.reviewImage.setAspectRatio(review.aspectRatio!!)
                        if(review.videos!!.isNotEmpty()) {
                          holder.reviewImage.aspectRatio = 0.8F
                          holder.videoIcon.visibility = View.VISIBLE
                        } else {
                          holder.videoIcon.visibility = View.GONE
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The placeholder shows until the load finishes; the result is cached on disk and
                // the request runs at high priority.
                val mDefaultImage = StringUtils.getPlaceholderImage()
                val options = RequestOptions().placeholder(mDefaultImage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                // Without images the first video's thumbnail is shown
                val url = if(review.images.isEmpty()) {
                    review.videos?.get(0)?.thumbnail
                } else {
                    review.images[0]
                }
                // The loaded image fades in over the placeholder.
                Glide.with(mContext).load(url).transition(DrawableTransitionOptions.withCrossFade())
                    .apply(options).into(holder.reviewImage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            holder.layout.visibility = View.GONE
        }

        // With 3 images the count reads "+2" followed by the str_more string; with 0 or 1 image
        // the card that holds the count is hidden.
        if (review.images!!.size > 1) {
            holder.imageCountView.text =
                "+" + (review.images.size -
                        1) + mContext.resources.getString(R.string.str_more)
        } else {
            holder.cardView.visibility = View.GONE
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // These listeners sit outside the try, so they are set even when binding failed partway.
    holder.reviewImage.setOnClickListener { onReviewImageClick(review, it) }
    holder.upVoteLayout.setOnClickListener { onUpVoteClick(review, holder, it) }
    holder.downVoteLayout.setOnClickListener { onDownVoteClick(review, holder, it) }
  }

  /**
   * Returning the position gives every position its own view type, so RecyclerView reuses a holder
   * only for the position it was created for.
   */
  override fun getItemViewType(position: Int): Int {
    return position
  }

  /**
   * Opens the detail screen, using the product id from the constructor and this review's id.
   */
  private fun onReviewClick(review: ReviewsItem, view: View) {
    val intent = Intent(mContext, ReviewDetailActivity::class.java)
    intent.putExtra("productId", productId)
    intent.putExtra("reviewId", review.id)
    mContext.startActivity(intent)
  }

  /**
   * The callback runs only when the review has at least one image or video.
   */
  private fun onReviewImageClick(review: ReviewsItem, view: View) {
    if(review.images!!.isNotEmpty() || review.videos!!.isNotEmpty())
      onLoadImages(review.images, review.videos)
  }

  /**
   * The vote type comes from the current flags: already upvoted gives "upvote-cancel", downvoted
   * gives "swap-to-upvote", neither gives "upvote"; nothing is sent when the review id is null.
   */
  private fun onUpVoteClick(review: ReviewsItem, holder: ReviewViewHolder, view: View) {
    if (review.isUpVoted) {
      holder.getVoteType = "upvote-cancel"
      review.isUpVoted = true
    } else {
      if (review.isDownVoted) {
        holder.getVoteType = "swap-to-upvote"
      } else {
        holder.getVoteType = "upvote"
      }
    }
    if (review.id != null) voteReview(review.id!!, holder.getVoteType, review)
  }

  /**
   * Mirrors the upvote logic: "downvote-cancel" when already downvoted, "swap-to-downvote" when
   * upvoted, else "downvote", sent only with a non-null review id.
   */
  private fun onDownVoteClick(review: ReviewsItem, holder: ReviewViewHolder, view: View) {
    if (review.isDownVoted) {
      holder.getVoteType = "downvote-cancel"
    } else {
      if (review.isUpVoted) {
        holder.getVoteType = "swap-to-downvote"
      } else {
        holder.getVoteType = "downvote"
      }
    }
    if (review.id != null) voteReview(review.id!!, holder.getVoteType, review)
  }

  /**
   * Looks up each row view once per holder; getVoteType is lateinit and only the vote handlers set
   * it, right before voteReview reads it, so reading it earlier throws.
   */
  inner class ReviewViewHolder(view: View): RecyclerView.ViewHolder(view) {
    lateinit var getVoteType: String
    val contentView: FontTextView = itemView.findViewById(ViewIds.tvContent)
    val viewMoreView: FontTextView = itemView.findViewById(ViewIds.tvViewMore)
    val commentViewMore: FontTextView = itemView.findViewById(ViewIds.tvCommentViewMore)
    val locationView: FontTextView = itemView.findViewById(ViewIds.tvLocation)
    val imageCountView: FontTextView = itemView.findViewById(ViewIds.tvImageCount)
    val customerNameView: FontTextView = itemView.findViewById(ViewIds.tvCustomerName)
    val dateView: FontTextView = itemView.findViewById(ViewIds.tvDate)
    val ratingBar: CustomRatingBar = itemView.findViewById(ViewIds.ratingBar)
    val layout: RelativeLayout = itemView.findViewById(ViewIds.rlLayout)
    val reviewImage: AspectRatioImageView = itemView.findViewById(ViewIds.ivReviewImage)
    /**
     * Looked up as an AppCompatImageView but kept as an ImageView, since binding only toggles its
     * visibility.
     */
    val verifiedBuyerIcon: ImageView = itemView.findViewById<AppCompatImageView>(ViewIds.ivVerifiedBuyer)
    val cardView: CardView = itemView.findViewById(ViewIds.cvLayout)
    val loader: ProgressBar = itemView.findViewById(ViewIds.reviewListLoader)
    var votesUpView: CustomTextView = itemView.findViewById(ViewIds.tvVotesUp)
      private set
    var votesDownView: CustomTextView = itemView.findViewById(ViewIds.tvVotesDown)
      private set
    var upVoteLayout: LinearLayoutCompat = itemView.findViewById(ViewIds.llUpVote)
      private set
    var downVoteLayout: LinearLayoutCompat = itemView.findViewById(ViewIds.llDownVote)
      private set
    val commentTextView: CustomTextView = itemView.findViewById(ViewIds.tvComment)
    val commentNameView: CustomTextView = itemView.findViewById(ViewIds.tvCommentName)
    val commentLayout: LinearLayout = itemView.findViewById(ViewIds.llComment)
    val votesLayout: LinearLayout = itemView.findViewById(ViewIds.llVotes)
    val videoIcon: AppCompatImageView = itemView.findViewById(ViewIds.ivVideoIcon)
  }
}
