/*
 * Pages ProductAnalyticsFragment instances in the order they are added, resuming only the visible
 * one.
 */
package com.qualaro.robin.kotlin.analytics.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.qualaro.robin.kotlin.ui.appanalytics.fragment.ProductAnalyticsFragment

class ProductPagerAdapter (fm: FragmentManager?)
    : FragmentPagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
    private val fragments = ArrayList<ProductAnalyticsFragment>()
    private val titles = ArrayList<String>()

    /**
     * Adds to both lists together so that a fragment and its title share an index, which
     * getPageTitle relies on when it looks titles up by position.
     */
    fun addFragment(fragment: ProductAnalyticsFragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }
    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments.get(position)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles.get(position)
    }
}
