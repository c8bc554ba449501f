/*
 * Lists the non-empty files of one folder, chosen by the launching intent's "which" extra, and
 * lets the user play a file or select several and delete them. onCreateView works out the folder
 * path and starts LoadData. LoadData scans the folder off the main thread into dataList, then
 * builds the adapter whose click listener drives selection. Selection lives in three places that
 * must change together: each Model's selected flag, videosToDeleteList, and the shared
 * selectedVideos count, which decides which menu items are visible. A confirmed delete removes the
 * files, their list entries and their media store rows, then resets all three.
 */
package com.example.ehsanullah.backgroundvideorecorder.fragments

import android.content.DialogInterface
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

class Recodedvideos : Fragment() {
    private var menu: Menu? = null
    private var recycleView: RecyclerView? = null
    private var adapter: SuperMediaRecycle? = null
    private var dataList: ArrayList<Model> = ArrayList()
    private var path: String? = null
    /**
     * Folder selector from 1 to 6, read from the intent; any other value maps to the same folder
     * as 1.
     */
    private var which: Int = 1
    /**
     * Models queued for deletion, kept in step with each model's selected flag by the click
     * handlers and emptied after a confirmed delete.
     */
    val videosToDeleteList = ArrayList<Model>()
    /**
     * Written only by long clicks, so it holds the position of the last long-pressed row, not of
     * every selected one.
     */
    var currentSelectedVideoPosition: Int = 0

    fun getRecycleView(): RecyclerView? {
        return recycleView
    }

    fun setRecycleView(recycleView: RecyclerView?) {
        this.recycleView = recycleView
    }

    fun getAdapter(): SuperMediaRecycle? {
        return adapter
    }

    fun setAdapter(adapter: SuperMediaRecycle?) {
        this.adapter = adapter
    }

    fun getDataList(): ArrayList<Model> {
        return dataList
    }

    fun setDataList(dataList: ArrayList<Model>) {

        this.dataList = dataList
    }

    fun getPath(): String? {
        return path
    }

    /**
     * LoadData reads this field through getPath(), so a new value only takes effect on the next
     * load.
     */
    fun setPath(path: String?) {
        this.path = path
    }

    fun getWhich(): Int {
        return which
    }

