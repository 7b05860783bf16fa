/*
 * Callback for a loaded product list: it stores the list on the live video response, and if a
 * product is currently live and has exactly one variant, it passes that variant's title and the
 * product to the fragment's initProduct.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

import com.qualaro.robin.kotlin.data.model.response.livevideo.LiveVideoResponse
import com.qualaro.robin.kotlin.data.model.response.livevideo.Product
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview

@FlowPreview
@ExperimentalCoroutinesApi
class ProductsLoadedHandler(
    private val liveVideoResponse: LiveVideoResponse,
    private val audienceLiveVideoFragment: AudienceLiveVideoFragment
) : (List<Product?>) -> Unit {

    override fun invoke(products: List<Product?>) {
        // Stored first, because the lookup below reads the list from the response rather than from
        // the argument.
        liveVideoResponse.data.products = products
        // Goes on only when a product is live: the index is neither null nor -1.
        if ((audienceLiveVideoFragment.currentProductIndex != null) &&
            audienceLiveVideoFragment.currentProductIndex != -1
        ) {
            // Needs the index to be inside the list; a null product or variant list throws here.
            val variantList = (liveVideoResponse.data.products!![audienceLiveVideoFragment.currentProductIndex!!]!!.variants!!)
            // Products with zero or several variants are left without initProduct.
            if (variantList.size == 1) {
                audienceLiveVideoFragment.initProduct(
                    variantList[0]!!.title, liveVideoResponse.data.products!![audienceLiveVideoFragment.currentProductIndex!!]!!
                )
            }
        }
    }

}
