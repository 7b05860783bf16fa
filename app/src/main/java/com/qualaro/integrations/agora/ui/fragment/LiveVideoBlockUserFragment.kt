/*
 * Shows a bottom sheet card for one chat user and toggles that user's block entry in Firebase
 * Realtime Database. When the view is created, it checks the passed list to decide whether the
 * email is blocked, fills in the avatar, name and email, and labels the button block or unblock. A
 * click then writes or deletes the entry and closes the sheet.
 */
package com.qualaro.integrations.agora.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.product.limits.agora.ui.adapter.ChatAdapter
import app.product.model.AppConstants
import app.product.model.BlockedUser
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.utils.StringUtils
import com.spoonstream.botella.R

/**
 * A chat user's card for the host ([colorHex] is the user's avatar colour): blocks the user from the live sale's
 * chat, or unblocks one of [blockedUsers], under blocked_users/live_video/{app id}/email_id, which the viewers read.
 */
class LiveVideoBlockUserFragment(
    private val username: String,
    private val email: String,
    private val colorHex: String,
    private val blockedUsers: ArrayList<BlockedUser>
) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_live_video_block_user, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This is an exact, case-sensitive match on the email, made once; the click acts on this
        // value even if the database changes while the sheet is open.
        val blocked = blockedUsers.any { it.email == email }
        ChatAdapter.showAvatar(view.findViewById(R.id.tvAvatar), username, colorHex)
        view.findViewById<TextView>(R.id.tvBlockUserName).text = username
        view.findViewById<TextView>(R.id.tvBlockUserEmail).text = email
        val button = view.findViewById<TextView>(R.id.tvBlockUser)
        button.setText(if (blocked) R.string.str_unblock_user else R.string.str_block_user)
        button.setOnClickListener {
            // The key is the email passed through StringUtils.toKey, so blocking and unblocking
            // one email reach the same entry.
            val entry = MyApplicationKt.firebaseDatabase.reference.child("blocked_users/live_video").child(AppConstants.APP_ID)
                .child("email_id").child(StringUtils.toKey(email))
            if (blocked) entry.removeValue() else entry.setValue(BlockedUser(email))
            // The sheet closes right after the write starts, without waiting for its result.
            dismiss()
        }
    }
}
