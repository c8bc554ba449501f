/*
 * Offers a list of date-time patterns for naming recorded videos and stores the chosen one on the
 * settings row with id 1. onCreate loads the row before building the list, because the list setup
 * reads the saved pattern to pass to the adapter. A tap on a row copies the pattern at that
 * position into the model and dismisses; the cancel text also just dismisses. The model is saved
 * in onStop, so closing without a pick rewrites the unchanged row.
 */
package com.example.ehsanullah.backgroundvideorecorder.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.adapters.VideoNameFormatsListAdapter
import com.example.ehsanullah.backgroundvideorecorder.interfaces.CustomOnClickListener
import com.example.ehsanullah.backgroundvideorecorder.models.SettingsModel

import java.util.ArrayList
import java.util.Arrays

class VideoNameFormatDialog(context: Context?) : Dialog(context!!), View.OnClickListener {
    private lateinit var settingsModel: SettingsModel
    private lateinit var videoNameFormatsList: ArrayList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_video_name_format)
        findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        getSettingsFromSqlite()
        setupVideoNameFormatList()
    }

    private fun setupVideoNameFormatList() {
        // Adapter positions index into this list, so its order decides which pattern each row tap
        // stores.
        videoNameFormatsList = ArrayList(
            Arrays.asList(
                "MM-dd-yyy_HH-mm-ss",
                "MM-dd-yy_HH-mm-ss",
                "dd-MM-yy_HH-mm-ss",
                "yyyy-dd-MM_HH-mm-ss",
                "yy-dd-MM_HH-mm-ss",
                "yyyy-MM-dd_HH-mm-ss",
                "yy-MM-dd_HH-mm-ss",
                "MMddyyyy_HHmmss",
                "MMddyy_HHmmss",
                "ddMMyyyy_HHmmss",
                "ddMMyy_HHmmss",
                "yyyyddMM_HHmmss",
                "yyddMM_HHmmss",
                "yyyyMMdd_HHmmss",
                "yyMMdd_HHmmss",
                "MM_dd_yyyy_HH_mm_ss",
                "MM_dd_yy_HH_mm_ss",
                "dd_MM_yyyy_HH_mm_ss",
                "dd_MM_yy_HH_mm_ss",
                "yyyy_dd_MM_HH_mm_ss",
                "yy_dd_MM_HH_mm_ss",
                "yyyy_dd_MM_HH_mm_ss",
                "yyyy_MM_dd_HH_mm_ss",
                "yy_MM_dd_HH_mm_ss"
            )
        )
        val rvVideoNameFormats =
            findViewById<RecyclerView>(R.id.rv_video_name_formats)
        rvVideoNameFormats.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Read before any click, so this is the pattern that was saved when the dialog opened.
        val savedFileFormat = settingsModel.fileNameFormat
        val customOnClickListener: CustomOnClickListener = object : CustomOnClickListener {
            override fun onClick(view: View, position: Int) {
                settingsModel.fileNameFormat =
                    videoNameFormatsList[position]
                // Only the in-memory model changes here; dismissing leads to onStop, which
                // persists it.
                dismiss()
            }

            // Long presses leave the setting unchanged.
            override fun onLongClick(view: View, position: Int) {}
        }
        rvVideoNameFormats.adapter =
            VideoNameFormatsListAdapter(
                savedFileFormat,
                videoNameFormatsList,
                customOnClickListener
            )
    }

    /**
     * Expects the settings row with id 1 to exist; if it is missing, reading settingsModel throws.
     */
    private fun getSettingsFromSqlite() {
        settingsModel = SettingsModel.findById(SettingsModel::class.java, 1L)
    }

    override fun onStop() {
        super.onStop()
        settingsModel.save()
    }

    /**
     * Registered only on the cancel text, so any call here closes without changing the format.
     */
    override fun onClick(view: View) {
        dismiss()
    }
}
