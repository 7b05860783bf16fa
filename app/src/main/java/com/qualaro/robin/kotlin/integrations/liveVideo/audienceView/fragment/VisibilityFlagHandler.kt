package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

/**
 * Maps four button flags to which single button of the buy bar the fragment shows.
 */
internal class VisibilityFlagHandler(
    private val fragment: AudienceLiveVideoFragment
) : (Boolean, Boolean, Boolean, Boolean) -> Unit {
    override fun invoke(
        showBuyNow: Boolean,
        showOutOfStock: Boolean,
        showViewCart: Boolean,
        noMatchingVariant: Boolean
    ) {
        handleVisibilityFlags(
            showBuyNow,
            showOutOfStock,
            showViewCart,
            noMatchingVariant
        )
    }

    private fun handleVisibilityFlags(
        showBuyNow: Boolean,
        showOutOfStock: Boolean,
        showViewCart: Boolean,
        noMatchingVariant: Boolean
    ) {
        // Flags are checked in order and only the first true one acts: buy now, then sold out,
        // then view cart. The fourth flag is never read, and with all false nothing changes.
        if (showBuyNow) {
            fragment.showBuyNowState()
        } else if (showOutOfStock) {
            fragment.showOutOfStockState()
        } else if (showViewCart) {
            fragment.showViewCartButton()
        }
    }
}
