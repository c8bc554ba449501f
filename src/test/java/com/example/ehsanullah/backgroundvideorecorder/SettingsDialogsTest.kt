/*
 * Checks under Robolectric that the settings dialogs opened from Splash's buttons show the stored
 * choice and save the tapped one. Each test builds a fresh Splash, clicks a button, idles the main
 * looper so posted work runs, and then takes the newest dialog Robolectric recorded. Results are
 * read back through settings(), which loads the SettingsModel with id 1, so the tests check stored
 * values rather than widget state.
 */
package com.example.ehsanullah.backgroundvideorecorder

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.activities.Splash
import com.example.ehsanullah.backgroundvideorecorder.viewholders.VideoNameFormatsListViewHolder

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SettingsDialogsTest {

    private lateinit var home: Splash

    @Before
    fun setUp() {
        // The cameras, permissions and stored settings have to be in place before the activity is
        // built, because its setup runs inside setup().
        setUpDevice()
        home = Robolectric.buildActivity(Splash::class.java).setup().get()
    }

    /** Opens the dialog of a home button. */
    private fun open(buttonId: Int): Dialog {
        home.findViewById<View>(buttonId)!!.performClick()
        // getLatestDialog returns whichever dialog was shown last, so this helper assumes the
        // click shows exactly one new dialog.
        ShadowLooper.idleMainLooper()
        return ShadowDialog.getLatestDialog()
    }

    private fun click(dialog: Dialog, viewId: Int) {
        dialog.findViewById<View>(viewId).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun checked(dialog: Dialog, viewId: Int) = dialog.findViewById<RadioButton>(viewId).isChecked

    @Test
    fun cameraSideQualityAndOrientationShowAndSaveTheChoice() {
        var dialog = open(R.id.btn_camera_side)
        // Back is expected as the default side, and a single tap on a radio button closes the
        // dialog without an OK step.
        assertTrue(checked(dialog, R.id.rb_back))
        click(dialog, R.id.rb_front)
        assertFalse(dialog.isShowing)
        assertEquals("front", settings().cameraSide)

        dialog = open(R.id.btn_video_quality)
        assertTrue(checked(dialog, R.id.rb_highest))
        click(dialog, R.id.rb_720p)
        // Choosing 720p is expected to store the number 5, not a label; cancelling a second dialog
        // then has to leave that 5 untouched.
        assertEquals(5, settings().videoQuality)
        dialog = open(R.id.btn_video_quality)
        click(dialog, R.id.tv_cancel)
        assertEquals(5, settings().videoQuality)

        dialog = open(R.id.btn_video_orientation)
        assertTrue(checked(dialog, R.id.rb_auto))
        click(dialog, R.id.rb_landscape)
        assertFalse(dialog.isShowing)
        assertEquals("landscape", settings().cameraOrientation)
    }

    @Test
    fun nameFormatRowsShowTheStoredFormatAndSaveTheTappedOne() {
        // The format is stored before the dialog opens, so the list can mark the matching row,
        // which here is row 2.
        settings { fileNameFormat = "dd-MM-yy_HH-mm-ss" }
        val dialog = open(R.id.btn_video_name_format)
        val list = dialog.findViewById<RecyclerView>(R.id.rv_video_name_formats)
        // findViewHolderForAdapterPosition only returns holders for rows that are laid out, so
        // this lambda reaches only the first visible positions.
        val row = { position: Int -> (list.findViewHolderForAdapterPosition(position) as VideoNameFormatsListViewHolder).rbVideoNameFormat }
        assertEquals("MM-dd-yyy_HH-mm-ss", row(0).text.toString())
        assertFalse(row(0).isChecked)
        assertEquals("dd-MM-yy_HH-mm-ss", row(2).text.toString())
        assertTrue(row(2).isChecked)

        row(0).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        assertEquals("MM-dd-yyy_HH-mm-ss", settings().fileNameFormat)
    }

    @Test
    fun fileSizeLimitKeepsToItsBoundsAndCancelTurnsItOff() {
        val dialog = open(R.id.btn_video_file_size_limit)
        val field = dialog.findViewById<EditText>(R.id.et_video_file_size_limit)
        assertEquals("9000", field.text.toString())
        // 9001 is one above the upper bound of 9000, and 4 is one below the lower bound of 5, so
        // each value hits a different error.
        field.setText("9001")
        click(dialog, R.id.tv_ok)
        assertEquals(home.getString(R.string.file_size_should_be_smaller_than_9000mb_), field.error)
        field.setText("4")
        click(dialog, R.id.tv_ok)
        assertEquals(home.getString(R.string.file_size_should_be_greater_that_5mb), field.error)
        field.setText("")
        // Clearing the error first proves that the empty text sets the "greater than 5" error
        // again rather than leaving the earlier one in place.
        field.error = null
        click(dialog, R.id.tv_ok)
        assertEquals(home.getString(R.string.file_size_should_be_greater_that_5mb), field.error)
        assertTrue(dialog.isShowing)

        field.setText("100")
        click(dialog, R.id.tv_ok)
        assertFalse(dialog.isShowing)
        assertEquals(100L, settings().maxFileSizeLimit)
        assertTrue(settings().isMaxFileSize)

        // Cancel is expected to switch the limit off while keeping the last saved value of 100.
        click(open(R.id.btn_video_file_size_limit), R.id.tv_cancel)
        assertFalse(settings().isMaxFileSize)
        assertEquals(100L, settings().maxFileSizeLimit)
    }
}
