/*
 * Shows the non-empty files in one storage folder as a list, and lets the user open them, select
 * them and delete them. The folder comes from the activity's "which" extra through getPath, and
 * the LoadData task scans it off the main thread. After the scan, LoadData builds the adapter and
 * attaches it to the RecyclerView. Taps and long presses change each Model's isSelected flag, the
 * shared selectedVideos count and videosToDeleteList, and all three move together. The options
 * menu shows different items depending on whether anything is selected. Confirmed deletes remove
 * the file, its list row and its media-store entry.
 */
package com.example.ehsanullah.backgroundvideorecorder.fragments

import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.activities.SuperMediaRecycle
import com.example.ehsanullah.backgroundvideorecorder.interfaces.CustomOnClickListener
import com.example.ehsanullah.backgroundvideorecorder.utils.Model

import java.io.File

class Trimvideos : Fragment() {
    var recycleView: RecyclerView? = null
    /**
     * Filled by LoadData and handed to the adapter, so an index from a click callback refers to a
     * position in this list.
     */
    var dataList: ArrayList<Model> = ArrayList()
    var adapter: SuperMediaRecycle? = null
    var path: String? = null
    /**
     * Chooses the folder through getPath and is also passed to the adapter. It stays 1 unless the
     * launching intent carries extras.
     */
    var which = 1
    private var menu: Menu? = null
    /**
     * Records the index of the most recent long-pressed row.
     */
    private var currentSelectedVideoPosition = 0
    /**
     * Holds the same Model objects that are in dataList, so remove() finds an entry by equality
     * with a dataList item.
     */
    private val videosToDeleteList = ArrayList<Model>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.super_media, container, false)
        // getIntExtra also falls back to 1 when extras exist but have no "which" key.
        if (activity!!.intent.extras != null) {
            which = activity!!.intent.getIntExtra("which", 1)
        }
        // The path must be set before LoadData starts, because doInBackground reads it.
        path = getPath(which)
        // A new list starts with nothing selected.
        selectedVideos = 0

        recycleView = view.findViewById(R.id.my_recycler_view)
        recycleView!!.layoutManager = LinearLayoutManager(activity)
        recycleView!!.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        // The thread-pool executor lets this scan run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        LoadData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        // Without this call, onCreateOptionsMenu is never invoked and the menu field stays null.
        setHasOptionsMenu(true)
        return view
    }

    /**
     * Maps 1 to 6 to folders under external storage. Any other value, for example 9, falls back to
     * the same folder as 1.
     */
    private fun getPath(i: Int): String {
        return when (i) {
            1 -> "${Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES).absolutePath}/Trim Video Recorder/"
            2 -> "${Environment.getExternalStorageDirectory()}/WhatsApp/Media/WhatsApp Images/"
            3 -> "${Environment.getExternalStorageDirectory()}/WhatsApp/Media/WhatsApp Documents/"
            4 -> "${Environment.getExternalStorageDirectory()}/WhatsApp/Media/WhatsApp Audio/"
            5 -> "${Environment.getExternalStorageDirectory()}/WhatsApp/Media/WhatsApp Images/Sent"
            6 -> "${Environment.getExternalStorageDirectory()}/WhatsApp/Media/WhatsApp Video/Sent"
            else -> "${Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES).absolutePath}/Trim Video Recorder/"
        }
    }

    override fun onResume() {
        super.onResume()
    }

    internal inner class LoadData : AsyncTask<Void, Void, Void>() {

        override fun onPreExecute() {
            // Clearing on the main thread before the scan keeps a second run from adding duplicate
            // rows.
            dataList.clear()
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void?): Void? {
            val directory = File(path)

            // listFiles returns null if the path is missing, is not a directory or cannot be read.
            // In that case the list simply stays empty.
            val files = directory.listFiles()
            if (files != null) {

                for (file in files) {

                    // Subdirectories and zero-length files are skipped, so only files with content
                    // become rows.
                    if (file.isFile) {
                        if (file.length() > 0) {
                            dataList.add(Model(file.absolutePath))
                            Log.i("doInBackground", "doInBackground: ${file.absolutePath}")
                        }
                    }
                }
            }


            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)

            // With no files found, no adapter is created or attached.
            if (!dataList.isEmpty()) {
                adapter = SuperMediaRecycle(activity, dataList, which, object : CustomOnClickListener {
                    override fun onClick(view: View, index: Int) {
                        // Once anything is selected, a tap toggles that row instead of opening it.
                        // A tap with nothing selected plays the file.
                        if (selectedVideos > 0) {
                            if (dataList[index].isSelected) {
                                selectedVideos--
                                view.setBackgroundColor(resources.getColor(R.color.black_transparent_20))
                                dataList[index].isSelected = false
                                videosToDeleteList.remove(dataList[index])
                            } else {
                                selectedVideos++
                                view.setBackgroundColor(resources.getColor(iam.thevoid.mediapicker.R.color.colorAccent))
                                dataList[index].isSelected = true
                                videosToDeleteList.add(dataList[index])
                            }
                            // For example, deselecting the last selected row brings the count from
                            // 1 to 0 and switches back to the browsing menu.
                            if (selectedVideos == 0)
                                showNothingSelectedModeMenuItems()
                            else
                                showSelectedModeMenuItems()
                        } else {
                            // Only rows with a non-empty path are opened.
                            if (!TextUtils.isEmpty(dataList[index].text))
                                playVideo(index)
                        }
                    }

                    override fun onLongClick(view: View, index: Int) {
                        // A long press toggles the row even when nothing is selected, so it is the
                        // way into selection mode. From a count of 0 it goes to 1 and shows the
                        // selection menu.
                        if (!dataList[index].isSelected) {
                            selectedVideos++
                            view.setBackgroundColor(resources.getColor(
                                    iam.thevoid.mediapicker.R.color.colorAccent))
                            dataList[index].isSelected = true
                            videosToDeleteList.add(dataList[index])
                        } else {
                            selectedVideos--
                            view.setBackgroundColor(resources.getColor(R.color.black_transparent_20))
                            dataList[index].isSelected = false
                            videosToDeleteList.remove(dataList[index])
                        }
                        if (selectedVideos == 0)
                            showNothingSelectedModeMenuItems()
                        else
                            showSelectedModeMenuItems()
                        currentSelectedVideoPosition = index
                    }

                })
                recycleView!!.adapter = adapter
            }

            Log.i("doInBackground", "doInBackground: ${dataList.size}")
        }
    }

    /**
     * Tries a view intent on the raw path with a MIME type from the file extension. If
     * startActivity throws, it retries with a FileProvider content URI.
     */
    internal fun playVideo(position: Int) {
        try {
            val uri = Uri.parse(dataList[position].text)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // setDataAndType sets the URI and the MIME type together, because setting data on its
            // own clears the type. The type follows the extension, video/mp4 when unknown.
            intent.setDataAndType(uri, MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(File(dataList[position].text).extension) ?: "video/mp4")

            startActivity(intent)
        } catch (e: Exception) {
            // Fall back to a content URI served by the app's FileProvider
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // getUriForFile throws if no provider with this authority covers the file. That call
            // sits outside the inner try, so such an exception leaves this method.
            val contentUri = FileProvider.getUriForFile(activity!!,
                    activity!!.packageName + ".fileprovider", File(dataList[position].text))
            // The receiving app needs this grant to read through the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.data = contentUri

            try {
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(activity, "No app found to handle it", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        this.menu = menu
        // Selection items are hidden right after inflation so the menu starts in browsing mode.
        activity!!.menuInflater.inflate(R.menu.menu_activity_gallery, menu)
        showNothingSelectedModeMenuItems()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Home closes the activity only when nothing is selected. The super result is
                // returned in every case.
                if (selectedVideos == 0) {
                    activity!!.finish()
                }
            }
            R.id.menu_delete -> {
                deleteVideo()
            }

        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The null check covers calls made before onCreateOptionsMenu has stored the menu.
     */
    internal fun showNothingSelectedModeMenuItems() {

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

    internal fun showSelectedModeMenuItems() {

        menu!!.findItem(R.id.menu_delete).isVisible = true
        menu!!.findItem(R.id.menu_select_all).isVisible = true
        menu!!.findItem(R.id.menu_select_none).isVisible = false
        menu!!.findItem(R.id.menu_trim).isVisible = false
        menu!!.findItem(R.id.menu_rename).isVisible = false
        menu!!.findItem(R.id.menu_properties).isVisible = false
        menu!!.findItem(R.id.menu_sort_by).isVisible = false
        menu!!.findItem(R.id.menu_view_as).isVisible = false


        // Trim, rename and properties are offered only when exactly one item is selected.
        if (selectedVideos == 1) {
            if (Build.CPU_ABI == "arm64-v8a") {
                menu!!.findItem(R.id.menu_trim).isVisible = true
            } else {
                menu!!.findItem(R.id.menu_trim).isVisible = true
            }
            menu!!.findItem(R.id.menu_rename).isVisible = true
            menu!!.findItem(R.id.menu_properties).isVisible = true
        }
        // When every row is selected, "select all" is swapped for "select none". For example, 3 of
        // 3 rows selected.
        if (selectedVideos == dataList.size) {
            menu!!.findItem(R.id.menu_select_all).isVisible = false
            menu!!.findItem(R.id.menu_select_none).isVisible = true
        }
    }

    private fun deleteVideo() {
        // Nothing is deleted unless the user presses the positive button.
        AlertDialog.Builder(activity!!)
                .setMessage(R.string.do_you_want_to_delete_)
                .setPositiveButton(R.string.yes) { dialog, which ->
                    for (i in 0 until videosToDeleteList.size) {
                        val file = File(videosToDeleteList[i].text)
                        if (file.exists())
                            file.delete()
                        deleteAndScanFile(videosToDeleteList[i])
                    }
                    // Clearing the delete list and resetting the count after the loop ends
                    // selection mode in step with the menu.
                    videosToDeleteList.clear()
                    selectedVideos = 0
                    showNothingSelectedModeMenuItems()
                }.setNegativeButton(R.string.no) { dialog, which ->
                    dialog.dismiss()
                }.show()
    }

    private fun deleteAndScanFile(video: Model) {
        // Removing the row and refreshing the adapter happen before the media scan, so the list
        // updates even if the scan throws.
        dataList.remove(video)
        adapter!!.notifyDataSetChanged()
        try {
            // Scans the deleted file's path. When the scanner reports a URI for it, the matching
            // media-store row is deleted through the content resolver.
            MediaScannerConnection.scanFile(activity,
                    arrayOf(File(video.text).absolutePath), null) { _, uri ->
                if (uri != null) {
                    activity!!.contentResolver.delete(uri, null, null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Lives in the companion object, so the count is shared by every Trimvideos instance.
     * onCreateView resets it to 0.
     */
    companion object {
        // Number of currently selected items, shared by all instances
        var selectedVideos = 0
    }
}
