/*
 * Runs the first-start path through Splash on a fresh install and checks the defaults stored in
 * SettingsModel record 1 and the first-start preference flag. The same Splash instance then serves
 * as the home screen: each button is clicked in turn and the test checks the started activity, the
 * dialog class shown, or the stop broadcast. A recorder launch afterwards must no longer go back
 * to Splash. A second test checks that the privacy policy is loaded into its WebView and that the
 * up button closes it.
 */
package com.example.ehsanullah.backgroundvideorecorder

import android.view.View
import android.webkit.WebView

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.activities.DirectBackCamRecorderActivity
import com.example.ehsanullah.backgroundvideorecorder.activities.Gallery
import com.example.ehsanullah.backgroundvideorecorder.activities.PrivacyPolicyActivity
import com.example.ehsanullah.backgroundvideorecorder.activities.SetTimerActivity
import com.example.ehsanullah.backgroundvideorecorder.activities.Splash
import com.example.ehsanullah.backgroundvideorecorder.broadcast_receivers.StopServiceBroadcast
import com.example.ehsanullah.backgroundvideorecorder.dialogs.CameraSideDialog
import com.example.ehsanullah.backgroundvideorecorder.dialogs.VideoFileSizeLimitDialog
import com.example.ehsanullah.backgroundvideorecorder.dialogs.VideoNameFormatDialog
import com.example.ehsanullah.backgroundvideorecorder.dialogs.VideoOrientationDialog
import com.example.ehsanullah.backgroundvideorecorder.dialogs.VideoQualityDialog
import com.example.ehsanullah.backgroundvideorecorder.fragments.GalleryFragment
import com.example.ehsanullah.backgroundvideorecorder.fragments.MenusFragment
import com.example.ehsanullah.backgroundvideorecorder.models.SettingsModel
import com.example.ehsanullah.backgroundvideorecorder.utils.SharedPreferenceUtility

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Test
    fun firstStartSavesDefaultsAndHomeOpensEveryScreen() {
        // setUp() runs create, start and resume, so the first-start work has finished before any
        // assertion reads the stored settings.
        val home = Robolectric.buildActivity(Splash::class.java).setup().get()
        // The settings are read back as the record with id 1.
        val settings = SettingsModel.findById(SettingsModel::class.java, 1L)
        assertEquals("Background Video Recorder", settings.storageFolderName)
        assertEquals("yyyy-MM-dd_kk-mm-ss", settings.fileNameFormat)
        assertEquals(9000L, settings.maxFileSizeLimit)
        assertTrue(settings.isShowNotificationOnRecStops)
        assertTrue(SharedPreferenceUtility.getPreference(home, "NOT_STARTING_FOR_FIRST_TIME", false))
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.fl_gallery_fragment) is GalleryFragment)

        // MenusFragment is launched with an activity intent here, as the menus test also builds it
        // with buildActivity.
        val screens = mapOf(R.id.btn_record to DirectBackCamRecorderActivity::class.java, R.id.btn_gallery to Gallery::class.java,
            R.id.btn_timer to SetTimerActivity::class.java, R.id.btn_privacy_policy to PrivacyPolicyActivity::class.java,
            R.id.btn_menus to MenusFragment::class.java)
        for ((id, screen) in screens) {
            home.findViewById<View>(id).performClick()
            // Each call pops the newest started intent, so every check sees only the intent from
            // its own click.
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
        val dialogs = mapOf(R.id.btn_camera_side to CameraSideDialog::class.java, R.id.btn_video_quality to VideoQualityDialog::class.java,
            R.id.btn_video_orientation to VideoOrientationDialog::class.java, R.id.btn_video_name_format to VideoNameFormatDialog::class.java,
            R.id.btn_video_file_size_limit to VideoFileSizeLimitDialog::class.java)
        for ((id, dialog) in dialogs) {
            home.findViewById<View>(id).performClick()
            // Class equality is exact, so a subclass of the expected dialog would fail; dismissing
            // keeps the next click's dialog the latest one.
            assertEquals(dialog, ShadowDialog.getLatestDialog().javaClass)
            ShadowDialog.getLatestDialog().dismiss()
        }
        home.findViewById<View>(R.id.btn_stop).performClick()
        // last() picks the broadcast sent by the stop click.
        val broadcast = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals(StopServiceBroadcast::class.java.name, broadcast.component!!.className)

        // Once the first start is done, the recorder entry no longer sends the user to Splash.
        val recorder = Robolectric.buildActivity(DirectBackCamRecorderActivity::class.java).setup().get()
        // The safe calls let this pass when the recorder starts no activity at all, as well as
        // when it starts something other than Splash.
        assertNotEquals(Splash::class.java.name, shadowOf(recorder).nextStartedActivity?.component?.className)
    }

    @Test
    fun privacyPolicyShowsThePolicyAndUpCloses() {
        val activity = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.wv_privacy_policy)
        // The policy is checked in the HTML string passed to loadDataWithBaseURL, not a loaded
        // URL.
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("Privacy Policy"))
        // android.R.id.home is the action bar's up item.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}
