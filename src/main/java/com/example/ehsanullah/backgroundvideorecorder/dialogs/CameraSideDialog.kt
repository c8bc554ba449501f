/*
 * Lets the user pick the front or back camera in a dialog backed by the settings row with id 1. On
 * construction it inflates the layout, wires the cancel text and the radio group, then loads the
 * row and checks the matching button. Picking a button only changes the in-memory model and
 * dismisses. The model is written to the database in onStop, so every way of closing the dialog
 * saves it.
 */
package com.example.ehsanullah.backgroundvideorecorder.dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.models.SettingsModel

class CameraSideDialog(context: Context?) : Dialog(context!!), RadioGroup.OnCheckedChangeListener,
    View.OnClickListener {
    private lateinit var rbFront: RadioButton
    private lateinit var rbBack: RadioButton
    private lateinit var settingsModel: SettingsModel

    init {
        setContentView(R.layout.dialog_camera_side)
        initializations()
        getSettingsFromSqlite()
    }

    private fun initializations() {
        findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        rbFront = findViewById<RadioButton>(R.id.rb_front)
        rbBack = findViewById<RadioButton>(R.id.rb_back)
        findViewById<RadioGroup>(R.id.rg_camera_side).setOnCheckedChangeListener(this)
    }

    private fun getSettingsFromSqlite() {
        // Expects the settings row with id 1 to exist; if it is missing, reading settingsModel
        // throws.
        settingsModel = SettingsModel.findById(SettingsModel::class.java, 1L)
        // Any value other than "back", including an unexpected one, checks the front button.
        if (settingsModel.cameraSide == "back") {
            rbBack.isChecked = true
        } else {
            rbFront.isChecked = true
        }
    }

    override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.rb_front -> {
                settingsModel.cameraSide = "front"
                dismiss()
            }
            R.id.rb_back -> {
                settingsModel.cameraSide = "back"
                dismiss()
            }
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.tv_cancel) {
            dismiss()
        }
    }

    override fun onStop() {
        super.onStop()
        settingsModel.save()
    }
}
