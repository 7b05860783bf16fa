/*
 * Shows the ways to earn points for the signed-in customer's email. The adapter reports a tapped
 * rule through a callback that shows the birthday panel or the referral text, depending on the
 * rule's mode. The save button sends the typed birthday through CustomerViewModel and hides the
 * panel on success. The earn rules are fetched once and replace the adapter's list; failures are
 * shown as toasts.
 */
package com.qualaro.robin.kotlin.ui.growaverewards.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.product.model.UserSession
import com.qualaro.robin.kotlin.rewards.adapter.EarnRewardsAdapter
import com.qualaro.robin.kotlin.viewmodel.GrowaveRewardsViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.CustomerViewModel
import com.qualaro.utils.StringUtils
import com.spoonstream.botella.R

/** Ways to earn points: the birthday panel saves a date, the refer-a-friend panel shows the customer's link. */
class EarnRewardsFragment : Fragment(R.layout.fragment_earn_rewards) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(this, GrowaveRewardsViewModelFactory(requireContext())).get(CustomerViewModel::class.java)
        // An empty email is sent when nobody is signed in.
        val email = UserSession.getCurrentUser()?.email.orEmpty()
        val birthdayPanel = view.findViewById<View>(R.id.llBirthdayPanel)
        val referDetails = view.findViewById<TextView>(R.id.tvReferDetails)
        // Called by the adapter with one rule's values; both panels are updated from the same
        // call.
        val adapter = EarnRewardsAdapter(requireContext(), requireActivity()) { points, mode, title, description, link, sender, receiver ->
            birthdayPanel.visibility = if (mode == "birthday") View.VISIBLE else View.GONE
            // Referral text shows only for "refer"; other modes hide it as well.
            referDetails.visibility = if (mode == "refer") View.VISIBLE else View.GONE
            // The points are placed where the text holds {{points}}.
            view.findViewById<TextView>(R.id.tvBirthdayPoints).text = getString(R.string.birthday_points).replace("{{points}}", points)
            // The string resource takes title, description, link, sender and receiver in that
            // order.
            referDetails.text = getString(R.string.refer_details, title, description, link, sender, receiver)
        }
        view.findViewById<View>(R.id.btnSaveBirthday).setOnClickListener {
            // The birthday text is sent as typed, without checks.
            viewModel.updateBirthday(email, view.findViewById<EditText>(R.id.etBirthday).text.toString(), { response ->
                birthdayPanel.visibility = View.GONE
                StringUtils.showToast(requireContext(), response.message.orEmpty())
            }, { StringUtils.showToast(requireContext(), it.message.orEmpty()) })
        }
        view.findViewById<RecyclerView>(R.id.rvEarnRewards).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        viewModel.fetchEarnRewards(email, { response ->
            adapter.rewards = response.data.toMutableList()
            adapter.notifyDataSetChanged()
        }, { StringUtils.showToast(requireContext(), it.message.orEmpty()) })
    }
}
