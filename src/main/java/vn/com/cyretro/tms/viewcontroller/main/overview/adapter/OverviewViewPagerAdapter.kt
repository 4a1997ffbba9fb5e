/*
 * Pages a fixed list of fragments with titles for a ViewPager. FragmentStatePagerAdapter saves and
 * destroys page state as the user swipes, and the page count comes from the fragment list alone.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.adapter

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import vn.com.cyretro.tms.base.adapter.ViewPagerBaseAdapter
import vn.com.cyretro.tms.base.fragment.BaseFragment

class OverviewViewPagerAdapter :
    FragmentStatePagerAdapter {

    private var mListTitle: List<String>
    private var fragments: List<BaseFragment<*>> = ArrayList()

    constructor(
        fragmentManager: FragmentManager,
        listFragment: List<BaseFragment<*>>,
        listTitle: List<String>
    ) : super(fragmentManager) {
        fragments = listFragment
        mListTitle = listTitle

    }

    override fun getItem(position: Int): Fragment {
        Log.d(ViewPagerBaseAdapter::class.java.name, "debug...")
        // Positions past the end of the list get an empty Fragment instead of an exception.
        return if (position < fragments.size) {
            fragments[position]
        } else {
            Fragment()
        }
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Indexed without a bounds check, so listTitle needs at least as many entries as
        // listFragment.
        return mListTitle[position]
    }

}
