/*
 * Shows a read-only summary of one Video: its name, size in megabytes, duration and path, each
 * after a localized label. onCreate looks up the text views first and then fills them, so
 * setValuesOnViews relies on initializations having run. The only action is the cancel text, which
 * dismisses.
 */
package com.example.ehsanullah.backgroundvideorecorder.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.models.Video

import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

class VideoDetailsDialog(context: Context?, private val video: Video) : Dialog(context!!),
    View.OnClickListener {
    private lateinit var tvVideoName: TextView
    private lateinit var tvVideoSize: TextView
    private lateinit var tvVideoDuration: TextView
    private lateinit var tvVideoPath: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialogue_video_details)
        initializations()
        setValuesOnViews()
    }

    private fun initializations() {
        tvVideoName = findViewById<TextView>(R.id.tv_video_name)
        tvVideoSize = findViewById<TextView>(R.id.tv_video_size)
        tvVideoDuration = findViewById<TextView>(R.id.tv_video_duration)
        tvVideoPath = findViewById<TextView>(R.id.tv_video_path)
        val tvCancel = findViewById<View>(R.id.tv_cancel)
        tvCancel.setOnClickListener(this)
    }

    private fun setValuesOnViews() {
        tvVideoName.text = context.getString(R.string.name_) + video.videoName
        // Bytes are divided by 1024 * 1024 and printed with at most two decimals, so 1572864 bytes
        // shows as "1.5 MB" and 5242880 as "5 MB".
        tvVideoSize.text =
            context.getString(R.string.size_) + DecimalFormat("##.##").format(java.lang.Float.valueOf(video.videoSize) / (1024 * 1024f)) + " MB"
        tvVideoDuration.text =
            context.getString(R.string.duration_) + millisecondsToDurationFormatConverter(video.videoDuration)
        tvVideoPath.text = context.getString(R.string.path_) + video.videoUrl
    }

    /**
     * Builds hh:mm:ss from the total, taking minutes and seconds modulo one hour and one minute:
     * 3723000 ms gives "01:02:03", while 125000 ms gives "00:02:05", which is trimmed below to
     * "02:05".
     */
    private fun millisecondsToDurationFormatConverter(milliseconds: Long): String {
        var hms = String.format(
            "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(milliseconds),
            TimeUnit.MILLISECONDS.toMinutes(milliseconds) % TimeUnit.HOURS.toMinutes(
                1
            ),
            TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES.toSeconds(
                1
            )
        )
        // Drop the hours part when it is zero
        if (hms.startsWith("00")) {
            // Removing three characters drops both the hour digits and the colon after them.
            hms = hms.substring(3)
        }
        return hms
    }

    override fun onClick(view: View) {
        if (view.id == R.id.tv_cancel) {
            dismiss()
        }
    }
}
