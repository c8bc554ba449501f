/*
 * Builds a fixed two-page fragment pager: position 0 gives a Recodedvideos page and position 1 a
 * Trimvideos page, and getPageTitle labels those same two positions.
 */
package com.example.ehsanullah.backgroundvideorecorder.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.example.ehsanullah.backgroundvideorecorder.fragments.Recodedvideos
import com.example.ehsanullah.backgroundvideorecorder.fragments.Trimvideos

/**
 * The nullable FragmentManager is force-unwrapped here, so passing null throws as soon as the
 * adapter is constructed.
 */
class SuperPageAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                Recodedvideos()
            }
            1 -> {
                Trimvideos()
            }
            else -> {
                // Any position other than 0 or 1 gets the first page's fragment instead.
                Recodedvideos()
            }
        }
    }

    override fun getCount(): Int {
        return 2
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == 0) "All VIDEOS"
        else if (position == 1) "Trim VIDEOS"
        else null
    }
}