    fun setWhich(which: Int) {
        this.which = which
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.super_media, container, false)
        // The extra is read only when the launching intent has extras. Otherwise which keeps its
        // default of 1.
        if (activity!!.intent.extras != null) {
            which = activity!!.intent.getIntExtra("which", 1)
        }
        // A new list starts with nothing selected.
        selectedVideos = 0
        // Must be set before LoadData starts, because doInBackground builds its directory from
        // this field.
        path = getPath(which)
        recycleView = view.findViewById(R.id.my_recycler_view)
        recycleView!!.layoutManager = LinearLayoutManager(activity)
        recycleView!!.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        // The thread-pool executor lets this load run alongside other AsyncTasks instead of
        // queueing on the serial default executor.
        LoadData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        // Without this, onCreateOptionsMenu is never called and menu stays null.
        setHasOptionsMenu(true)
        return view
    }

    /**
     * Maps the selector to an absolute folder path. For example, which = 7 falls to else and gives
     * the recorder folder under the public Movies directory. Cases 2 to 4 end in "/", while 5 and
     * 6 end in "/Sent" with no trailing slash.
     */
    private fun getPath(i: Int): String {
        var path = ""
        when (i) {
            1 -> {
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).absolutePath + "/" + "Background Video Recorder" + "/"
            }

            2 -> {
                path = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/" + "WhatsApp Images" + "/"


            }
            3 -> {
                path = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/" + "WhatsApp Documents" + "/"

            }
            4 -> {
                path = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/" + "WhatsApp Audio" + "/"

            }
            5 -> {
                path = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/" + "WhatsApp Images/Sent"
            }
            6 -> {
                path = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/" + "WhatsApp Video/Sent"
            }
            else -> {
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).absolutePath + "/" + "Background Video Recorder" + "/"

            }
        }
        return path
    }

    override fun onResume() {
        super.onResume()

    }


    internal inner class LoadData : AsyncTask<Void, Void, Void>() {


        override fun onPreExecute() {
            // Cleared on the main thread before the scan, so a repeated load does not append
            // duplicates.
            dataList.clear()
            super.onPreExecute()
        }


        override fun doInBackground(vararg p0: Void?): Void? {
            val directory = File(getPath())
            // listFiles returns null when the path is missing or not a directory, which leaves the
            // list empty.
            val videoList = directory.listFiles()
            if (videoList != null) {
                for (inFile in videoList) {
                    if (inFile.isFile && inFile.length() > 0) {// this line weeds out other directories/folders
                        dataList.add(Model(inFile.absolutePath))
                        Log.i("doInBackground", "doInBackground: " + inFile.getAbsolutePath())
                    }
                }
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            // When nothing was found, no adapter is created and the recycler stays without one.
            if (!dataList.isEmpty()) {

                adapter = SuperMediaRecycle(activity, dataList, which, object : CustomOnClickListener {
                    override fun onClick(view: View, position: Int) {
                        // Once any row is selected, a plain tap toggles selection instead of
                        // playing. With no selection, a tap plays the row when its path text is
                        // non-empty.
                        if (selectedVideos > 0) {
                            val videoModel = dataList[position]
                            if (videoModel.isSelected()) {
                                selectedVideos--
                                view.setBackgroundColor(resources.getColor(R.color.black_transparent_20))
                                videoModel.setSelected(false)
                                videosToDeleteList.remove(dataList[position])
                            } else {
                                selectedVideos++
                                view.setBackgroundColor(resources.getColor(iam.thevoid.mediapicker.R.color.colorAccent))
                                videoModel.setSelected(true)
                                videosToDeleteList.add(dataList[position])
                            }
                            // Going from 1 to 0 selected switches the menu back to browse mode.
                            // Any other count refreshes the selection menu.
                            if (selectedVideos == 0) {
                                showNothingSelectedModeMenuItems()
                            } else {
                                showSelectedModeMenuItems()
                            }
                        } else {
                            val model = dataList[position]
                            if (!TextUtils.isEmpty(model.getText())) {
                                playVideo(position)
                            }
                        }

                    }

                    // A long press always toggles, so it is the only way to enter selection mode.
                    // For example, with 0 selected, long-pressing row 3 makes the count 1 and
                    // shows trim, rename and properties.
                    override fun onLongClick(view: View, position: Int) {
                        val videoModel = dataList[position]
                        if (!videoModel.isSelected()) {
                            selectedVideos++
                            view.setBackgroundColor(resources.getColor(iam.thevoid.mediapicker.R.color.colorAccent))
                            videoModel.setSelected(true)
                            videosToDeleteList.add(dataList[position])
                        } else {
                            selectedVideos--
                            view.setBackgroundColor(resources.getColor(R.color.black_transparent_20))
                            videoModel.setSelected(false)
                            videosToDeleteList.remove(dataList[position])
                        }
                        if (selectedVideos == 0) {
                            showNothingSelectedModeMenuItems()
                        } else {
                            showSelectedModeMenuItems()
                        }
                        currentSelectedVideoPosition = position
                    }
                })
                recycleView!!.setAdapter(adapter)

            }
            Log.i("doInBackground", "doInBackground: " + dataList.size)
        }

    }

    /**
     * First tries ACTION_VIEW on the raw path typed by its extension, video/mp4 when unknown. If
     * that throws, it retries with the file's FileProvider content URI and a read grant.
     */
    internal fun playVideo(position: Int) {
        //When firing the intent for trying playing the video no need to FOR_RESULT just startActivity

        try {
            val uri = Uri.parse(dataList[position].text)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // The MIME type comes from the file extension. For example, "clip.mp4" gives
            // video/mp4. A name with no known extension gives null, and the fallback video/mp4 is
            // used.
            intent.setDataAndType(uri, MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(File(dataList[position].text).extension) ?: "video/mp4")
            startActivity(intent)

        } catch (e: Exception) {
            val intent = Intent()
            intent.setAction(Intent.ACTION_VIEW)
            // The authority is the package name plus ".fileprovider". It must match a provider
            // declared for the app, or getUriForFile throws.
            val contentUri = FileProvider.getUriForFile(activity!!, activity!!.packageName + ".fileprovider",
                    File(dataList[position].text))
            // Without the read grant, the receiving app cannot open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setData(contentUri)
            try {
                startActivity(intent)
            } catch (ex: Exception) {
                ex.printStackTrace()
                Toast.makeText(activity, "No app found to handle it", Toast.LENGTH_SHORT).show()
            }

        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        this.menu = menu
        // Inflates through the activity's inflater rather than the passed one, then starts in
        // browse mode.
        activity!!.getMenuInflater().inflate(R.menu.menu_activity_gallery, menu)
        showNothingSelectedModeMenuItems()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                // Back/up closes the activity only when nothing is selected. With a selection, it
                // falls through to the super call.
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
     * Does nothing until onCreateOptionsMenu has stored the menu, so the click handlers can call
     * it early.
     */
    internal fun showNothingSelectedModeMenuItems() {
        if (menu != null) {
            menu!!.findItem(R.id.menu_delete).setVisible(false)
            menu!!.findItem(R.id.menu_trim).setVisible(false)
            menu!!.findItem(R.id.menu_select_all).setVisible(false)
            menu!!.findItem(R.id.menu_select_none).setVisible(false)
            menu!!.findItem(R.id.menu_rename).setVisible(false)
            menu!!.findItem(R.id.menu_properties).setVisible(false)
            menu!!.findItem(R.id.menu_sort_by).setVisible(true)
            menu!!.findItem(R.id.menu_view_as).setVisible(true)
        }

    }

    /**
     * Unlike the method above, this has no null check, so it needs the menu to exist already.
     * Delete and select-all are shown and browse items are hidden, then the blocks below adjust
     * for the count.
     */
    internal fun showSelectedModeMenuItems() {
        menu!!.findItem(R.id.menu_delete).setVisible(true)
        menu!!.findItem(R.id.menu_select_all).setVisible(true)
        menu!!.findItem(R.id.menu_select_none).setVisible(false)
        menu!!.findItem(R.id.menu_trim).setVisible(false)
        menu!!.findItem(R.id.menu_rename).setVisible(false)
        menu!!.findItem(R.id.menu_properties).setVisible(false)
        menu!!.findItem(R.id.menu_sort_by).setVisible(false)
        menu!!.findItem(R.id.menu_view_as).setVisible(false)
        // Trim, rename and properties act on one file, so they appear only when exactly one row is
        // selected.
        if (selectedVideos == 1) {
            if (Build.CPU_ABI == "arm64-v8a") {
                menu!!.findItem(R.id.menu_trim).setVisible(true)
            }
            menu!!.findItem(R.id.menu_trim).setVisible(true)
            menu!!.findItem(R.id.menu_rename).setVisible(true)
            menu!!.findItem(R.id.menu_properties).setVisible(true)
        }
        // With every row selected, select-all gives way to select-none. For example, 3 of 3
        // selected shows select-none. With a single-row list, both blocks apply.
        if (selectedVideos == dataList.size) {
            menu!!.findItem(R.id.menu_select_all).setVisible(false)
            menu!!.findItem(R.id.menu_select_none).setVisible(true)
        }

    }


    private fun deleteVideo() {

        AlertDialog.Builder(activity!!)
                .setMessage(R.string.do_you_want_to_delete_)
                .setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, i: Int) {

                        // For each queued model, the file is deleted if it exists, then its list
                        // entry and media record are removed.
                        for (i in 0 until videosToDeleteList.size) {


                            val videoPath = videosToDeleteList.get(i).text

                            val file = File(videoPath)
                            if (file.exists()) {
                                file.delete()
                            }
                            val videoToDelete = videosToDeleteList.get(i)
                            deleteAndScanFile(videoToDelete)

                        }
                        // Resets the queue and the shared count together, so the next click starts
                        // from browse mode.
                        videosToDeleteList.clear()
                        selectedVideos = 0
                        showNothingSelectedModeMenuItems()

                    }

                })
                .setNegativeButton(R.string.no, object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, i: Int) {

                        dialogInterface.dismiss()
                    }

                })
                .show()

    }

    /**
     * Removes the model from dataList and refreshes the adapter, then asks the media scanner about
     * the path.
     */
    private fun deleteAndScanFile(videoToDelete: Model) {

        dataList.remove(videoToDelete)
        adapter!!.notifyDataSetChanged()
        try {
            MediaScannerConnection.scanFile(activity, arrayOf(File(videoToDelete.text).absolutePath), null,
                    object : MediaScannerConnection.OnScanCompletedListener {
                        override fun onScanCompleted(path: String?, uri: Uri?) {
                            // The scanner returns a URI only when it can resolve the path. That
                            // URI is then used to delete the matching media store row.
                            if (uri != null) {
                                activity!!.getContentResolver().delete(uri, null, null)
                            }
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        /**
         * Static, so one count is shared by every instance of this fragment. It is set back to 0
         * when a list is created and when a delete is confirmed.
         */
        var selectedVideos: Int = 0
    }
}
