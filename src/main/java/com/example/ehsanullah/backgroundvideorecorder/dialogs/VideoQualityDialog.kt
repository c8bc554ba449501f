/*
 * Lets the user pick the recording quality, stored as one of six CamcorderProfile quality
 * constants on the settings row with id 1. The constructor inflates the layout, binds the six
 * radio buttons and checks the one whose constant equals the stored value. Choosing an option
 * assigns its constant to the in-memory model and closes the dialog. onStop then saves the model,
 * so every way of closing the dialog stores whatever the model holds.
 */
package com.example.ehsanullah.backgroundvideorecorder.dialogs

import android.app.Dialog
import android.content.Context
import android.media.CamcorderProfile
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.models.SettingsModel

class VideoQualityDialog(context: Context) : Dialog(context),
    RadioGroup.OnCheckedChangeListener, View.OnClickListener {


    private lateinit var rbHighest: RadioButton
    private lateinit var rb1080p: RadioButton
    private lateinit var rb720p: RadioButton
    private lateinit var rb480p: RadioButton
    private lateinit var rbQVGA: RadioButton
    private lateinit var rbLow: RadioButton

    private lateinit var settingsModel: SettingsModel

    /**
     * setContentView must run first, because the lookups in initializations search the inflated
     * layout, and restoring the selection needs the bound buttons.
     */
    init {
        setContentView(R.layout.dialog_video_quality)
        initializations()
        getSettingsFromSqlite()
    }

    private fun initializations() {

        rbHighest = findViewById(R.id.rb_highest)
        rb1080p = findViewById(R.id.rb_1080p)
        rb720p = findViewById(R.id.rb_720p)
        rb480p = findViewById(R.id.rb_480p)
        rbQVGA = findViewById(R.id.rb_QVGA)
        rbLow = findViewById(R.id.rb_low)

        findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<RadioGroup>(R.id.rg_video_quality).setOnCheckedChangeListener(this)
    }

    // Quality values are the camcorder profile levels.
    private fun getSettingsFromSqlite() {

        // Only the row with id 1 is read, and this same instance is later changed and saved, so
        // all writes go to that row.
        settingsModel = SettingsModel.findById(SettingsModel::class.java, 1L)
        if (settingsModel.videoQuality == CamcorderProfile.QUALITY_HIGH) {
            rbHighest.isChecked = true
        } else if (settingsModel.videoQuality == CamcorderProfile.QUALITY_1080P) {
            rb1080p.isChecked = true
        } else if (settingsModel.videoQuality == CamcorderProfile.QUALITY_720P) {
            rb720p.isChecked = true
        } else if (settingsModel.videoQuality == CamcorderProfile.QUALITY_480P) {
            rb480p.isChecked = true
        } else if (settingsModel.videoQuality == CamcorderProfile.QUALITY_QVGA) {
            rbQVGA.isChecked = true
        } else if (settingsModel.videoQuality == CamcorderProfile.QUALITY_LOW) {
            rbLow.isChecked = true
        }


    }

    override fun onCheckedChanged(radioGroup: RadioGroup, id: Int) {

        // The branches are not in layout order, but each id maps to exactly one constant. An id
        // outside these six changes nothing and leaves the dialog open.
        when (id) {
            R.id.rb_highest -> {
                settingsModel.videoQuality = CamcorderProfile.QUALITY_HIGH
                dismiss()
            }
            R.id.rb_low -> {
                settingsModel.videoQuality = CamcorderProfile.QUALITY_LOW
                dismiss()
            }
            R.id.rb_1080p -> {
                settingsModel.videoQuality = CamcorderProfile.QUALITY_1080P
                dismiss()
            }
            R.id.rb_480p -> {
                settingsModel.videoQuality = CamcorderProfile.QUALITY_480P
                dismiss()
            }
            R.id.rb_720p -> {
                settingsModel.videoQuality = CamcorderProfile.QUALITY_720P
                dismiss()
            }
            R.id.rb_QVGA -> {
                settingsModel.videoQuality = CamcorderProfile.QUALITY_QVGA
                dismiss()
            }
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.tv_cancel) dismiss()
    }

    override fun onStop() {
        super.onStop()
        settingsModel.save()
    }
}
