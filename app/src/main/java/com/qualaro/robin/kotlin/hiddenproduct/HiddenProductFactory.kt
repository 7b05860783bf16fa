/*
 * Creates a hidden customizer product with the chosen quantity and option text, named and priced
 * from AppConfig and flagged with the vjr_hidden_product attribute, then wraps it in a
 * ProductCustomOption.
 */
package com.qualaro.robin.kotlin.hiddenproduct

import app.product.model.AppConfig
import app.product.model.Product
import app.product.model.ProductCustomOption

class HiddenProductFactory {
    companion object {

        fun createHiddenProduct(selectedQuantity: Int, optionString: String): ProductCustomOption {
            val product = Product()
            val customOption = ProductCustomOption()
            try {
                product.name = AppConfig.itemCustomizorName
                product.quantity = selectedQuantity
                product.retailPrice = AppConfig.itemCustomizorRetailPrice.toFloat()
                product.sellingPrice = AppConfig.itemCustomizorSellingPrice.toFloat()
                product.optionString = optionString
                product.customAttributes.put("vjr_hidden_product", true)
                // This is assigned last, so if any earlier step throws, the returned option has no
                // hidden product attached.
                customOption.hiddenProduct = product
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return customOption
        }

    }
}
