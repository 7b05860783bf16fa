package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

import androidx.recyclerview.widget.RecyclerView
import app.product.model.ChatMessage
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.livevideo.adapter.LiveVideoChatAdapter

/**
 * Callback that appends newly arrived chat messages to the end of the list and then scrolls to
 * them.
 */
internal class ChatListUpdater(
    private val adapter: LiveVideoChatAdapter,
    private val fragment: AudienceLiveVideoFragment
) : (ArrayList<ChatMessage>) -> Unit {
    override fun invoke(messages: ArrayList<ChatMessage>) {
        appendMessagesAndScroll(messages)
    }

    private fun appendMessagesAndScroll(messages: ArrayList<ChatMessage>) {
        adapter.setMessages(messages)
        // Scrolling is posted to the list's queue so it runs after the adapter change is applied;
        // with no view (messages arriving before it is created or after it is gone) there is
        // nothing to scroll.
        fragment.view?.findViewById<RecyclerView>(ViewIds.rvComments)?.post {
            scrollChatToBottom(fragment, adapter)
        }
    }

    private fun scrollChatToBottom(fragment: AudienceLiveVideoFragment, adapter: LiveVideoChatAdapter) {
        try {
            // Scrolls to the item count, one past the last index, so the list ends at the newest
            // message.
            fragment.view?.findViewById<RecyclerView>(ViewIds.rvComments)?.smoothScrollToPosition(adapter.itemCount)
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }
}
