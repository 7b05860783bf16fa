/*
 * Lists the rewards the signed-in customer can redeem. onViewCreated builds the view model and
 * GetRewardsAdapter and fetches the rewards, setting the adapter's minPoints from the total points
 * and passing that balance to onUpdateUI. Row actions in the adapter call redeem, which on success
 * stores the discount code on the reward, updates minPoints and the selected row, and reports the
 * new balance. The email is read from the session on every request.
 */
package com.qualaro.robin.kotlin.ui.growaverewards.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.product.model.UserSession
import com.qualaro.robin.kotlin.model.RewardsDataItem
import com.qualaro.robin.kotlin.rewards.adapter.GetRewardsAdapter
import com.qualaro.robin.kotlin.viewmodel.GrowaveRewardsViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.CustomerViewModel
import com.qualaro.utils.StringUtils
import com.spoonstream.botella.R

/** The rewards the signed-in customer can get for points; the balance goes to [onUpdateUI]. */
class GetRewardsFragment(private val viewPager: ViewPager2, private val onUpdateUI: (Int) -> Unit) : Fragment(R.layout.fragment_get_rewards) {
    private lateinit var viewModel: CustomerViewModel
    private lateinit var adapter: GetRewardsAdapter
    /**
     * A getter, so each request uses the current user; empty when nobody is signed in.
     */
    private val email get() = UserSession.getCurrentUser()?.email.orEmpty()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this, GrowaveRewardsViewModelFactory(requireContext())).get(CustomerViewModel::class.java)
        // The adapter's redeem action passes the rule id, row position and reward back to redeem.
        adapter = GetRewardsAdapter(requireContext(), requireActivity(), viewPager) { ruleId, position, reward -> redeem(ruleId, position, reward) }
        view.findViewById<RecyclerView>(R.id.rvGetRewards).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        viewModel.fetchRewards(email, { response ->
            adapter.minPoints = response.totalPoints.toInt()
            adapter.rewards = response.rewards.toMutableList()
            adapter.notifyDataSetChanged()
            onUpdateUI(response.totalPoints.toInt())
        }, { StringUtils.showToast(requireContext(), it.message.orEmpty()) })
    }

    /** A redeemed reward shows its discount code and the balance drops; a refused one is told and its row can be confirmed again. */
    private fun redeem(ruleId: Int, position: Int, reward: RewardsDataItem) {
        viewModel.redeemReward(ruleId, email, { response ->
            val data = response.data
            // A missing data object or a null discount code counts as refused.
            if (data?.discountCode == null) {
                StringUtils.showToast(requireContext(), getString(R.string.reward_redeem_refused))
                adapter.notifyDataSetChanged()
            } else {
                reward.discountCode = data.discountCode
                // The points left become both the adapter's minPoints and the shown balance.
                adapter.minPoints = data.points
                adapter.selectedPosition = position
                onUpdateUI(data.points)
            }
        }, { StringUtils.showToast(requireContext(), it.message.orEmpty()); adapter.notifyDataSetChanged() })
    }
}
