package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

/**
 * Maps four button flags to which single button of the buy bar the fragment shows.
 */
internal class VisibilityFlagHandler(
    private val fragment: AudienceLiveVideoFragment
) : (Boolean, Boolean, Boolean, Boolean) -> Unit {
    override fun invoke(
        isProductListVisible: Boolean,
        isBeautyLayoutVisible: Boolean,
        isCatalogProductLayoutVisible: Boolean,
        isSellerContactLayoutLayoutVisible: Boolean
    ) {
        handleVisibilityFlags(
            isProductListVisible,
            isBeautyLayoutVisible,
            isCatalogProductLayoutVisible,
            isSellerContactLayoutLayoutVisible
        )
    }

    private fun handleVisibilityFlags(
        isProductListVisible: Boolean,
        isBeautyLayoutVisible: Boolean,
        isCatalogProductLayoutVisible: Boolean,
        isSellerContactLayoutLayoutVisible: Boolean
    ) {
        // Flags are checked in order and only the first true one acts: buy now, then sold out,
        // then view cart. The fourth flag is never read, and with all false nothing changes.
        if (isProductListVisible) {
            fragment.showBuyNowState()
        } else if (isBeautyLayoutVisible) {
            fragment.showOutOfStockState()
        } else if (isCatalogProductLayoutVisible) {
            fragment.showViewCartButton()
        }
    }
}
