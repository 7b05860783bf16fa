/*
 * Given a product position, it builds a single-product bottom sheet from the fragment's loaded
 * live video data and shows it on the activity's fragment manager. Adding to cart from the sheet
 * refreshes the fragment's cart count.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

internal class ProductSheetOpener(
    private val fragment: AudienceLiveVideoFragment
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        showProductSheet(position)
    }

    private fun showProductSheet(position: Int) {
        // Throws if the fragment's response, its data or its product list is still null.
        val response = fragment.liveVideoResponse!!
        val sheet = ProductBottomSheetFragment(
            productsList = response.data!!.products!!,
            selectedPosition = position,
            isSingleProduct = true,
            campaignId = fragment.campaignId,
            channelId = fragment.channelId,
            liveEnabled = false,
            productPrice = fragment.buildPriceRangeText(fragment.liveVideoResponse!!),
            liveVideoResponse = fragment.liveVideoResponse!!,
            onProductAddedToCart = ProductSheetDismissHandler(fragment)
        )
        sheet.show(fragment.requireActivity().supportFragmentManager, sheet.tag)
    }
}
