package com.qualaro.robin.kotlin.rewards.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.qualaro.robin.kotlin.ui.growaverewards.fragment.EarnRewardsFragment
import com.qualaro.robin.kotlin.ui.growaverewards.fragment.GetRewardsFragment

/**
 * Page count comes from the length of titles, but only position 1 gets its own fragment;
 * every other position gets GetRewardsFragment.
 */
class RewardsPagerAdapter(
    fragment: Fragment, private val titles: Array<String>,
    private val viewPager: ViewPager2,
    private val onUpdateUI: (Int) -> Unit
) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int = titles.size

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            // GetRewardsFragment receives the pager and forwards its Int updates to onUpdateUI.
            0 -> GetRewardsFragment(viewPager) { onUpdateUI(it) }
            1 -> EarnRewardsFragment()
            else -> GetRewardsFragment(viewPager) { onUpdateUI(it) }
        }
    }
}
