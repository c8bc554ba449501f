/*
 * Checks the trim screen under Robolectric. A bundled 2 s MP4 is copied into the recorder's movie
 * folder, and VideoTrimmerActivity is opened with that path in EXTRA_PATH. The start and end seek
 * bars, in milliseconds, choose the part to keep. A valid range is expected to write exactly one
 * file into "Trim Video Recorder", pass its path to the media scanner, send one
 * REFRESH_GALLERY_ACTION local broadcast and finish the activity. A reversed range or a file that
 * is not an MP4 is expected to show a toast instead.
 */
package com.example.ehsanullah.backgroundvideorecorder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.view.View
import android.widget.SeekBar

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.activities.VideoTrimmerActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mp4parser.muxer.container.mp4.MovieCreator
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast

import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoTrimmerTest {

    /**
     * This is a getter, so the folder is computed again on each use.
     */
    private val trimFolder get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Trim Video Recorder")

    /** A 2 s, 10 fps MP4 with a sync sample every 0.5 s, as recorded into the storage folder. */
    private fun recordedClip(): File {
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Background Video Recorder/clip.mp4")
        file.parentFile!!.mkdirs()
        // The clip is copied from the test resources on each call, so each test starts from a
        // fresh file.
        javaClass.getResourceAsStream("/clip.mp4")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    private fun open(path: String): VideoTrimmerActivity =
        Robolectric.buildActivity(VideoTrimmerActivity::class.java, Intent().putExtra("EXTRA_PATH", path)).setup().get()

    private fun choose(activity: VideoTrimmerActivity, startMs: Int, endMs: Int) {
        activity.findViewById<SeekBar>(R.id.sb_trim_start)!!.progress = startMs
        activity.findViewById<SeekBar>(R.id.sb_trim_end)!!.progress = endMs
        activity.findViewById<View>(R.id.btn_trim_save)!!.performClick()
    }

    @Test
    fun savesTheChosenPartAndRefreshesTheGallery() {
        var refreshes = 0
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { refreshes++ }
        }, IntentFilter("REFRESH_GALLERY_ACTION"))
        val activity = open(recordedClip().absolutePath)
        // The end bar's maximum is expected to equal the clip length of 2000 ms.
        assertEquals(2000, activity.findViewById<SeekBar>(R.id.sb_trim_end)!!.max)

        choose(activity, 500, 1500)
        // The save may finish after the click returns. The loop checks every 20 ms and idles the
        // main looper so that posted results run, giving up after 20 s.
        val deadline = System.currentTimeMillis() + 20000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(activity.isFinishing)
        val saved = trimFolder.listFiles()!!.single()
        assertTrue(saved.name.startsWith("clip"))
        val track = MovieCreator.build(saved.absolutePath).tracks.single()
        // 500 and 1500 ms both fall on sync samples, which come every 0.5 s. The kept part should
        // therefore last 1500 − 500 = 1000 ms, that is duration / timescale = 1.0 s, within 0.001.
        assertEquals(1.0, track.duration.toDouble() / track.trackMetaData.timescale, 0.001)
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.absolutePath))
        assertEquals(1, refreshes)
    }

    @Test
    fun endNotAfterStartIsRefused() {
        val activity = open(recordedClip().absolutePath)
        // The start is placed after the end, at 1500 against 500, so the save has to be refused.
        choose(activity, 1500, 500)
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.end_must_be_after_start_), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // The trim folder may not exist at all when nothing was saved, so it is checked for
        // existence before its contents.
        assertFalse(trimFolder.exists() && trimFolder.list()!!.isNotEmpty())
    }

    @Test
    fun unreadableFileIsReportedAndCloses() {
        // The file is plain text with an .mp4 name, which tests that the activity rejects
        // unreadable content and does not rely on the extension.
        val notVideo = File(app.filesDir, "notes.mp4")
        notVideo.writeText("not a video")
        val activity = open(notVideo.absolutePath)
        assertEquals(app.getString(R.string.not_a_readable_mp4_), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
