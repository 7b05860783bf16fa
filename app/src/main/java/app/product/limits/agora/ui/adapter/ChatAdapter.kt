package app.product.limits.agora.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.product.model.ChatMessage
import com.qualaro.integrations.agora.ui.activity.AgoraLiveBroadcastActivity
import com.spoonstream.botella.R

/** The host's live chat rows; a tap on the name of a user other than the host ([userEmail]) offers to block that user. */
class ChatAdapter(
    private val messages: ArrayList<ChatMessage>,
    private val context: Context,
    private val userEmail: String,
    private val host: AgoraLiveBroadcastActivity
) : RecyclerView.Adapter<ChatAdapter.ChatViewHolder>() {

    class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: TextView = itemView.findViewById(R.id.tvAvatar)
        val name: TextView = itemView.findViewById(R.id.tvChatName)
        val message: TextView = itemView.findViewById(R.id.tvChatMessage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val row = LayoutInflater.from(context).inflate(R.layout.item_chat, parent, false)
        // The rlChat part of every row starts hidden, and binding never shows it.
        row.findViewById<View>(R.id.rlChat).visibility = View.GONE
        return ChatViewHolder(row)
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val message = messages[position]
        showAvatar(holder.avatar, message.customer_name, message.color_hex)
        holder.name.text = message.customer_name
        holder.message.text = message.message
        // The listener is reset on every bind, to null for the host's own messages, so a recycled
        // row never keeps another message's block action.
        holder.name.setOnClickListener(if (message.email == userEmail) null else View.OnClickListener {
            host.showBlockUserDialog(message.customer_name, message.email, message.color_hex)
        })
    }

    override fun getItemCount() = messages.size

    /** Puts older messages above those shown, in their order; [redrawAll] redraws every row instead of adding theirs. */
    fun prependMessages(older: ArrayList<ChatMessage>, redrawAll: Boolean) {
        messages.addAll(0, older)
        // Example: prepending 20 messages calls notifyItemRangeInserted(0, 20), and the rows
        // already shown move down by 20.
        if (redrawAll) notifyDataSetChanged() else notifyItemRangeInserted(0, older.size)
    }

    companion object {
        /** A user's avatar: the name's first letter on the user's chat colour (black when it has none). */
        fun showAvatar(avatar: TextView, name: String, colorHex: String) {
            // An empty name leaves the avatar blank.
            avatar.text = name.take(1)
            // mutate() gives this avatar its own background, so the tint does not spread to other
            // views sharing the drawable. A bad or empty hex falls back to black instead of
            // throwing.
            avatar.background.mutate().setTint(runCatching { Color.parseColor(colorHex) }.getOrDefault(Color.BLACK))
        }
    }
}
