/*
 * Feeds a ViewPager from two parallel lists: page i shows fragments[i] with title titles[i], and
 * the page count comes from the fragment list alone.
 */
package vn.com.cyretro.tms.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class BaseFragmentPagerAdapter(fm: FragmentManager, var fragments: ArrayList<Fragment>,
                               var titles: ArrayList<String>) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(i: Int): Fragment {
        return fragments[i]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

}
