/*
 * Shows chat messages in a RecyclerView whose list is swapped whole by `setMessages` or grown at
 * the front by `prependMessages`. Rows are filled only when `emailId` is non-empty; then each row
 * shows the name, the message and a tinted initial in the right-hand container. With an empty
 * `emailId`, bind sets nothing. The list can be null, and `getItemCount` replaces a null list with
 * an empty one.
 */
package com.qualaro.robin.kotlin.livevideo.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import app.product.model.ChatMessage
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.widget.other.FontTextView

/**
 * A non-empty emailId switches every row to the right-hand layout. The context argument is not
 * kept.
 */
class LiveVideoChatAdapter(context:Context,private var emailId: String) : RecyclerView.Adapter<LiveVideoChatAdapter.ChatViewHolder>() {

    private var messages: ArrayList<ChatMessage>? = ArrayList()

    class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootLayout: RelativeLayout = itemView.findViewById(ViewIds.rlChat)
        val leftContainer: LinearLayoutCompat = itemView.findViewById(ViewIds.llChatLeft)
        val rightContainer: LinearLayoutCompat = itemView.findViewById(ViewIds.llChatRight)
        val messageText: FontTextView = itemView.findViewById(ViewIds.tvChatMessage)
        val customerNameText: FontTextView = itemView.findViewById(ViewIds.tvChatName)
        val metaText: FontTextView = itemView.findViewById(ViewIds.tvChatMeta)
        val avatarText: FontTextView = itemView.findViewById(ViewIds.tvAvatar)
        val textView: FontTextView = itemView.findViewById(ViewIds.tvChatInfo)
    }

    /**
     * Tints the avatar background and shows the first character of the name; an empty hex falls
     * back to black. An empty name throws at [0], and an unparsable hex throws in parseColor. Both
     * are printed and leave the avatar's earlier tint and text in place.
     */
    private fun setAvatarColor(holder: ChatViewHolder, customerName: String, colorHex: String) {
        try {
            if (colorHex.isEmpty()) {
                // fallback color
                holder.avatarText.background.setTint(Color.BLACK)
                holder.avatarText.text = customerName[0].toString()

            } else {
                holder.avatarText.background.setTint(Color.parseColor(colorHex))
                holder.avatarText.text = customerName[0].toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat, parent, false)
        return ChatViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {

        // The lookup sits outside the try, so a bad position or a null list throws out of bind
        // instead of hiding the row.
        val message = messages!![position]
        try{

            // When emailId is empty, nothing is assigned, so a recycled holder shows the previous
            // message it held.
            if(emailId.isNotEmpty()){
                holder.rightContainer.visibility = View.VISIBLE
                holder.leftContainer.visibility = View.GONE
                holder.rootLayout.visibility = View.GONE
                holder.metaText.visibility = View.GONE
                holder.customerNameText.text = message.customer_name
                holder.messageText.text = message.message
                setAvatarColor(holder, message.customer_name, message.color_hex)
            }

        }catch (e : java.lang.Exception){
            // Any failure while binding hides both containers, leaving the row blank.
            holder.rightContainer.visibility = View.GONE
            holder.leftContainer.visibility  = View.GONE
            MyApplicationKt.logException(e, true)
        }
    }


    /**
     * Replaces a null list, for example one left by setMessages(null), with an empty one so the
     * count is 0.
     */
    override fun getItemCount(): Int {
        if (messages == null) {
            messages = ArrayList()
        }
        return messages!!.size
    }

    fun setMessages(newMessages: ArrayList<ChatMessage>?) {
        try{
            messages = ArrayList()
            // The caller's list object itself is kept, not a copy, so later changes to it show up
            // on the next rebind.
            messages = newMessages
            notifyDataSetChanged()

        }catch (e : java.lang.Exception){
            MyApplicationKt.logException(e, true)
        }


    }

    /**
     * Item i goes to index i, which keeps the batch's order above the existing messages: [a, b]
     * added to [x] gives [a, b, x]. Each insert is notified at its own index.
     */
    fun prependMessages(data: ArrayList<ChatMessage>) {
        try{
            for (i in 0..data.size-1)
            {
                messages!!.add(i, data[i])
                notifyItemInserted(i)
            }
        }catch (e : java.lang.Exception){
            MyApplicationKt.logException(e, true)
        }

    }
}
