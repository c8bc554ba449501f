/*
 * Lists the videos that MediaStore indexes under the configured storage folder name, and lets the
 * user play, select, delete, rename, trim, sort and switch between list and grid layouts.
 * onCreateView loads row 1 of the two settings tables, queries MediaStore into videosList, and
 * builds a VideosListAdapter over that same list; sorting, deleting and renaming change videosList
 * in place and then notify the adapter. Selection is held in three places that must stay in step:
 * each Video's isSelected flag, videosToDeleteList and the selectedVideos counter. Menu visibility
 * is recomputed from the counter after every change. A rename finishes in onDismiss from the
 * companion newName, and a trim registers a receiver that reloads the list when a refresh
 * broadcast arrives and then unregisters itself.
 */
package com.example.ehsanullah.backgroundvideorecorder.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.activities.VideoTrimmerActivity
import com.example.ehsanullah.backgroundvideorecorder.adapters.VideosListAdapter
import com.example.ehsanullah.backgroundvideorecorder.dialogs.RenameVideoDialog
import com.example.ehsanullah.backgroundvideorecorder.dialogs.VideoDetailsDialog
import com.example.ehsanullah.backgroundvideorecorder.interfaces.CustomOnClickListener
import com.example.ehsanullah.backgroundvideorecorder.models.SettingsModel
import com.example.ehsanullah.backgroundvideorecorder.models.Video
import com.example.ehsanullah.backgroundvideorecorder.models.VideosListViewFormat
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory

import java.io.File
import java.util.Collections
import java.util.Random

/**
 * Implements OnDismissListener so that it can pass itself to the rename dialog and apply the
 * rename when that dialog closes.
 */
class GalleryFragment : Fragment(), DialogInterface.OnDismissListener {

    /**
     * Only meaningful while exactly one video is selected. A selecting long press sets it, and
     * showSelectedModeMenuItems recomputes it from the first entry of videosToDeleteList when the
     * count is one.
     */
    private var currentSelectedVideoPosition = 0
    /**
     * Count of selected videos, kept in step by hand with the isSelected flags and
     * videosToDeleteList. Any value above zero makes a tap toggle selection instead of playing the
     * video.
     */
    private var selectedVideos = 0

    private var recyclerView: RecyclerView? = null
    private var videosListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null

    private lateinit var settingsModel: SettingsModel
    private lateinit var videosListViewFormat: VideosListViewFormat
    /**
     * The adapter gets this same instance. addAdsInList can insert null placeholders here. The
     * sort comparators, selectNone and selectAll skip nulls, while the click handlers and menu
     * actions assert non-null.
     */
    private val videosList = ArrayList<Video?>()
    /**
     * Holds every currently selected Video, not only ones about to be deleted. Delete, the
     * single-selection index lookup and the reset paths all read or clear it.
     */
    private val videosToDeleteList = ArrayList<Video?>()
    private var installManager: SplitInstallManager? = null

    companion object {
        /**
         * Read by onDismiss, which treats an empty value as no rename, and by renameTheVideo,
         * which uses it as the new file name in the same directory.
         */
        var newName = ""
    }

