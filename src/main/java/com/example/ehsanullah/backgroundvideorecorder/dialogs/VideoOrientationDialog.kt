/*
 * Lets the user pick the recording orientation, stored as the string "auto", "portrait" or
 * "landscape" on the settings row with id 1. Building the dialog inflates the layout, binds the
 * radio buttons and then checks the one that matches the stored value. Tapping another option
 * writes its string onto the loaded model and closes the dialog. The model is saved in onStop, so
 * the choice reaches storage only when the dialog stops.
 */
package com.example.ehsanullah.backgroundvideorecorder.dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.models.SettingsModel

class VideoOrientationDialog(context: Context) : Dialog(context), RadioGroup.OnCheckedChangeListener,
    View.OnClickListener {


    private lateinit var rbAuto: RadioButton
    private lateinit var rbPortrait: RadioButton
    private lateinit var rbLandscape: RadioButton

    private lateinit var settingsModel: SettingsModel

    /**
     * Order matters: the views must exist before they can be bound, and the buttons must be bound
     * before the stored value can be shown on them.
     */
    init {
        setContentView(R.layout.dialog_video_orientation)
        initializations()
        getSettingsFromSqlite()
    }

    private fun initializations() {

        rbAuto = findViewById(R.id.rb_auto)
        rbPortrait = findViewById(R.id.rb_portrait)
        rbLandscape = findViewById(R.id.rb_landscape)

        findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<RadioGroup>(R.id.rg_video_orientation).setOnCheckedChangeListener(this)
    }

    private fun getSettingsFromSqlite() {

        settingsModel = SettingsModel.findById(SettingsModel::class.java, 1L)
        if (settingsModel.cameraOrientation == "auto") {
            rbAuto.isChecked = true
        } else if (settingsModel.cameraOrientation == "portrait") {
            rbPortrait.isChecked = true
        } else {
            rbLandscape.isChecked = true
        }


    }

    override fun onCheckedChanged(radioGroup: RadioGroup, id: Int) {

        when (id) {
            R.id.rb_auto -> {
                settingsModel.cameraOrientation = "auto"
                dismiss()
            }
            R.id.rb_portrait -> {
                settingsModel.cameraOrientation = "portrait"
                dismiss()
            }
            R.id.rb_landscape -> {
                settingsModel.cameraOrientation = "landscape"
                dismiss()
            }
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.tv_cancel) dismiss()
    }

    /**
     * Cancel also ends here, so in that case the model is saved unchanged.
     */
    override fun onStop() {
        super.onStop()
        settingsModel.save()
    }
}
