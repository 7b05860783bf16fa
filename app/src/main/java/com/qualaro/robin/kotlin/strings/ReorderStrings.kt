/*
 * Holds three key strings sharing the reorder_page prefix as read-only properties of a singleton.
 */
package com.qualaro.robin.kotlin.strings

object ReorderStrings {
    val reorderMinimumProductsMessage = "reorder_page_select_minimum_reorder_products_message"
    val reorderSelectAllButtonText = "reorder_page_button_selectall_text"
    val reorderSelectItemsPageTitle = "reorder_page_select_items_page_title"
}
