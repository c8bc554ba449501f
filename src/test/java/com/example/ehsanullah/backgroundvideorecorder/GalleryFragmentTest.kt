package com.example.ehsanullah.backgroundvideorecorder

import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.activities.Splash
import com.example.ehsanullah.backgroundvideorecorder.activities.VideoTrimmerActivity
import com.example.ehsanullah.backgroundvideorecorder.dialogs.RenameVideoDialog
import com.example.ehsanullah.backgroundvideorecorder.models.VideosListViewFormat

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

import java.io.File

/** A tall screen, so that all rows of the home screen's list are laid out. */
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner::class)
class GalleryFragmentTest {

    private lateinit var folder: File

    /** Three videos of the storage folder in the media store, b.mp4 the newest, c.mp4 the oldest. */
    @Before
    fun setUp() {
        setUpDevice()
        folder = File(settings().storagePath, settings().storageFolderName)
        folder.mkdirs()
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        for ((name, taken) in listOf("c.mp4" to 1000L, "a.mp4" to 2000L, "b.mp4" to 3000L)) {
            val file = File(folder, name)
            file.writeText(name)
            val values = ContentValues()
            values.put(MediaStore.Video.Media.DATA, file.absolutePath)
            values.put(MediaStore.Video.Media.DISPLAY_NAME, name)
            values.put(MediaStore.Video.Media.SIZE, 1572864)
            values.put(MediaStore.Video.Media.DURATION, 65000)
            values.put(MediaStore.Video.Media.DATE_TAKEN, taken)
            app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        }
    }

    private lateinit var home: Splash

    private fun openList(): RecyclerView {
        home = Robolectric.buildActivity(Splash::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return home.findViewById(R.id.rvVideosList)!!
    }

    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun names(list: RecyclerView): List<String> {
        ShadowLooper.idleMainLooper()
        return (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.tv_video_title).text.toString() }
    }

    private fun menu(id: Int) {
        shadowOf(home).clickMenuItem(id)
        ShadowLooper.idleMainLooper()
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun popup(list: RecyclerView, position: Int, itemId: Int) {
        row(list, position).findViewById<View>(R.id.more_menue).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun listsTheStoredVideosWithPropertiesAndRowActions() {
        val list = openList()
        assertEquals(listOf("b.mp4", "a.mp4", "c.mp4"), names(list))
        assertEquals("01:05", row(list, 0).findViewById<TextView>(R.id.tv_video_duration).text.toString())
        assertEquals("1.5 MB", row(list, 0).findViewById<TextView>(R.id.tv_video_size).text.toString())
        val format = VideosListViewFormat.findById(VideosListViewFormat::class.java, 1L)
        assertEquals("List", format.viewType)
        assertEquals("Recent", format.sortBy)

        // Select b, then a, then deselect b: the properties are a's.
        row(list, 0).performLongClick()
        row(list, 1).performClick()
        row(list, 0).performClick()
        menu(R.id.menu_properties)
        val details = ShadowDialog.getLatestDialog()
        assertEquals(home.getString(R.string.name_) + "a.mp4", details.findViewById<TextView>(R.id.tv_video_name).text.toString())
        assertEquals(home.getString(R.string.path_) + File(folder, "a.mp4").absolutePath, details.findViewById<TextView>(R.id.tv_video_path).text.toString())

        popup(list, 0, R.id.view)
        val view = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertTrue(view.data.toString().endsWith("b.mp4"))
        popup(list, 2, R.id.trim)
        val trim = shadowOf(home).nextStartedActivity
        assertEquals(VideoTrimmerActivity::class.java.name, trim.component!!.className)
        assertEquals(File(folder, "c.mp4").absolutePath, trim.getStringExtra("EXTRA_PATH"))
    }

    @Test
    fun sortAndViewAreKeptForTheNextOpen() {
        var list = openList()
        menu(R.id.menu_sort_by_oldest)
        assertEquals(listOf("c.mp4", "a.mp4", "b.mp4"), names(list))
        menu(R.id.menu_sort_by_name)
        assertEquals(listOf("a.mp4", "b.mp4", "c.mp4"), names(list))
        menu(R.id.menu_view_as_grid)
        assertTrue(list.layoutManager is GridLayoutManager)

        list = openList()
        assertTrue(list.layoutManager is GridLayoutManager)
        assertEquals(listOf("a.mp4", "b.mp4", "c.mp4"), names(list))
        menu(R.id.menu_view_as_list)
        assertFalse(list.layoutManager is GridLayoutManager)
        assertEquals("List", VideosListViewFormat.findById(VideosListViewFormat::class.java, 1L).viewType)
    }

    @Test
    fun renameRefusesASlashThenRenamesTheFile() {
        val list = openList()
        row(list, 0).performLongClick()
        menu(R.id.menu_rename)
        val dialog = ShadowDialog.getLatestDialog() as RenameVideoDialog
        val field = dialog.findViewById<EditText>(R.id.et_new_name)
        assertEquals("b", field.text.toString())
        field.setText("x/y")
        dialog.findViewById<View>(R.id.tv_rename).performClick()
        assertEquals(home.getString(R.string.file_name_cannot_contain_), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        field.setText("renamed")
        dialog.findViewById<View>(R.id.tv_rename).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(File(folder, "b.mp4").exists())
        assertTrue(File(folder, "renamed.mp4").exists())
        assertEquals("renamed.mp4", names(list)[0])

        // The renamed video is no longer selected for a delete.
        row(list, 1).performLongClick()
        menu(R.id.menu_delete)
        confirm()
        assertFalse(File(folder, "a.mp4").exists())
        assertTrue(File(folder, "renamed.mp4").exists())

        // A name that is taken leaves both files as they are.
        row(list, 0).performLongClick()
        menu(R.id.menu_rename)
        val taken = ShadowDialog.getLatestDialog() as RenameVideoDialog
        taken.findViewById<EditText>(R.id.et_new_name).setText("c")
        taken.findViewById<View>(R.id.tv_rename).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("c.mp4", File(folder, "c.mp4").readText())
        assertEquals("b.mp4", File(folder, "renamed.mp4").readText())
        assertEquals(listOf("renamed.mp4", "c.mp4"), names(list))
    }

    @Test
    fun deleteSelectedAllOrFromTheRowPopup() {
        val list = openList()
        // After a trim the list is read again, and the video selected for it is not deleted later.
        row(list, 0).performLongClick()
        menu(R.id.menu_trim)
        LocalBroadcastManager.getInstance(home).sendBroadcast(Intent("REFRESH_GALLERY_ACTION"))
        ShadowLooper.idleMainLooper()
        row(list, 1).performLongClick()
        menu(R.id.menu_delete)
        confirm()
        assertTrue(File(folder, "b.mp4").exists())
        assertEquals(listOf("b.mp4", "c.mp4"), names(list))

        popup(list, 0, R.id.delete)
        assertFalse(File(folder, "b.mp4").exists())
        assertEquals(listOf("c.mp4"), names(list))

        row(list, 0).performLongClick()
        menu(R.id.menu_select_all)
        menu(R.id.menu_delete)
        confirm()
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(0, folder.list()!!.size)
    }

    @Test
    fun hiddenVideosShowAMessageAndNoList() {
        settings { isHideVideos = true }
        val list = openList()
        assertNull(list.adapter)
        assertTrue(ShadowToast.getTextOfLatestToast().contains(home.getString(R.string.video_are_hidden)))
    }
}
