/*
 * Holds constant identifiers for the Growave rewards page, each prefixed growave_rewards_page_ and
 * marked as a button, label or alert message. Each is exposed through a read-only property whose
 * getter returns the private val unchanged.
 */
package com.qualaro.robin.kotlin.strings

/**
 * There is a single object instance, and its vals are set on first access and never change.
 */
object GrowaveRewardsStrings {
    private val rewardsButton = "growave_rewards_page_button_get_rewards"
    private val earnPointsButton = "growave_rewards_page_button_earn_points"
    private val yourBalanceLabel = "growave_rewards_page_label_your_balance"
    private val pointsLabel = "growave_rewards_page_label_points"
    private val earnMoreLabel = "growave_rewards_page_label_earn_more"
    private val earnButton = "growave_rewards_page_button_earn"
    /**
     * copyButton and copiedButton are separate identifiers, returned by copyButton_val and
     * copiedButton_val respectively.
     */
    private val copyButton = "growave_rewards_page_button_copy"
    private val redeemForLabel = "growave_rewards_page_label_redeem_for"
    private val redeemButton = "growave_rewards_page_button_redeem"
    /**
     * The percentage, currency and free-shipping reward labels each have their own identifier and
     * property.
     */
    private val rewardPercentageLabel = "growave_rewards_page_label_get_reward_percentage"
    private val rewardCurrencyLabel = "growave_rewards_page_label_get_reward_currency"
    private val freeShippingRewardLabel = "growave_rewards_page_label_get_free_shipping"
    private val copiedButton = "growave_rewards_page_button_copied"
    private val redeemRewardAlertMessage = "growave_rewards_page_alert_msg_redeem_reward"

    /**
     * Named rewardsButtonAlt rather than rewardsButton_val like the rest, yet it returns
     * rewardsButton.
     */
    val rewardsButtonAlt: String
        get() = rewardsButton

    val earnPointsButton_val: String
        get() = earnPointsButton

    val yourBalanceLabel_val: String
        get() = yourBalanceLabel

    val pointsLabel_val: String
        get() = pointsLabel

    val earnMoreLabel_val: String
        get() = earnMoreLabel

    val earnButton_val: String
        get() = earnButton

    val copyButton_val: String
        get() = copyButton

    val redeemForLabel_val: String
        get() = redeemForLabel

    val redeemButton_val: String
        get() = redeemButton

    val rewardPercentageLabel_val: String
        get() = rewardPercentageLabel

    val rewardCurrencyLabel_val: String
        get() = rewardCurrencyLabel

    val freeShippingRewardLabel_val: String
        get() = freeShippingRewardLabel

    val copiedButton_val: String
        get() = copiedButton

    val redeemRewardAlertMessage_val: String
        get() = redeemRewardAlertMessage
}
