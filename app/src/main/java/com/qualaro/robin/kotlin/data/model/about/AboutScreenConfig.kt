/*
 * Gson model of one about page section. Every field has a default, so the model has a no-arg
 * constructor; type falls back to an empty string rather than null.
 */
package com.qualaro.robin.kotlin.data.model.about

import com.google.gson.annotations.SerializedName

/** One section of the about page in the store data: a styled title, a simple list of links or HTML. */
data class AboutScreenConfig(
    @SerializedName("name") val name: String? = null,
    @SerializedName("type") val type: String = "",
    @SerializedName("show") val show: Boolean? = null,
    @SerializedName("title") val title: Title? = null,
    @SerializedName("config") val config: Config? = null,
    @SerializedName("data") val data: List<AboutItem?>? = null
) {
    /**
     * How the section heading is drawn: whether it is shown, its text or translation key, its
     * colour and its font size.
     */
    data class Title(
        @SerializedName("show_title") val showTitle: Boolean? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("translate_key") val translateKey: String? = null,
        @SerializedName("text_color") val textColor: String? = null,
        @SerializedName("font_size") val fontSize: Double? = null
    )

    /**
     * Body settings for the section: the HTML or plain content, the paddings, the font size, and
     * whether list rows show an arrow and a divider.
     */
    data class Config(
        @SerializedName("final_html") val finalHtml: String? = null,
        @SerializedName("content") val content: String? = null,
        @SerializedName("padding") val padding: Int? = null,
        @SerializedName("font_size") val fontSize: Double? = null,
        @SerializedName("show_arrow") val showArrow: Boolean? = null,
        @SerializedName("show_divider") val showDivider: Boolean? = null,
        @SerializedName("text_padding") val textPadding: Int? = null
    )
}
