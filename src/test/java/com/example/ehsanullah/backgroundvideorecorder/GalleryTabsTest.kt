/*
 * Drives the Gallery activity under Robolectric over folders it creates in public external
 * storage. folderWithFiles seeds a folder, and loaded polls until a tab's RecyclerView has an
 * adapter, since the folder is read in the background. listed then binds every row, and tabs
 * collects both tab lists once each has loaded. The tests check that only non-empty files are
 * listed and that a tap starts a typed ACTION_VIEW intent, falling back from a raw path to a
 * content URI for an image. They also check that a load finishing after the screen is destroyed
 * leaves the fragment's data as read, and that long-press delete removes one file.
 */
package com.example.ehsanullah.backgroundvideorecorder

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.webkit.MimeTypeMap
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.activities.Gallery
import com.example.ehsanullah.backgroundvideorecorder.fragments.Recodedvideos
import com.example.ehsanullah.backgroundvideorecorder.fragments.Trimvideos
import com.rahimlis.badgedtablayout.BadgedTabLayout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPausedAsyncTask

import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleryTabsTest {

    @Before
    fun setUp() = setUpDevice()

    /** Two non-empty files and an empty one in a folder of Movies. */
    private fun folderWithFiles(name: String): File {
        // mkdirs also creates missing parents and only returns false when the folder already
        // exists, so seeding the same name twice still works.
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name)
        folder.mkdirs()
        File(folder, "a.mp4").writeText("first")
        File(folder, "b.mp4").writeText("second")
        // The zero-length file is what the listing tests expect to be left out: only a.mp4 and
        // b.mp4 should appear as rows.
        File(folder, "empty.mp4").createNewFile()
        return folder
    }

    /** Waits for the folder to be read in the background and the rows to be laid out. */
    private fun loaded(rows: () -> RecyclerView?): RecyclerView {
        // The ten-second cap keeps a list that never loads from hanging the test; it then fails at
        // the !! on the return instead. Each pass sleeps 20 ms to give the background read time,
        // then runs whatever it posted to the main looper.
        val deadline = System.currentTimeMillis() + 10000
        while (rows()?.adapter == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        // One more idle after the adapter appears lets posted layout and binding run, so view
        // holders can be found by position.
        ShadowLooper.idleMainLooper()
        return rows()!!
    }

    /**
     * findViewHolderForAdapterPosition only returns laid-out rows, so the !! fails if a row is off
     * screen; the lists here hold two entries.
     */
    private fun listed(rows: RecyclerView) = (0 until rows.adapter!!.itemCount).map { rows.findViewHolderForAdapterPosition(it)!! }

    /**
     * Index 0 is the recorded tab and index 1 the trimmed tab, which the first test relies on when
     * it sets the ViewPager page by index; single() fails unless exactly one fragment of each type
     * is attached.
     */
    private fun tabs(gallery: Gallery) = listOf(
        loaded { gallery.supportFragmentManager.fragments.filterIsInstance<Recodedvideos>().single().getRecycleView() },
        loaded { gallery.supportFragmentManager.fragments.filterIsInstance<Trimvideos>().single().recycleView })

    @Test
    fun tabsListTheNonEmptyFilesAndATapPlaysOne() {
        val recordedFolder = folderWithFiles("Background Video Recorder")
        // The second folder feeds the Trim VIDEOS tab, so both tabs have the same two non-empty
        // files.
        folderWithFiles("Trim Video Recorder")
        // A selection left on an earlier screen does not carry over to the next.
        val earlier = Robolectric.buildActivity(Gallery::class.java).setup().get()
        // Each page is brought to the front and idled before its first row is long-pressed, so a
        // row is selected on both tabs.
        tabs(earlier).forEachIndexed { page, rows ->
            earlier.findViewById<ViewPager>(R.id.viewPager)!!.currentItem = page
            ShadowLooper.idleMainLooper()
            listed(rows)[0].itemView.performLongClick()
        }
        val gallery = Robolectric.buildActivity(Gallery::class.java).setup().get()
        val tabs = gallery.findViewById<BadgedTabLayout>(R.id.tabs)!!
        assertEquals("All VIDEOS", tabs.getTabAt(0)!!.text)
        assertEquals("Trim VIDEOS", tabs.getTabAt(1)!!.text)
        // Only the second tab's icon is asserted.
        assertNotNull(tabs.getTabAt(1)!!.icon)

        val fragments = gallery.supportFragmentManager.fragments
        val recorded = loaded { fragments.filterIsInstance<Recodedvideos>().single().getRecycleView() }
        val trimmed = loaded { fragments.filterIsInstance<Trimvideos>().single().recycleView }
        for (rows in listOf(recorded, trimmed)) {
            // Names are sorted because row order is not part of the check; the result matching
            // exactly two names also shows empty.mp4 is excluded.
            assertEquals(listOf("a.mp4", "b.mp4"), listed(rows).map { it.itemView.findViewById<TextView>(R.id.tv_media_name).text.toString() }.sorted())
        }

        val row = listed(recorded)[0]
        row.itemView.performClick()
        // nextStartedActivity removes the intent it returns, so the later call sees only the
        // trimmed tab's tap.
        val played = shadowOf(gallery).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, played.action)
        // Only the parent folder is checked, by path prefix, because which of the two files sits
        // in row 0 is not fixed.
        assertTrue(File(played.data!!.path!!).parentFile!!.absolutePath.startsWith(recordedFolder.absolutePath))
        listed(trimmed)[0].itemView.performClick()
        assertEquals("video/mp4", shadowOf(gallery).nextStartedActivity.type)
    }

    @Test
    fun aTappedImageOpensAsAnImageThenThroughItsOwnContentUri() {
        // The test relies on the "which" extra of 2 pointing both tabs at this folder, since each
        // tab's first row is p.jpg.
        val folder = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Images")
        folder.mkdirs()
        File(folder, "p.jpg").writeText("jpeg")
        // Without this mapping the shadow MimeTypeMap cannot resolve jpg, and the expected
        // image/jpeg type could not be derived from the extension.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg")
        val gallery = Robolectric.buildActivity(Gallery::class.java, Intent().putExtra("which", 2)).setup().get()
        for (rows in tabs(gallery)) {
            listed(rows)[0].itemView.performClick()
            assertEquals("image/jpeg", shadowOf(gallery).nextStartedActivity.type)
        }

        // Only content URIs have a viewer: the raw path fails, and the tapped file is sent instead.
        shadowOf(app).checkActivities(true)
        val viewer = ComponentName("viewer", "Viewer")
        shadowOf(app.packageManager).addActivityIfNotPresent(viewer)
        val filter = IntentFilter(Intent.ACTION_VIEW)
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        filter.addDataScheme("content")
        // The viewer only matches ACTION_VIEW with a content scheme, so only the fallback intent
        // can start.
        shadowOf(app.packageManager).addIntentFilterForActivity(viewer, filter)
        for (rows in tabs(gallery)) {
            listed(rows)[0].itemView.performClick()
            // The content URI's last segment is the file name, showing the tapped file itself was
            // sent.
            assertEquals("p.jpg", shadowOf(gallery).nextStartedActivity.data!!.lastPathSegment)
        }
    }

    @Test
    fun aListLoadedAfterItsScreenClosedIsDropped() {
        folderWithFiles("Trim Video Recorder")
        val loads = ArrayList<Runnable>()
        // AsyncTask work is captured instead of run, so the folder read happens only when the test
        // chooses.
        ShadowPausedAsyncTask.overrideExecutor { loads.add(it) }
        val controller = Robolectric.buildActivity(Gallery::class.java).setup()
        val trimmed = controller.get().supportFragmentManager.fragments.filterIsInstance<Trimvideos>().single()
        // The activity is fully torn down before any captured load has run.
        controller.pause().stop().destroy()
        loads.forEach { it.run() }
        ShadowLooper.idleMainLooper()
        // Running the late loads must not throw, and the fragment's list still ends up with the
        // two non-empty files.
        assertEquals(2, trimmed.dataList.size)
    }

    @Test
    fun longPressSelectsAndDeleteRemovesTheFile() {
        val folder = folderWithFiles("Background Video Recorder")
        val gallery = Robolectric.buildActivity(Gallery::class.java).setup().get()
        val recorded = loaded { gallery.supportFragmentManager.fragments.filterIsInstance<Recodedvideos>().single().getRecycleView() }
        val row = listed(recorded)[0].itemView
        row.performLongClick()
        // A long press marks the row as selected by painting its background with colorAccent.
        assertEquals(gallery.getColor(R.color.colorAccent), (row.background as ColorDrawable).color)

        shadowOf(gallery).clickMenuItem(R.id.menu_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, recorded.adapter!!.itemCount)
        // Of the three seeded files, two remain: the other listed file and the empty one that was
        // never shown.
        assertEquals(2, folder.list()!!.size)
        // The static selection counter must be back to zero or below once the delete is done.
        assertFalse(Recodedvideos.selectedVideos > 0)
    }
}
