/*
 * Lists rewards that can be bought with points inside a ViewPager2 page. Each row binds to one of
 * three states: a redeem offer, an earn-more prompt, or a discount code to copy. The click handler
 * matches the button's current label against the same labels set during binding. For the
 * fixed-amount, free-shipping and percentage types, redeem opens an inline confirm panel whose
 * approve button calls onRedeemReward. The owner sets rewards, minPoints and selectedPosition, and
 * only the last one redraws the list by itself.
 */
package com.qualaro.robin.kotlin.rewards.adapter

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.robin.kotlin.model.RewardsDataItem
import com.qualaro.robin.kotlin.strings.GrowaveRewardsStrings
import com.qualaro.utils.TranslationUtils
import com.qualaro.widget.other.FontButton
import com.qualaro.widget.other.FontTextView

class GetRewardsAdapter(
    val mContext: Context,
    val activity: Activity,
    private val viewPager: ViewPager2,
    private val onRedeemReward: ((Int, Int, RewardsDataItem) -> Unit)
) : RecyclerView.Adapter<GetRewardsAdapter.GetRewardViewHolder>() {

    /**
     * Replacing or changing this does not redraw anything, so the owner must notify the adapter
     * afterwards.
     */
    var rewards: MutableList<RewardsDataItem> = mutableListOf()
    /**
     * -1 means no row is selected. Setting a value redraws every row, e.g. setting 2 makes row 2
     * hide its confirm panel and show the copy label on its next bind.
     */
    var selectedPosition = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Compared with each reward's cost during binding; changing it alone does not redraw the rows.
     */
    var minPoints = 0

    inner class GetRewardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: AppCompatImageView = itemView.findViewById(ViewIds.ivRewardImage)
        val titleView: FontTextView = itemView.findViewById(ViewIds.tvRewardTitle)
        val discountView: FontTextView = itemView.findViewById(ViewIds.tvRewardDiscountCode)
        val redeemMessageView: FontTextView = itemView.findViewById(ViewIds.tvRedeemMsg)
        val actionButton: FontButton = itemView.findViewById(ViewIds.btnReward)
        val rejectButton: AppCompatImageView = itemView.findViewById(ViewIds.imgRejectButton)
        val approveButton: AppCompatImageView = itemView.findViewById(ViewIds.imgApproveButton)
        val redeemLayout: RelativeLayout = itemView.findViewById(ViewIds.rlRedeemLayout)
        val loader: ProgressBar = itemView.findViewById(ViewIds.redeemLoader)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GetRewardViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_get_reward, parent, false)
        return GetRewardViewHolder(view)
    }

    // Each position gets its own view type, so holders are not shared between items
    override fun getItemViewType(position: Int): Int = position

    override fun onBindViewHolder(holder: GetRewardViewHolder, position: Int) {
        val reward = rewards[position]
        // A redraw gives the confirm buttons back and hides the loader of an earlier approve.
        holder.loader.visibility = View.GONE
        holder.approveButton.visibility = View.VISIBLE
        holder.rejectButton.visibility = View.VISIBLE
        // Binding errors are only printed, and the listeners below are attached anyway.
        try {
            holder.titleView.text = reward.title
            if (reward.discountCode.isNullOrEmpty()) {
                // For example, with minPoints 500, a reward costing 300 gets the redeem label and
                // one costing 800 gets the earn label.
                if (reward.points <= minPoints) {
                    val discountPlaceholder = TranslationUtils.translate(
                        GrowaveRewardsStrings.redeemForLabel_val,
                        mContext.resources.getString(R.string.growave_rewards_page_label_redeem_for)
                    )
                    holder.discountView.text = discountPlaceholder.replace("{{points}}", reward.points.toString())
                    holder.actionButton.text = TranslationUtils.translate(
                        GrowaveRewardsStrings.redeemButton_val,
                        mContext.resources.getString(R.string.str_redeem)
                    )
                } else {
                    val earnPlaceholder = TranslationUtils.translate(
                        GrowaveRewardsStrings.earnMoreLabel_val,
                        mContext.resources.getString(R.string.growave_rewards_page_label_earn_more)
                    )
                    holder.discountView.text = earnPlaceholder.replace("{{points}}", reward.points.toString())
                    holder.actionButton.text = TranslationUtils.translate(
                        GrowaveRewardsStrings.earnButton_val,
                        mContext.resources.getString(R.string.str_earn)
                    )
                }
            } else {
                holder.discountView.text = reward.discountCode
                holder.actionButton.text = TranslationUtils.translate(
                    GrowaveRewardsStrings.copyButton_val,
                    mContext.resources.getString(R.string.copy_button_title)
                )
            }
            // A null image leaves whatever the row already shows.
            if (reward.image != null) {
                CommonUtils.loadImage(holder.imageView, reward.image!!, mContext)
            }

            // The selected row overrides the state chosen above: it shows the copy label even if
            // its discount code is still empty, and its confirm panel is hidden.
            if (selectedPosition != -1 && selectedPosition == position) {
                holder.redeemLayout.visibility = View.GONE
                holder.actionButton.text = TranslationUtils.translate(
                    GrowaveRewardsStrings.copyButton_val,
                    mContext.resources.getString(R.string.copy_button_title)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The button's current label decides which action a click performs
        holder.actionButton.setOnClickListener {
            // Matching is on the displayed text against the same labels the binding sets, so a
            // translated label still finds its branch.
            when (holder.actionButton.text) {
                TranslationUtils.translate(
                    GrowaveRewardsStrings.redeemButton_val,
                    mContext.resources.getString(R.string.str_redeem)
                ) -> {
                    // A null or unknown type skips every branch and falls through to the info
                    // dialog below; each of the three known types shows the confirm panel and
                    // returns before reaching it.
                    reward.type?.let {
                        when (it) {
                            "fixed_amount" -> {
                                holder.redeemLayout.visibility = View.VISIBLE
                                val fixedPlaceholder = TranslationUtils.translate(
                                    GrowaveRewardsStrings.rewardCurrencyLabel_val,
                                    mContext.resources.getString(R.string.growave_rewards_page_label_get_reward_currency)
                                )
                                // The fixed-amount and percentage types require rewardAmount to be
                                // set, while free shipping substitutes an empty string when it is
                                // missing.
                                val fixedText = fixedPlaceholder.replace("{{rewardAmount}}", reward.rewardAmount!!)
                                holder.redeemMessageView.text = fixedText.replace("{{points}}", reward.points.toString())
                                return@setOnClickListener
                            }
                            "free_shipping" -> {
                                holder.redeemLayout.visibility = View.VISIBLE
                                val shippingPlaceholder = TranslationUtils.translate(
                                    GrowaveRewardsStrings.freeShippingRewardLabel_val,
                                    mContext.resources.getString(R.string.growave_rewards_page_label_get_free_shipping)
                                )
                                holder.redeemMessageView.text = shippingPlaceholder.replace("{{rewardAmount}}", reward.rewardAmount.orEmpty())
                                return@setOnClickListener
                            }
                            "percentage" -> {
                                holder.redeemLayout.visibility = View.VISIBLE
                                val percentPlaceholder = TranslationUtils.translate(
                                    GrowaveRewardsStrings.rewardPercentageLabel_val,
                                    mContext.resources.getString(R.string.growave_rewards_page_label_get_reward_percentage)
                                )
                                // Both placeholders are filled, e.g. "{{rewardAmount}}% off for
                                // {{points}}" with "10" and 200 gives "10% off for 200".
                                holder.redeemMessageView.text = percentPlaceholder.replace("{{rewardAmount}}", reward.rewardAmount!!)
                                    .replace("{{points}}", reward.points.toString())
                                return@setOnClickListener
                            }
                        }
                    }
                    CommonUtils.showMessageDialog(activity,
                        TranslationUtils.translate(
                            GrowaveRewardsStrings.redeemRewardAlertMessage_val,
                            mContext.resources.getString(R.string.reward_redeem_info)
                        ),
                        mContext.resources.getString(R.string.alert_positive_ok)) {}
                }
                TranslationUtils.translate(
                    GrowaveRewardsStrings.earnButton_val,
                    mContext.resources.getString(R.string.str_earn)
                ) -> {
                    // Switches the pager to its second page, index 1.
                    viewPager.currentItem = 1
                }
                TranslationUtils.translate(
                    GrowaveRewardsStrings.copyButton_val,
                    mContext.resources.getString(R.string.copy_button_title)
                ) -> {
                    // Copies the discount code to the system clipboard as plain text.
                    val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("16842753", reward.discountCode))
                    // After the relabel, no branch matches the button's text, so further taps do
                    // nothing until the row is bound again and the copy label returns.
                    holder.actionButton.text = TranslationUtils.translate(
                        GrowaveRewardsStrings.copiedButton_val,
                        mContext.resources.getString(R.string.str_copied)
                    )
                }
            }
        }

        holder.rejectButton.setOnClickListener {
            // Reject only hides the panel and calls no callback.
            holder.redeemLayout.visibility = View.GONE
        }

        holder.approveButton.setOnClickListener {
            // Shows the loader and hides both confirm buttons so the same reward cannot be
            // submitted twice. Nothing here restores them; binding the row again does.
            holder.loader.visibility = View.VISIBLE
            holder.approveButton.visibility = View.GONE
            holder.rejectButton.visibility = View.GONE
            // Requires ruleId to be set; the position is the one captured when the row was bound.
            onRedeemReward(reward.ruleId!!, position, reward)
        }
    }

    override fun getItemCount(): Int {
        return rewards.size
    }
}
