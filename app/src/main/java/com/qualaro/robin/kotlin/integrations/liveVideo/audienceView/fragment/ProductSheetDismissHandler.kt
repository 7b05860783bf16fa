/*
 * Passed as the product sheet's added-to-cart callback, it ignores the string it gets and
 * refreshes the fragment's cart count.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

internal class ProductSheetDismissHandler(
    private val fragment: AudienceLiveVideoFragment
) : (String) -> Unit {
    override fun invoke(value: String) {
        refreshAfterDismiss(value)
    }

    private fun refreshAfterDismiss(value: String) {
        fragment.updateCartCount()
    }
}
