/*
 * Describes one referral rule that Gson reads from JSON, with each property tied to its key
 * through @SerializedName. The share link is carried as a nested ShareUrl object.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

/**
 * Nine properties are nullable and default to null. description, points, receiverVal, referalLink
 * and senderVal have no default, so Kotlin code that builds this class must supply them. points is
 * held as a String, while completed is an Int?.
 */
data class ReferralRule (
    @SerializedName("rule_id") val ruleId : String? = null,
    @SerializedName("rule_type") val ruleType : String? = null,
    @SerializedName("image_url") val imageUrl : String? = null,
    @SerializedName("times_action") val timesAction : String? = null,
    @SerializedName("description") val description : String,
    @SerializedName("rewarding_type") val rewardingType : String? = null,
    @SerializedName("completed") val completed : Int? = null,
    @SerializedName("title") val title : String? = null,
    @SerializedName("discount_id") val discountId : String? = null,
    @SerializedName("points") val points : String,
    @SerializedName("share_url") val shareUrl : ShareUrl? = null,
    @SerializedName("receiver_val") val receiverVal : String,
    @SerializedName("referal_link") val referalLink : String,
    @SerializedName("sender_val") val senderVal : String
) {
    /**
     * Hand-built string that starts with DataItem( instead of the class name and lists all
     * fourteen properties in declaration order.
     */
    override fun toString(): String =
        "DataItem(ruleId=$ruleId, ruleType=$ruleType, imageUrl=$imageUrl, timesAction=" +
            "$timesAction, description=$description, rewardingType=$rewardingType, completed=" +
            "$completed, title=$title, discountId=$discountId, points=$points, shareUrl=" +
            "$shareUrl, receiverVal=$receiverVal, referalLink=$referalLink, senderVal=" +
            "$senderVal)"
}
