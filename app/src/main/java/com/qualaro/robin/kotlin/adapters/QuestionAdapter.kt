/*
 * Lists questions, where each row holds its own nested RecyclerView of answers that can be shown
 * or hidden. On every bind the row gets a fresh LinearLayoutManager and a new AnswerListAdapter
 * over that question's answers. Vote taps from the nested adapter are passed straight on to
 * onvoteAnswer. Whether the answers show depends on the question's isExpandable flag, which a tap
 * on the row header flips before the whole list is rebound.
 */
package com.qualaro.robin.kotlin.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.model.AnswersItem
import com.qualaro.robin.kotlin.model.QuestionsData

class QuestionAdapter(
    var items: ArrayList<QuestionsData>,
    private var mContext: Context,
    private var onvoteAnswer: (id: Int,voteFlag:String, answers: AnswersItem) -> Unit)
        : RecyclerView.Adapter<QuestionAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_questions, parent, false)
        // Replaces mContext with the parent's context, so later string and drawable lookups in
        // onBindViewHolder use it.
        mContext = parent.context
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val question = items[position]
        holder.questionTv.text =
            mContext.resources.getString(R.string.question_list) + " " + question.body
        holder.answerList.layoutManager = LinearLayoutManager(mContext)
        // question.answers must be an ArrayList at runtime, or this cast throws during binding.
        holder.answerList.adapter =
            AnswerListAdapter(question.answers as ArrayList<AnswersItem>, mContext,
                voteAnswer = {id,voteFlag, answer ->
                    onvoteAnswer(id,voteFlag, answer)
                })
        // When isExpandable is true, the answers show with an up arrow; when false, they are
        // hidden with a down arrow.
        if (question.isExpandable) {
            holder.answerList.visibility = View.VISIBLE
            holder.expand.background =
                ContextCompat.getDrawable(mContext, R.drawable.ic_baseline_keyboard_arrow_up_24)
        } else {
            holder.answerList.visibility = View.GONE
            holder.expand.background =
                ContextCompat.getDrawable(mContext, R.drawable.ic_baseline_keyboard_arrow_down_24)
        }

        holder.showList.setOnClickListener {
            question.isExpandable = !items[position].isExpandable
            // Rebinding every row rebuilds each nested adapter and applies the new arrow and
            // visibility.
            notifyDataSetChanged()
        }
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val questionTv: CustomTextView = view.findViewById(ViewIds.questionText)
        val answerList: RecyclerView = view.findViewById(ViewIds.answerList)
        val expand: ImageView = view.findViewById(ViewIds.expandIcon)
        val showList: RelativeLayout = view.findViewById(ViewIds.showListLayout)

    }

    override fun getItemCount(): Int {
        return items.size
    }
}
