/*
 * Shows a list of answers in a RecyclerView, one row per AnswersItem, and turns taps on a row's up
 * or down vote control into a vote request. onCreateViewHolder inflates the row layout, and
 * ViewHolder looks up its views once. onBindViewHolder fills those views from the item at that
 * position and sets click listeners. Each listener picks a vote type from the item's isUpVoted and
 * isDownVoted flags, then hands the type, the answer id and the item to the voteAnswer callback
 * given by the creator.
 */
package com.qualaro.robin.kotlin.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.model.AnswersItem

/**
 * items is read by position only and is never changed here; voteAnswer gets the answer id, one of
 * six vote-type strings and the bound item itself.
 */
class AnswerListAdapter(
    private var items: ArrayList<AnswersItem>,
    private var mContext: Context,
    private val voteAnswer: (id: Int,voteFlag: String, responseAnswer: AnswersItem) -> Unit

) : RecyclerView.Adapter<AnswerListAdapter.ViewHolder>() {

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val response = items[position]
        // A null or empty field hides its views, so a recycled row keeps nothing of an earlier
        // answer.
        if (!response.body.isNullOrEmpty()) {
            holder.answerTv.text =
                mContext.resources.getString(R.string.answer_list) + " " + response.body
            holder.answerTv.visibility = View.VISIBLE
        } else {
            holder.answerTv.visibility = View.GONE
        }
        if (!response.answererName.isNullOrEmpty()) {
            holder.answererNameTv.text = response.answererName
            holder.answererNameTv.visibility = View.VISIBLE
            holder.iconVerify.visibility = View.VISIBLE
        } else {
            holder.answererNameTv.visibility = View.GONE
            holder.iconVerify.visibility = View.GONE
        }
        // votesUp alone decides whether both vote controls show; the down count is filled from
        // votesDown inside the same branch.
        if (response.votesUp != null) {
            holder.upVoteLayout.visibility = View.VISIBLE
            holder.downVoteLayout.visibility = View.VISIBLE
            holder.upVotes.text = response.votesUp.toString()
            holder.downVotes.text = response.votesDown.toString()
        } else {
            holder.upVoteLayout.visibility = View.GONE
            holder.downVoteLayout.visibility = View.GONE
        }

        // Listeners are set again on every bind, so each closure holds this row's current
        // response. For example, an answer with isUpVoted false and isDownVoted true sends
        // "swap-to-upvote".
        holder.upvote.setOnClickListener {
            if (response.isUpVoted) {
                holder.getVoteType = "upvote-cancel"
                response.isUpVoted= true
            }  else if (response.isDownVoted) {
                holder.getVoteType = "swap-to-upvote"
            } else {
                holder.getVoteType = "upvote"
            }
            // With a null id the click sends nothing.
            response.id?.let { answerId -> voteAnswer(answerId,holder.getVoteType, response) }
        }
        holder.downvote.setOnClickListener {
            // isDownVoted is checked before isUpVoted, the mirror of the upvote order; with both
            // flags set, a downvote tap sends "downvote-cancel" rather than a swap.
            when {
                response.isDownVoted -> {
                    holder.getVoteType = "downvote-cancel"
                }
                response.isUpVoted -> {
                    holder.getVoteType = "swap-to-downvote"
                }
                else -> {
                    holder.getVoteType = "downvote"
                }
            }
            response.id?.let { answerId -> voteAnswer(answerId,holder.getVoteType, response) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_answers, parent, false)
        return ViewHolder(view)

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val answerTv: CustomTextView = view.findViewById(ViewIds.answerText)
        val answererNameTv: CustomTextView = view.findViewById(ViewIds.answererName)
        val iconVerify: ImageView = view.findViewById(ViewIds.verifiedIcon)
        val upVotes: CustomTextView = view.findViewById(ViewIds.upVoteCount)
        val downVotes: CustomTextView = view.findViewById(ViewIds.downVoteCount)
        val upvote: LinearLayoutCompat = view.findViewById(ViewIds.upVoteButton)
        val downvote: LinearLayoutCompat = view.findViewById(ViewIds.downVoteButton)
        val upVoteLayout: LinearLayoutCompat = view.findViewById(ViewIds.upVoteContainer)
        val downVoteLayout: LinearLayoutCompat = view.findViewById(ViewIds.downVoteContainer)
        /**
         * Set only inside a click listener, just before voteAnswer reads it; reading it before any
         * tap throws UninitializedPropertyAccessException.
         */
        lateinit var getVoteType: String
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
