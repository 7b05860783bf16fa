/*
 * Holds search page identifiers for section titles, sort and filter buttons, alerts and prompts.
 * Each is exposed through a read-only property with a Val suffix that returns the private constant
 * unchanged.
 */
package com.qualaro.robin.kotlin.strings

object SearchStrings {
    private val keywordsSectionTitle = "search_page_section_title_keywords"
    private val productsSectionTitle = "search_page_section_title_products"
    private val collectionsSectionTitle = "search_page_section_title_collections"
    private val recentSectionTitle = "search_page_section_title_recent"
    private val subscribedAlertsSectionTitle = "search_page_section_title_subscribed_alerts"
    /**
     * These two use a search_results prefix rather than search_page_, so a search by one prefix
     * misses the other.
     */
    private val filterButtonTitle = "search_results_button_filter"
    private val sortButtonTitle = "search_results_sort_button_title"
    private val sortAlertTitle = "search_page_alert_sort_title"
    /**
     * This identifier has no page prefix at all, and searchBoxHint below starts with def_key_.
     */
    private val loginPromptForKeywordMessage = "prompt_login_message_for_subscribe_keyword"
    private val savedSearchEmptyResultsMessage =
        "search_page_saved_search_empty_results_notify_message"
    private val showMoreText = "search_page_show_more"
    private val searchBoxHint = "def_key_searchbox_hint"
    private val noProductFoundTitle = "search_page_alert_no_product_found_title"
    private val noProductFoundMessage = "search_page_alert_no_product_found_message"
    private val voiceFeatureNotSupportedAlert = "search_page_alert_voice_feature_not_support"

    /**
     * These properties append Val without an underscore, unlike the _val style of the cart and
     * rewards objects.
     */
    val keywordsSectionTitleVal: String
        get() = keywordsSectionTitle

    val productsSectionTitleVal: String
        get() = productsSectionTitle

    val collectionsSectionTitleVal: String
        get() = collectionsSectionTitle

    val recentSectionTitleVal: String
        get() = recentSectionTitle

    val subscribedAlertsSectionTitleVal: String
        get() = subscribedAlertsSectionTitle

    val filterButtonTitleVal: String
        get() = filterButtonTitle

    val sortButtonTitleVal: String
        get() = sortButtonTitle

    val sortAlertTitleVal: String
        get() = sortAlertTitle

    val loginPromptForKeywordMessageVal: String
        get() = loginPromptForKeywordMessage

    val savedSearchEmptyResultsMessageVal: String
        get() = savedSearchEmptyResultsMessage

    val showMoreTextVal: String
        get() = showMoreText

    val searchBoxHintVal: String
        get() = searchBoxHint

    val noProductFoundTitleVal: String
        get() = noProductFoundTitle

    val noProductFoundMessageVal: String
        get() = noProductFoundMessage

    val voiceFeatureNotSupportedAlertVal: String
        get() = voiceFeatureNotSupportedAlert
}
