/*
 * Fills a RecyclerView with recorded videos in a list or grid layout, where a null entry in
 * videosList marks an ad slot rather than a video. getItemViewType sorts entries by nullness, and
 * onCreateViewHolder inflates the ad or video layout that layoutType selects. onBindViewHolder
 * fills each video row with its name, formatted duration, size and a rounded Glide thumbnail. Each
 * row's "more" button opens a popup menu that can open the file in another app through a
 * FileProvider URI, delete it from disk and from the list, or pass its path to
 * VideoTrimmerActivity. videosList must be assigned before the RecyclerView queries the adapter,
 * because the count and type lookups force-unwrap it.
 */
package com.example.ehsanullah.backgroundvideorecorder.adapters

import android.content.Intent
import android.media.MediaScannerConnection
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.backgroundrecord.hiddencamera.videorecording.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.example.ehsanullah.backgroundvideorecorder.activities.VideoTrimmerActivity
import com.example.ehsanullah.backgroundvideorecorder.interfaces.CustomOnClickListener
import com.example.ehsanullah.backgroundvideorecorder.models.Video
import com.example.ehsanullah.backgroundvideorecorder.viewholders.AdViewHolder
import com.example.ehsanullah.backgroundvideorecorder.viewholders.VideosListViewHolder

import java.io.File
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

class VideosListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder and onBindViewHolder compare
     * against them to tell ad rows from video rows.
     */
    private  var AD_ITEM :Int = 2

    private  var VIDEO_ITEM :Int = 1

    private var appCompatActivity: AppCompatActivity? = null
    /**
     * Only the exact string "List" selects the list layouts; any other value, including null,
     * selects the grid layouts.
     */
    private var layoutType: String? = null
    /**
     * This list is handed to every VideosListViewHolder and shortened in place when a file is
     * deleted.
     */
    var videosList: ArrayList<Video?>? = null
    private var customOnClickListener: CustomOnClickListener? = null

    constructor(appCompatActivity: AppCompatActivity?, layoutType: String?, videosList: ArrayList<Video?>?, customOnClickListener: CustomOnClickListener?) {
        this.appCompatActivity = appCompatActivity
        this.layoutType = layoutType
        this.videosList = videosList
        this.customOnClickListener = customOnClickListener
    }

    /**
     * Leaves every field null, so getItemCount and getItemViewType throw until videosList is
     * assigned.
     */
    constructor() {}

    override fun getItemViewType(position: Int): Int {
        return if (videosList!![position] == null) {
            AD_ITEM
        } else {
            VIDEO_ITEM
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == AD_ITEM) {
            AdViewHolder(
                if (layoutType == "List") { //for ad item
                    LayoutInflater.from(viewGroup.context).inflate(R.layout.single_ad_list_item, viewGroup, false)
                } else { //for ad item
                    LayoutInflater.from(viewGroup.context).inflate(R.layout.single_ad_grid_item, viewGroup, false)
                },
                appCompatActivity
            )
        } else { //for the videos
            VideosListViewHolder(
                if (layoutType == "List") {
                    LayoutInflater.from(viewGroup.context).inflate(R.layout.single_videos_list_item, viewGroup, false)
                } else {
                    LayoutInflater.from(viewGroup.context).inflate(R.layout.single_video_grid_item, viewGroup, false)
                },
                appCompatActivity,
                videosList,
                customOnClickListener
            )
        }
    }

    /**
     * Hours are not wrapped, while minutes and seconds are taken modulo 60. For example, 3,725,000
     * ms gives "01:02:05". With 125,000 ms the result would be "00:02:05", and the leading zero
     * hours are cut off to give "02:05".
     */
    private fun millisecondsToDurationFormatConverter(milliseconds: Long): String? {

        //setting the milliseconds to the format which containing the hours minutes and seconds
        return String.format(
            "%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(milliseconds),
            TimeUnit.MILLISECONDS.toMinutes(milliseconds) % TimeUnit.HOURS.toMinutes(1),
            TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES.toSeconds(1)
        ).let { s -> if (s.startsWith("00")) s.substring(3) else s }
    }

    override fun getItemCount(): Int {
        return videosList!!.size
    }


    /**
     * Refreshes every row, then asks the media scanner to rescan the given path so the media store
     * catches up with the file's removal. The scan callback ignores its result. A failure is shown
     * as a toast, and if that also fails, its stack trace is printed.
     */
    fun deleteAndScanFile(video: String) {
        notifyDataSetChanged()
        try {
            MediaScannerConnection.scanFile(
                appCompatActivity, arrayOf(video), null
            ) { path, uri -> } // end MediaScan
        } catch (e: Exception) {
            try {
                Toast.makeText(appCompatActivity, e.message, Toast.LENGTH_SHORT).show()
            } catch (ee: Exception) {
                ee.printStackTrace()
            }
        }
    }

    /**
     * Only video rows are filled here; ad view holders get nothing from this method.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == VIDEO_ITEM) {
            val videosListViewHolder = viewHolder as VideosListViewHolder
            //setting the video title
            videosListViewHolder.tvVideoTitle.text = videosList!![position]!!.videoName
            videosListViewHolder.tvVideoDuration.text = millisecondsToDurationFormatConverter(videosList!![position]!!.videoDuration)
            // Bytes are divided by 1,048,576 and shown with at most two decimals. For example,
            // 1,572,864 bytes becomes "1.5 MB" and 5,242,880 bytes becomes "5 MB".
            videosListViewHolder.tvVideoSize.text = (DecimalFormat("##.##").format(videosList!![position]!!.videoSize.toFloat() / 1048576f)) + " MB"
            //for loading image
            Glide
                .with(appCompatActivity!!)
                .load(videosList!![position]!!.videoUrl)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(14)))
                .into(videosListViewHolder.ivVideoImage);
            // The menu actions below use the position captured when this row was bound.
            videosListViewHolder.more.setOnClickListener {
                //creating a popup menu
                val popup = PopupMenu(appCompatActivity, it)
                //inflating menu from xml resource
                popup.menuInflater.inflate(R.menu.poupup_menu, popup.menu)
                //adding click listener
                popup.setOnMenuItemClickListener {

                    if (it.itemId == R.id.view) {
                        val filepath = videosList!![position]!!.videoUrl
                        val file = File(filepath)

                        //get the file as a URI
                        //for API >= 24 we need to use FileProvider class
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        // The authority is the app's package name plus ".fileprovider".
                        // getUriForFile only succeeds when a provider with that authority covers
                        // the file's directory.
                        val videoUri = FileProvider.getUriForFile(
                            appCompatActivity!!, appCompatActivity!!.applicationContext
                                .packageName + ".fileprovider", file
                        )
                        // The receiving app is granted read access to the content URI. Without
                        // this grant, it could not open the video.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.data = videoUri
                        // startActivity throws when no installed app can handle ACTION_VIEW for
                        // this URI. That error is caught here and reported with a toast.
                        try {
                            appCompatActivity!!.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(appCompatActivity,"No app found to handle it",Toast.LENGTH_SHORT).show()
                        }
                    } else if (it.itemId == R.id.delete) {
                        val filepath = videosList!![position]!!.videoUrl
                        val file = File(filepath)
                        // A file that no longer exists, or cannot be deleted, is left in the list
                        // and nothing is notified.
                        if (file.exists() && file.absoluteFile.delete()) {
                            // These notifications, the toast and the media rescan all run before
                            // the entry is actually removed from videosList.
                            notifyItemRemoved(position)
                            notifyDataSetChanged()

                            Toast.makeText(appCompatActivity, "File Deleted", Toast.LENGTH_SHORT).show()

                            deleteAndScanFile(file.absolutePath)
                            // The removal affects the same list the view holders were given.
                            videosList!!.removeAt(position)
                        }
                    } else if (it.itemId == R.id.trim) {
                        val trimmerIntent = Intent(appCompatActivity, VideoTrimmerActivity::class.java)
                        // "EXTRA_PATH" carries the video's file path, which VideoTrimmerActivity
                        // reads to load it.
                        trimmerIntent.putExtra("EXTRA_PATH", videosList!![position]!!.videoUrl)
                        appCompatActivity!!.startActivity(trimmerIntent) //start trimmerActivity
                    }
                    // Returning true marks every menu click as handled, including those on items
                    // that matched none of the branches.
                    true
                }
                //displaying the popup
                popup.show()
            }
        }
    }
}
