/*
 * Lists the ways to earn reward points, each row with a title, a points label filled from a
 * translated template, and an optional image. A tap is routed in a fixed order: a birthday rule,
 * then a referral rule, then the rule's share URL. A share URL opens product details for a product
 * handle, and any other type is handed to ActionHandler as a LocationItem. The owner fills the
 * public list and supplies the panel callback that the adapter calls.
 */
package com.qualaro.robin.kotlin.rewards.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.product.model.LocationItem
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.activity.ProductDetailsActivity
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.robin.kotlin.model.ReferralRule
import com.qualaro.robin.kotlin.strings.GrowaveRewardsStrings
import com.qualaro.utils.ActionHandler
import com.qualaro.utils.TranslationUtils
import com.qualaro.widget.other.FontTextView

class EarnRewardsAdapter(
    val mContext: Context,
    val activity: Activity,
    val showRulePanel: ((String, String, String, String, String, String, String) -> Unit)
) : RecyclerView.Adapter<EarnRewardsAdapter.EarnRewardViewHolder>() {

    /**
     * A plain var with no notifying setter, so the owner must call a notify method after replacing
     * or changing it.
     */
    var rewards: MutableList<ReferralRule> = mutableListOf()

    inner class EarnRewardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: AppCompatImageView = itemView.findViewById(ViewIds.ivRewardImage)
        val titleView: FontTextView = itemView.findViewById(ViewIds.tvRewardTitle)
        val pointsView: FontTextView = itemView.findViewById(ViewIds.tvRewardDiscountCode)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EarnRewardViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_earn_reward, parent, false)
        return EarnRewardViewHolder(view)
    }

    // Each position gets its own view type, so holders are not shared between items
    override fun getItemViewType(position: Int): Int = position

    override fun getItemCount(): Int = rewards.size

    override fun onBindViewHolder(holder: EarnRewardViewHolder, position: Int) {
        val reward = rewards[position]
        // Any exception while filling the row is only printed, and the click listener below is
        // still attached, so a row with bad data stays tappable.
        try {
            holder.titleView.text = reward.title
            val pointsPlaceholder = TranslationUtils.translate(
                GrowaveRewardsStrings.pointsLabel_val, mContext.resources.getString(R.string.points))
            // Every "{{points}}" in the template is replaced with the points text as given, e.g.
            // "{{points}} points" with "50" gives "50 points".
            val pointsText = pointsPlaceholder.replace("{{points}}", reward.points)
            holder.pointsView.text = pointsText
            // No image is loaded or cleared when the URL is null, so such a row keeps the layout's
            // default image.
            if (reward.imageUrl != null) {
                CommonUtils.loadImage(holder.imageView, reward.imageUrl!!, mContext)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        holder.itemView.setOnClickListener {
            val shareUrl = reward.shareUrl

            // Birthday rules are matched by rule type, and referral by its rule type or its title
            // text, so a translated or renamed title still opens the referral panel.
            if (reward.ruleType == "birthday_gift") {
                // The birthday panel needs only the points and the kind.
                showRulePanel(reward.points, "birthday", "", "", "", "", "")
            } else if (reward.ruleType == "referral" || reward.title == "Refer a Friend") {
                // The referral panel gets the title, the description, the referral link and the
                // sender and receiver values, in that order.
                showRulePanel("", "refer", reward.title.orEmpty(), reward.description, reward.referalLink, reward.senderVal, reward.receiverVal)
            } else if (shareUrl != null) {
                // A product handle opens the details screen directly, with the share name as the
                // toolbar title; if no branch matches, the tap does nothing.
                if (shareUrl.type == "product_handle") {
                    val intent = Intent(mContext, ProductDetailsActivity::class.java)
                    intent.putExtra("product_handle", shareUrl.value)
                    intent.putExtra("toolbarTitle", shareUrl.name)
                    mContext.startActivity(intent)
                } else {
                    // Every other share type is copied into a LocationItem, together with the rule
                    // type, and ActionHandler decides where to go.
                    val locationItem = LocationItem()
                    locationItem.name = shareUrl.name
                    locationItem.value = shareUrl.value
                    locationItem.type = shareUrl.type
                    locationItem.rule_type = reward.ruleType
                    ActionHandler.handleAction(activity, mContext, locationItem, "")
                }
            }
        }
    }
}
