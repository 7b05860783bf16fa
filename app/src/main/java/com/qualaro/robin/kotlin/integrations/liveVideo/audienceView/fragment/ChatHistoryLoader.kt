/*
 * Used as a callback, it takes a received batch of chat messages and prepends it to the chat
 * adapter's list.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

import app.product.model.ChatMessage
import com.qualaro.robin.kotlin.livevideo.adapter.LiveVideoChatAdapter

internal class ChatHistoryLoader(
    private val adapter: LiveVideoChatAdapter
) : (ArrayList<ChatMessage>) -> Unit {
    override fun invoke(messages: ArrayList<ChatMessage>) {
        loadOlderMessages(messages)
    }

    private fun loadOlderMessages(messages: ArrayList<ChatMessage>) {
        // Prepending places the batch ahead of the messages the adapter already holds.
        adapter.prependMessages(messages)
    }
}
