/*
 * Edits the maximum video file size limit stored on the settings row with id 1. The field is
 * filled from the saved limit at construction. OK validates the entry and turns the limit on,
 * cancel turns it off, and onStop writes the model however the dialog closed.
 */
package com.example.ehsanullah.backgroundvideorecorder.dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.models.SettingsModel

class VideoFileSizeLimitDialog(context: Context?) : Dialog(context!!), View.OnClickListener {
    private lateinit var etVideoFileSizeLimit: EditText
    private lateinit var settingsModel: SettingsModel

    init {
        setContentView(R.layout.dialog_video_file_size_limit)
        initializations()
        getSettingsFromSqlite()
    }

    private fun initializations() {
        etVideoFileSizeLimit = findViewById<EditText>(R.id.et_video_file_size_limit)
        val tvOk = findViewById<View>(R.id.tv_ok)
        tvOk.setOnClickListener(this)
        val tvCancel = findViewById<View>(R.id.tv_cancel)
        tvCancel.setOnClickListener(this)
    }

    private fun getSettingsFromSqlite() {
        settingsModel = SettingsModel.findById(SettingsModel::class.java, 1L)
        etVideoFileSizeLimit.setText(settingsModel.maxFileSizeLimit.toString())
    }

    override fun onClick(view: View) {
        if (view.id == R.id.tv_ok) {
            // The accepted range is 5 to 9000 inclusive. Values outside it, and an empty field, keep
            // the dialog open and show an error on the field.
            if ((etVideoFileSizeLimit.text.toString().toLongOrNull() ?: 0) > 9000) {
                etVideoFileSizeLimit.error =
                    context.getString(R.string.file_size_should_be_smaller_than_9000mb_)
            } else if ((etVideoFileSizeLimit.text.toString().toLongOrNull() ?: 0) < 5) {
                etVideoFileSizeLimit.error =
                    context.getString(R.string.file_size_should_be_greater_that_5mb)
            } else {
                // For example "12" stores 12 and enables the limit; parsing cannot fail here
                // because the checks above already accepted the text as a number.
                settingsModel.maxFileSizeLimit = etVideoFileSizeLimit.text.toString().toLong()
                settingsModel.isMaxFileSize = true
                dismiss()
            }
        } else if (view.id == R.id.tv_cancel) {
            // Cancel does more than close: it disables the size limit while leaving the stored
            // number unchanged.
            settingsModel.isMaxFileSize = false
            dismiss()
        }
    }

    override fun onStop() {
        super.onStop()
        settingsModel.save()
    }
}
