/*
 * Serves fragments to a pager in the order addFragment receives them, and resumes only the page on
 * screen.
 */
package com.qualaro.robin.kotlin.analytics.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class AnalyticsPagerAdapter(fm: FragmentManager?)
    : FragmentPagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }


    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments.get(position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles are fixed by position rather than read from titles, so fragments must be added in
        // this order; any position past 3 has no title.
        return when(position){
            0-> "Event"
            1-> "Conversion Funnel"
            2-> "Push Notification"
            3-> "Product"
            else->null
        }
    }


}
