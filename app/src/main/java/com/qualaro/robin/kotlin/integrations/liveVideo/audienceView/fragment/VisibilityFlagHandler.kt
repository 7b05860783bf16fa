package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

/**
 * Maps four visibility flags to which single layout the fragment shows.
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
        // Flags are checked in order and only the first true one acts: product list, then beauty,
        // then catalog. The seller-contact flag is never read, and with all false nothing changes.
        if (isProductListVisible) {
            fragment.showBuyNowState()
        } else if (isBeautyLayoutVisible) {
            fragment.showOutOfStockState()
        } else if (isCatalogProductLayoutVisible) {
            fragment.showViewCartButton()
        }
    }
}