    /**
     * Set in onCreateOptionsMenu. showNothingSelectedModeMenuItems checks it for null, but the
     * other menu helpers dereference it with !!.
     */
    private var menu: Menu? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_gallery, container, false)
        recyclerView = view.findViewById<RecyclerView>(R.id.rvVideosList)
        installManager = SplitInstallManagerFactory.create(activity!!)
        // Must run before getAllVideosList, because that call reads the two lateinit settings
        // properties filled here.
        getSettingsFromSqlite()
        getAllVideosList()
        setHasOptionsMenu(true)
        return view
    }


    override fun onResume() {
        super.onResume()
    }

    /**
     * When the settings hide videos, neither the list nor the adapter is touched and only a notice
     * is shown. Any viewType other than List is treated as Grid.
     */
    private fun getAllVideosList() {
        if (!settingsModel.isHideVideos) {
            getAllMedia()
            if (videosListViewFormat.viewType == "List") {
                setupAdapter("List")
            } else {
                setupAdapter("Grid")
            }
        } else {
            // trimIndent drops the blank first and last lines and the shared five-space indent, so
            // the two messages show as two lines.
            Toast.makeText(activity, ("\n     " + getString(R.string.video_are_hidden) + "\n     " + getString(R.string.please_goto_settings_to_get_videos_) + "\n     ").trimIndent(), Toast.LENGTH_SHORT).show()
        }
    }

    private fun getSettingsFromSqlite() {
        settingsModel = SettingsModel.findById(SettingsModel::class.java, 1L)
        // A missing format row becomes a fresh object. That object has a null id, so the block
        // below gives it the defaults List and Recent and saves it, and later loads find a stored
        // row.
        videosListViewFormat =
            VideosListViewFormat.findById(VideosListViewFormat::class.java, 1L) ?: VideosListViewFormat()
        if (videosListViewFormat.id == null) {
            videosListViewFormat = VideosListViewFormat()
            videosListViewFormat.viewType = "List"
            videosListViewFormat.sortBy = "Recent"
            videosListViewFormat.save()
        }
    }

    /**
     * Sorts videosList by the stored sortBy and sets the layout manager from the stored viewType
     * before the new adapter wraps the list. The viewType argument is passed only to the adapter.
     */
    private fun setupAdapter(viewType: String) {
        checkDefaultSortingType()
        setLayoutManager()
        videosListAdapter = VideosListAdapter(
            activity as AppCompatActivity?,
            viewType,
            videosList,
            object : CustomOnClickListener {
                // While anything is selected, a tap toggles the tapped item. For example, with two
                // selected, tapping one of them leaves a count of one, and
                // showSelectedModeMenuItems then points currentSelectedVideoPosition at the
                // remaining item.
                override fun onClick(view: View, position: Int) {
                    if (selectedVideos > 0) {
                        if (videosList[position]!!.isSelected) {
                            selectedVideos--
                            view.setBackgroundColor(resources.getColor(R.color.black_transparent_20))
                            videosList[position]!!.isSelected = false
                            videosToDeleteList.remove(videosList[position])
                        } else {
                            selectedVideos++
                            view.setBackgroundColor(resources.getColor(iam.thevoid.mediapicker.R.color.colorAccent))
                            videosList[position]!!.isSelected = true
                            videosToDeleteList.add(videosList[position])
                        }
                        if (selectedVideos == 0) {
                            showNothingSelectedModeMenuItems()
                        } else {
                            showSelectedModeMenuItems()
                        }
                    } else {
                        // Entries with an empty path are not played.
                        if (!TextUtils.isEmpty(videosList[position]!!.videoUrl)) {
                            playVideo(position)
                        }
                    }
                }

                // First tries ACTION_VIEW on the stored path as a URI. Any exception from parsing
                // or startActivity, such as no app handling the intent, moves to the catch block.
                private fun playVideo(position: Int) {
                    try {
                        val uri = Uri.parse(videosList[position]!!.videoUrl)

                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        intent.setDataAndType(uri, "video/mp4")
                        startActivity(intent)
                    } catch (e: Exception) {
                        // fall back to a content URI from the app's FileProvider
                        val storageFolder = File(settingsModel.storagePath, settingsModel.storageFolderName)
                        // Rebuilds the file from the configured storage folder plus the last path
                        // segment of videoUrl. For example, /a/b/clip.mp4 becomes clip.mp4 inside
                        // that folder.
                        val videoFile = File(
                            storageFolder,
                            videosList[position]!!.videoUrl!!.substring(
                                videosList[position]!!.videoUrl!!.lastIndexOf("/") + 1
                            )
                        )
                        // FileProvider resolves the authority packageName plus .fileprovider and
                        // throws if the file lies outside the paths declared for it.
                        val uri = FileProvider.getUriForFile(activity!!, activity!!.packageName + ".fileprovider", videoFile)
                        // The builder's intent is retargeted: its action becomes ACTION_VIEW,
                        // setDataAndType replaces the text/html type with video/mp4, and the grant
                        // flags let the receiving app open the content URI.
                        val shareIntent = ShareCompat.IntentBuilder.from(activity!!)
                            .setStream(uri)
                            .setType("text/html")
                            .intent.setAction(Intent.ACTION_VIEW)
                            .setDataAndType(
                                uri,
                                "video/mp4"
                            ).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

                        startActivity(shareIntent)
                    }
                }

                // Toggles even when nothing is selected, so this is how selection mode starts. The
                // first long press sets the count to 1, and later taps then toggle instead of
                // play.
                override fun onLongClick(view: View, position: Int) {
                    if (!videosList[position]!!.isSelected) {
                        selectedVideos++
                        view.setBackgroundColor(resources.getColor(iam.thevoid.mediapicker.R.color.colorAccent))
                        videosList[position]!!.isSelected = true
                        videosToDeleteList.add(videosList[position])
                    } else {
                        selectedVideos--
                        view.setBackgroundColor(resources.getColor(R.color.black_transparent_20))
                        videosList[position]!!.isSelected = false
                        videosToDeleteList.remove(videosList[position])
                    }
                    if (selectedVideos == 0) {
                        showNothingSelectedModeMenuItems()
                    } else {
                        showSelectedModeMenuItems()
                    }
                    // Properties, rename and trim all act on this index. A press that deselects
                    // leaves it to showSelectedModeMenuItems, which points it at the one left.
                    if (videosList[position]!!.isSelected) currentSelectedVideoPosition = position
                }
            })
        videosListAdapter!!.notifyDataSetChanged()
        recyclerView!!.adapter = videosListAdapter
        // setupAdapter runs on every layout switch, so the divider is added only the first time to
        // keep decorations from stacking.
        if (recyclerView!!.itemDecorationCount == 0)
            recyclerView!!.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
    }

    /**
     * Reads the stored viewType, not setupAdapter's argument. Grid means two vertical columns.
     */
    private fun setLayoutManager() {
        if (videosListViewFormat.viewType == "List") {
            recyclerView!!.layoutManager = LinearLayoutManager(activity)
        } else {
            recyclerView!!.layoutManager = GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false)
        }
    }

    /**
     * Recent, or any other value, keeps the DATE_TAKEN-descending order from the query. Oldest
     * reloads the list before reversing it.
     */
    private fun checkDefaultSortingType() {
        if (videosListViewFormat.sortBy.equals("Name")) {
            sortVideosByName()
        } else if (videosListViewFormat.sortBy.equals("Oldest")) {
            sortVideosByOldest()
        }
    }

    /**
     * Rebuilds videosList from MediaStore rows whose DATA path contains the folder name anywhere,
     * newest first. Because the match is a substring, a folder named Rec also matches paths under
     * Recordings, and SQLite LIKE ignores ASCII case.
     */
    private fun getAllMedia() {
        videosList.clear()
        Toast.makeText(activity,""+videosList.size,Toast.LENGTH_SHORT).show()
        val projection = arrayOf(MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION)
        // DATA is a file path, and it is passed fourth to Video. Play, delete, rename and trim all
        // treat the resulting videoUrl as that path.
        val cursor = activity!!.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
            "${MediaStore.Video.Media.DATA} like? ", arrayOf("%${settingsModel.storageFolderName}%"),
            "${MediaStore.Video.Media.DATE_TAKEN} DESC")
        try {
            // On an empty result or a null cursor, the first access throws and the catch leaves
            // videosList empty. A null DURATION reads as 0.
            cursor!!.moveToFirst()
            do {
                videosList.add(
                    Video(
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)),
                        false))
            } while (cursor.moveToNext())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The cursor is closed whether reading finished normally or ended in the catch.
        cursor?.close()
    }

    /**
     * Inserts null placeholders at random positions chosen by list size: one for up to five
     * videos, two for six to ten, three for eleven or more. For example, with 7 videos the first
     * goes at 0..4, making the size 8, and the second at 5..7, which stays within bounds.
     */
    private fun addAdsInList() {
        val random = Random()

        when (videosList.size) {
            1 -> videosList.add(random.nextInt(2) + 0, null)
            2 -> videosList.add(random.nextInt(3), null)
            3 -> videosList.add(random.nextInt(4), null)
            4, 5 -> videosList.add(random.nextInt(5), null)
            6 -> {
                videosList.add(random.nextInt(5), null)
                videosList.add(random.nextInt(2) + 5, null)
            }
            7 -> {
                videosList.add(random.nextInt(5), null)
                videosList.add(random.nextInt(3) + 5, null)
            }
            8 -> {
                videosList.add(random.nextInt(5), null)
                videosList.add(random.nextInt(4) + 5, null)
            }
            9, 10 -> {
                videosList.add(random.nextInt(5), null)
                videosList.add(random.nextInt(5) + 5, null)
            }
            else -> {
                videosList.add(random.nextInt(5), null)
                videosList.add(random.nextInt(4) + 5, null)
                videosList.add(random.nextInt(3) + 9, null)
            }
        }
    }

    /* menu methods */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Kept so that the visibility helpers can change items later. The freshly inflated menu
        // starts in the nothing-selected state.
        this.menu = menu
        activity!!.menuInflater.inflate(R.menu.menu_activity_gallery, menu)
        showNothingSelectedModeMenuItems()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // Home first clears a selection and only finishes the activity when nothing is
            // selected.
            android.R.id.home -> if (selectedVideos != 0) {
                selectNone()
            } else {
                activity!!.finish()
            }
            R.id.menu_delete -> deleteVideo()
            // Properties, Rename and Trim are only visible when exactly one item is selected,
            // which is when currentSelectedVideoPosition points at that item.
            R.id.menu_properties -> VideoDetailsDialog(
                activity,
                videosList[currentSelectedVideoPosition]!!
            ).show()
            R.id.menu_rename -> {
                val renameVideoDialog =
                    RenameVideoDialog(activity, videosList[currentSelectedVideoPosition]!!.videoName)
                // The fragment is the dismiss listener, so closing the dialog leads to onDismiss
                // and the rename.
                renameVideoDialog.setOnDismissListener(this)
                renameVideoDialog.show()
            }
            R.id.menu_select_all -> selectAll()
            R.id.menu_select_none -> selectNone()
            R.id.menu_sort_by_name -> {
                // The sort helpers notify the adapter themselves. The chosen order is then saved
                // as the default along with the current viewType.
                sortVideosByName()
                updateDefaultVideoFormattingInSqlite(videosListViewFormat.viewType, "Name")
            }
            R.id.menu_sort_by_oldest -> {
                sortVideosByOldest()
                updateDefaultVideoFormattingInSqlite(videosListViewFormat.viewType, "Oldest")
            }
            R.id.menu_sort_by_recent -> {
                // Recent is restored by querying MediaStore again, since the query already returns
                // newest first.
                getAllMedia()
                if (videosListAdapter != null) {
                    videosListAdapter!!.notifyDataSetChanged()
                } else {
                    if (videosListViewFormat.viewType == "List") {
                        setupAdapter("List")
                    } else {
                        setupAdapter("Grid")
                    }
                }
                updateDefaultVideoFormattingInSqlite(videosListViewFormat.viewType, "Recent")
            }
            R.id.menu_trim -> {
                openTrimmingActivity()

                // Registered after the trimmer is started. The receiver unregisters itself on the
                // first REFRESH_GALLERY_ACTION broadcast.
                LocalBroadcastManager.getInstance(activity!!).registerReceiver(refreshGalleryReceiver, IntentFilter("REFRESH_GALLERY_ACTION"))
            }
            R.id.menu_view_as_grid -> {

                // setupAdapter sets the layout manager from the old stored viewType, so the grid
                // manager is set again here before the new type is saved.
                setupAdapter("Grid")
                recyclerView!!.layoutManager = GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false)
                updateDefaultVideoFormattingInSqlite("Grid", videosListViewFormat.sortBy)
            }
            R.id.menu_view_as_list -> {
                setupAdapter("List")
                recyclerView!!.layoutManager = LinearLayoutManager(activity)
                updateDefaultVideoFormattingInSqlite("List", videosListViewFormat.sortBy)
            }
        }
        // Returns the superclass result for every item, whether or not this method handled it.
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Generate the random numbers
     * @return Generated random numbers
     */
    fun generateRandomIntIntRange(): IntArray {
        // Each value comes from nextInt() with no bound, so it can be any Int, negatives included.
        val randomInts = IntArray(3)
        val random = Random()
        for (i in randomInts.indices) {
            randomInts[i] = random.nextInt()
        }
        return randomInts
    }

    /**
     * On a REFRESH_GALLERY_ACTION local broadcast, resets selection, reloads the list, rebuilds
     * the adapter and then unregisters. Each trim therefore registers the receiver again.
     */
    private val refreshGalleryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            selectedVideos = 0
            videosToDeleteList.clear()
            showNothingSelectedModeMenuItems()
            // Selection is cleared first, because the reload builds new Video objects and a new
            // adapter that the old selection entries would not match.
            getAllVideosList()
            unregister()
        }
    }

    /**
     * Passes the selected video's file path under EXTRA_PATH.
     */
    private fun openTrimmingActivity() {
        val intent = Intent(activity, VideoTrimmerActivity::class.java)
        intent.putExtra("EXTRA_PATH", videosList[currentSelectedVideoPosition]!!.videoUrl)
        startActivity(intent)
    }

    /**
     * Reloads row 1 before writing and keeps the result in videosListViewFormat, so later reads
     * such as setLayoutManager see the new viewType and sortBy.
     */
    private fun updateDefaultVideoFormattingInSqlite(viewType: String, sortBy: String) {
        videosListViewFormat = VideosListViewFormat.findById(VideosListViewFormat::class.java, 1L)
        videosListViewFormat.viewType = viewType
        videosListViewFormat.sortBy = sortBy
        videosListViewFormat.save()
    }

    /**
     * Clears the flag on every non-null item, the selection list and the count together, then
     * redraws the list.
     */
    private fun selectNone() {
        for (i in 0 until videosList.size) {
            if (videosList[i] != null) {
                videosList[i]!!.isSelected = false
            }
        }
        videosToDeleteList.clear()
        selectedVideos = 0
        showNothingSelectedModeMenuItems()
        videosListAdapter!!.notifyDataSetChanged()
        menu!!.findItem(R.id.menu_select_none).isVisible = false
    }

    /**
     * Clears the selection list first so that no video is listed twice.
     */
    private fun selectAll() {
        videosToDeleteList.clear()
        for (i in 0 until videosList.size) {
            if (videosList[i] != null) {
                videosList[i]!!.isSelected = true
                videosToDeleteList.add(videosList[i])
            }
        }
        // The count is set to the full list size so the equality test in showSelectedModeMenuItems
        // hides Select all.
        selectedVideos = videosList.size
        showSelectedModeMenuItems()
        videosListAdapter!!.notifyDataSetChanged()
        // These run after showSelectedModeMenuItems, so they override whatever it set for the two
        // items.
        menu!!.findItem(R.id.menu_select_none).isVisible = true
        menu!!.findItem(R.id.menu_select_all).isVisible = false
    }

    /**
     * Takes the directory as the part of videoUrl before videoName. For example, /sd/Rec/a.mp4
     * with name a.mp4 gives /sd/Rec/, and the new file is that directory plus newName.
     */
    private fun renameTheVideo() {
        val oldFile = File(
            videosList[currentSelectedVideoPosition]!!.videoUrl.split(videosList[currentSelectedVideoPosition]!!.videoName).toTypedArray()[0],
            videosList[currentSelectedVideoPosition]!!.videoName
        )
        val newFile = File(
            videosList[currentSelectedVideoPosition]!!.videoUrl.split(videosList[currentSelectedVideoPosition]!!.videoName).toTypedArray()[0],
            newName
        )
        // The old path is scanned so its media row can be deleted, and the new path is scanned so
        // it gets indexed. An existing file of the new name is never replaced, and when the rename
        // fails nothing changes.
        if (newFile.exists() || !oldFile.renameTo(newFile)) return

        val oldPath = oldFile.absolutePath
        val newPath = newFile.absolutePath

        // The list entry is updated inside renameAndScanFile, after both scans are requested.
        renameAndScanFile(oldPath, newPath)
    }

    /**
     * String.compareTo is case-sensitive, so uppercase sorts first: Zoo comes before apple. A null
     * entry compares equal to anything.
     */
    private fun sortVideosByName() {
        Collections.sort(videosList) { video, otherVideo ->
            if (video == null || otherVideo == null) 0 else video.videoName.compareTo(otherVideo.videoName)
        }
        videosListAdapter?.notifyDataSetChanged()
    }

    /**
     * Orders by name exactly as sortVideosByName does, but asserts that the adapter already
     * exists.
     */
    private fun sortVideosByCategory() {
        Collections.sort(videosList) { video, otherVideo ->
            if (video == null || otherVideo == null) 0 else video.videoName
                .compareTo(otherVideo.videoName)
        }
        videosListAdapter!!.notifyDataSetChanged()
    }

    /**
     * Reversing the newest-first query gives oldest first. The reload also discards any earlier
     * sort.
     */
    private fun sortVideosByOldest() {
        getAllMedia()
        Collections.reverse(videosList)
        videosListAdapter?.notifyDataSetChanged()
    }

    /**
     * Only the positive button acts. It deletes each selected file, drops the entry and its media
     * row, then resets selection. The loop walks videosToDeleteList while deleteAndScanFile
     * removes from videosList, which is a different list.
     */
    private fun deleteVideo() {
        AlertDialog.Builder(activity!!)
            .setMessage(R.string.do_you_want_to_delete_)
            .setPositiveButton(R.string.yes) { dialogInterface, which ->
                for (i in videosToDeleteList.indices) {
                    val file = File(videosToDeleteList[i]!!.videoUrl!!)
                    // A missing file is not deleted, but its list entry and any media row are
                    // still removed.
                    if (file.exists()) {
                        file.delete()
                    }
                    deleteAndScanFile(videosToDeleteList[i]!!)
                }
                videosToDeleteList.clear()
                selectedVideos = 0
                showNothingSelectedModeMenuItems()
            }.setNegativeButton(R.string.no) { dialogInterface, i -> dialogInterface.dismiss() }.show(
        )
    }

    /**
     * Removes the entry at once. The media row is deleted later, in the scan callback, if scanning
     * the path still yields a content URI.
     */
    private fun deleteAndScanFile(video: Video) {
        videosList.remove(video)
        videosListAdapter!!.notifyDataSetChanged()
        try {
            MediaScannerConnection.scanFile(
                activity, arrayOf(
                    File(video.videoUrl).absolutePath
                ), null
            ) { path, uri ->
                if (uri != null) {
                    activity!!.contentResolver.delete(uri, null, null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both scans are asynchronous, so the list entry below is updated before either callback runs.
     */
    private fun renameAndScanFile(oldPath: String, newPath: String) {
        try {
            MediaScannerConnection.scanFile(
                activity, arrayOf(
                    oldPath
                ), null
            ) { path, uri ->
                if (uri != null) {
                    activity!!.contentResolver.delete(uri, null, null)
                }
            }
            MediaScannerConnection.scanFile(
                activity, arrayOf(
                    newPath
                ), null
            ) { path, uri ->
                if (uri != null) {
                    activity!!.contentResolver.update(uri, null, null, null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The in-memory entry takes the new name and path directly, so the list shows the rename
        // without another MediaStore query. Selection is then fully reset.
        videosList[currentSelectedVideoPosition]!!.videoName = newName

        videosList[currentSelectedVideoPosition]!!.videoUrl = newPath
        videosList[currentSelectedVideoPosition]!!.isSelected = false
        videosListAdapter!!.notifyDataSetChanged()
        showNothingSelectedModeMenuItems()
        selectedVideos = 0
        videosToDeleteList.clear()
    }

    /**
     * Starts from the multi-selection layout, which shows only Delete and Select all. A count of
     * one adds the single-item actions, and a count equal to the list size swaps Select all for
     * Select none.
     */
    private fun showSelectedModeMenuItems() {
        menu!!.findItem(R.id.menu_delete).isVisible = true
        menu!!.findItem(R.id.menu_select_all).isVisible = true
        menu!!.findItem(R.id.menu_select_none).isVisible = false
        menu!!.findItem(R.id.menu_trim).isVisible = false
        menu!!.findItem(R.id.menu_rename).isVisible = false
        menu!!.findItem(R.id.menu_properties).isVisible = false
        menu!!.findItem(R.id.menu_sort_by).isVisible = false
        menu!!.findItem(R.id.menu_view_as).isVisible = false
        if (selectedVideos == 1) {
            // With one selection, videosToDeleteList holds only that item, so its index becomes
            // the target of Properties, Rename and Trim.
            currentSelectedVideoPosition = videosList.indexOf(videosToDeleteList[0])
            if (Build.CPU_ABI == "arm64-v8a") {
                menu!!.findItem(R.id.menu_trim).isVisible = true
            }
            menu!!.findItem(R.id.menu_trim).isVisible = true
            menu!!.findItem(R.id.menu_rename).isVisible = true
            menu!!.findItem(R.id.menu_properties).isVisible = true
        }
        // The size includes any null placeholders. For example, with three real videos and no
        // placeholders, selecting all three by tapping also reaches this branch.
        if (selectedVideos == videosList.size) {
            menu!!.findItem(R.id.menu_select_all).isVisible = false
            menu!!.findItem(R.id.menu_select_none).isVisible = true
        }
    }

    /**
     * Checks for null because it can be called before the menu exists. It also brings back Sort by
     * and View as.
     */
    private fun showNothingSelectedModeMenuItems() {
        if (menu != null) {
            menu!!.findItem(R.id.menu_delete).isVisible = false
            menu!!.findItem(R.id.menu_trim).isVisible = false
            menu!!.findItem(R.id.menu_select_all).isVisible = false
            menu!!.findItem(R.id.menu_select_none).isVisible = false
            menu!!.findItem(R.id.menu_rename).isVisible = false
            menu!!.findItem(R.id.menu_properties).isVisible = false
            menu!!.findItem(R.id.menu_sort_by).isVisible = true
            menu!!.findItem(R.id.menu_view_as).isVisible = true
        }
    }

    /**
     * Called on every dismissal of the rename dialog. An empty newName means no rename.
     */
    override fun onDismiss(dialogInterface: DialogInterface) {
        if (newName != "") {
            renameTheVideo()
        }
    }

    /**
     * Unregisters the receiver in case a trim was started and no refresh broadcast followed.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregister()
    }

    /**
     * LocalBroadcastManager does nothing when asked to remove a receiver that is not registered.
     * The activity!! call needs the fragment to still be attached.
     */
    fun unregister() {
        if (refreshGalleryReceiver != null) {
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(refreshGalleryReceiver)
        }
    }
}
