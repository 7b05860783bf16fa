/*
 * Builds the rewards page: a balance line above a two-tab pager. The translated tab titles are
 * used both by RewardsPagerAdapter and by the tab mediator, so tab positions and titles stay
 * aligned. The pager adapter receives a callback that rewrites the balance line whenever a child
 * reports points.
 */
package com.qualaro.robin.kotlin.ui.growaverewards.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.qualaro.robin.kotlin.rewards.adapter.RewardsPagerAdapter
import com.qualaro.robin.kotlin.strings.GrowaveRewardsStrings
import com.qualaro.utils.TranslationUtils
import com.spoonstream.botella.R

/** The rewards page: the customer's balance over two tabs, rewards to get and ways to earn points. */
class GrowaveRewardsFragment : Fragment(R.layout.fragment_growave_rewards) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Index 0 is the get-rewards tab, index 1 the earn-points tab.
        val titles = arrayOf(TranslationUtils.translate(GrowaveRewardsStrings.rewardsButtonAlt, getString(R.string.rewards_get)),
            TranslationUtils.translate(GrowaveRewardsStrings.earnPointsButton_val, getString(R.string.rewards_earn)))
        val pager = view.findViewById<ViewPager2>(R.id.vpRewards)
        val balance = view.findViewById<TextView>(R.id.tvRewardsBalance)
        pager.adapter = RewardsPagerAdapter(this, titles, pager) { points ->
            balance.text = TranslationUtils.translate(GrowaveRewardsStrings.yourBalanceLabel_val, getString(R.string.rewards_balance)) + ": " +
                TranslationUtils.translate(GrowaveRewardsStrings.pointsLabel_val, getString(R.string.points)).replace("{{points}}", points.toString())
        }
        // attach links the tabs to the pager; each tab's text is taken from titles by position.
        TabLayoutMediator(view.findViewById<TabLayout>(R.id.tlRewards), pager) { tab, position -> tab.text = titles[position] }.attach()
    }
}
