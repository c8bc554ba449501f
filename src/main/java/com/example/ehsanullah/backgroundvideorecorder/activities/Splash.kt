package com.example.ehsanullah.backgroundvideorecorder.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.broadcast_receivers.StopServiceBroadcast
import com.example.ehsanullah.backgroundvideorecorder.dialogs.CameraSideDialog
import com.example.ehsanullah.backgroundvideorecorder.dialogs.VideoFileSizeLimitDialog
import com.example.ehsanullah.backgroundvideorecorder.dialogs.VideoNameFormatDialog
import com.example.ehsanullah.backgroundvideorecorder.dialogs.VideoOrientationDialog
import com.example.ehsanullah.backgroundvideorecorder.dialogs.VideoQualityDialog
import com.example.ehsanullah.backgroundvideorecorder.fragments.GalleryFragment
import com.example.ehsanullah.backgroundvideorecorder.fragments.MenusFragment
import com.example.ehsanullah.backgroundvideorecorder.interfaces.PreferenceKeys
import com.example.ehsanullah.backgroundvideorecorder.utils.SharedPreferenceUtility

/**
 * Launcher and home screen. On the first start it saves the default settings row; it then offers
 * every screen and settings dialog, with the video list below them.
 */
class Splash : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!SharedPreferenceUtility.getPreference(this, PreferenceKeys.NOT_STARTING_FOR_FIRST_TIME, false)) {
            DirectBackCamRecorderActivity.setupVideoSettings()
            SharedPreferenceUtility.setPreference(this, PreferenceKeys.NOT_STARTING_FOR_FIRST_TIME, true)
        }
        setContentView(R.layout.activity_splash)

        val screens = mapOf(
            R.id.btn_record to DirectBackCamRecorderActivity::class.java,
            R.id.btn_gallery to Gallery::class.java,
            R.id.btn_timer to SetTimerActivity::class.java,
            R.id.btn_privacy_policy to PrivacyPolicyActivity::class.java,
            R.id.btn_menus to MenusFragment::class.java
        )
        for ((id, screen) in screens) {
            findViewById<View>(id).setOnClickListener { startActivity(Intent(this, screen)) }
        }

        val dialogs = mapOf<Int, () -> Dialog>(
            R.id.btn_camera_side to { CameraSideDialog(this) },
            R.id.btn_video_quality to { VideoQualityDialog(this) },
            R.id.btn_video_orientation to { VideoOrientationDialog(this) },
            R.id.btn_video_name_format to { VideoNameFormatDialog(this) },
            R.id.btn_video_file_size_limit to { VideoFileSizeLimitDialog(this) }
        )
        for ((id, dialog) in dialogs) {
            findViewById<View>(id).setOnClickListener { dialog().show() }
        }

        findViewById<View>(R.id.btn_stop).setOnClickListener {
            sendBroadcast(Intent(this, StopServiceBroadcast::class.java))
        }

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_gallery_fragment, GalleryFragment()).commit()
        }
    }
}
