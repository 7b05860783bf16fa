/*
 * Holds wishlist page identifiers for the navigation title, the empty state and the item added or
 * removed notices, and exposes each through a read-only property with a Val suffix.
 */
package com.qualaro.robin.kotlin.strings

object WishlistStrings {
    private val wishlistNavTitle = "wishlist_page_nav_title"
    private val wishlistEmptyTitle = "wishlist_page_empty_title"
    private val wishlistEmptyDescription = "wishlist_page_empty_description"
    private val wishlistItemRemovedText = "wishlist_page_item_removed_text"
    private val wishlistItemAddedText = "wishlist_page_item_added_text"

    /**
     * Each getter returns its private val, so every read yields the same string.
     */
    val wishlistNavTitleVal: String
        get() = wishlistNavTitle

    val wishlistEmptyTitleVal: String
        get() = wishlistEmptyTitle

    val wishlistEmptyDescriptionVal: String
        get() = wishlistEmptyDescription

    val wishlistItemRemovedTextVal: String
        get() = wishlistItemRemovedText

    val wishlistItemAddedTextVal: String
        get() = wishlistItemAddedText
}
