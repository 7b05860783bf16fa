/*
 * Loads older chat history as the viewer scrolls: on each scroll event it checks the layout
 * manager, and when the first item is fully visible it asks the fragment's view model for earlier
 * messages of the fragment's channel.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qualaro.robin.kotlin.livevideo.adapter.LiveVideoChatAdapter

class ChatScrollListener(
    private val manager: LinearLayoutManager,
    private val fragment: AudienceLiveVideoFragment,
    private val adapter: LiveVideoChatAdapter
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Reaching the top of the chat loads older messages
        if (manager.findFirstCompletelyVisibleItemPosition() == 0) {
            // The results come back through a new ChatHistoryLoader bound to this listener's
            // adapter.
            fragment.liveViewModel.loadOlderChatMessages(fragment.channelId, ChatHistoryLoader(adapter))
        }
    }
}
