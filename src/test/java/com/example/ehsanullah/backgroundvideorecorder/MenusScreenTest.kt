/*
 * Builds MenusFragment as an activity and checks its floating action menu on the main looper's
 * clock. The menu button starts hidden and shows only after a delay of more than 300 ms and at
 * most 500 ms. Opening the menu shows no toast, while closing it shows one. fab2 and fab3 toggle
 * fab2's visibility.
 */
package com.example.ehsanullah.backgroundvideorecorder

import android.os.Looper
import android.view.View

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.fragments.MenusFragment
import com.github.clans.fab.FloatingActionMenu

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MenusScreenTest {

    @Test
    fun menuButtonAppearsAfterItsDelayAndTheButtonsHideAndShowEachOther() {
        val activity = Robolectric.buildActivity(MenusFragment::class.java).setup().get()
        val menu = activity.findViewById<FloatingActionMenu>(R.id.menu_red)!!
        assertTrue(menu.isMenuButtonHidden)
        // Idle time adds up: 300 ms here and 200 ms below give 500 ms, which pins the delay
        // between those two values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(menu.isMenuButtonHidden)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertFalse(menu.isMenuButtonHidden)

        // Opening the menu shows no toast; the click that closes it does.
        menu.getChildAt(menu.childCount - 1).let { button ->
            button.performClick()
            // A full second of idling lets the open animation finish before isOpened is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertTrue(menu.isOpened)
            assertNull(ShadowToast.getLatestToast())
            button.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals("Menu", ShadowToast.getTextOfLatestToast())
        }

        val fab2 = activity.findViewById<View>(R.id.fab2)!!
        fab2.performClick()
        // fab2 hides itself when clicked, and fab3 brings it back.
        assertEquals(View.GONE, fab2.visibility)
        activity.findViewById<View>(R.id.fab3)!!.performClick()
        assertEquals(View.VISIBLE, fab2.visibility)
    }
}
