/*
 * Serves a fixed list of BaseFragment pages through a state-saving pager adapter. The page count
 * is the list size, and getItem falls back to a new empty Fragment for any position past the end
 * of the list.
 */
package vn.com.cyretro.tms.base.adapter

import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import vn.com.cyretro.tms.base.fragment.BaseFragment

class ViewPagerBaseAdapter(fragmentManager: FragmentManager, listFragment: List<BaseFragment<*>>):
    FragmentStatePagerAdapter(fragmentManager) {
    private var fragments: List<BaseFragment<*>> = ArrayList()

    override fun getItem(position: Int): Fragment {

        Log.d(ViewPagerBaseAdapter::class.java.name, "debug...")
        return if (position < fragments.size)
            fragments[position]
            else Fragment()
    }

    override fun getCount(): Int {
        return fragments.size
    }

    init {
        fragments = listFragment
    }

}
