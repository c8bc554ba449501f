package com.example.ehsanullah.backgroundvideorecorder.activities

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.backgroundrecord.hiddencamera.videorecording.R
import com.bumptech.glide.Glide
import com.example.ehsanullah.backgroundvideorecorder.interfaces.CustomOnClickListener
import com.example.ehsanullah.backgroundvideorecorder.utils.Model

import java.io.File

/**
 * One row per file of a folder: its name and a thumbnail. A tap and a long press go to the
 * listener with the row view and its position; "which" names the folder the files came from.
 */
class SuperMediaRecycle(
    context: Context?,
    private val dataList: ArrayList<Model>,
    which: Int,
    private val customOnClickListener: CustomOnClickListener
) : RecyclerView.Adapter<SuperMediaRecycle.MediaViewHolder>() {

    inner class MediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivThumbnail: ImageView = itemView.findViewById(R.id.iv_media_thumbnail)
        val tvName: TextView = itemView.findViewById(R.id.tv_media_name)

        init {
            itemView.setOnClickListener { customOnClickListener.onClick(it, adapterPosition) }
            itemView.setOnLongClickListener {
                customOnClickListener.onLongClick(it, adapterPosition)
                true
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MediaViewHolder {
        return MediaViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.single_media_item, viewGroup, false))
    }

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        val model = dataList[position]
        holder.tvName.text = File(model.text).name
        // Rows are recycled, so the selection colour is set again for each bound file.
        holder.itemView.setBackgroundColor(holder.itemView.resources.getColor(
            if (model.isSelected) R.color.colorAccent else R.color.black_transparent_20))
        Glide.with(holder.itemView).load(model.text).into(holder.ivThumbnail)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
