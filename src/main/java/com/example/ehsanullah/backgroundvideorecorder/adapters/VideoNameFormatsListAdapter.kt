package com.example.ehsanullah.backgroundvideorecorder.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.interfaces.CustomOnClickListener
import com.example.ehsanullah.backgroundvideorecorder.viewholders.VideoNameFormatsListViewHolder

/**
 * One radio row per file name format; the row of the saved format is checked.
 */
class VideoNameFormatsListAdapter(
    private val savedFormat: String?,
    private val formats: ArrayList<String>,
    private val customOnClickListener: CustomOnClickListener
) : RecyclerView.Adapter<VideoNameFormatsListViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): VideoNameFormatsListViewHolder {
        return VideoNameFormatsListViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.single_video_name_format_item, viewGroup, false),
            customOnClickListener
        )
    }

    override fun onBindViewHolder(viewHolder: VideoNameFormatsListViewHolder, position: Int) {
        viewHolder.rbVideoNameFormat.text = formats[position]
        viewHolder.rbVideoNameFormat.isChecked = formats[position] == savedFormat
    }

    override fun getItemCount(): Int {
        return formats.size
    }
}
