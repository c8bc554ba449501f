package com.example.ehsanullah.backgroundvideorecorder.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.media.MediaScannerConnection
import android.os.Build
import android.os.IBinder
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.activities.NotificationDismissActivity
import com.example.ehsanullah.backgroundvideorecorder.broadcast_receivers.StopServiceBroadcast
import com.example.ehsanullah.backgroundvideorecorder.interfaces.PreferenceKeys
import com.example.ehsanullah.backgroundvideorecorder.models.SettingsModel
import com.example.ehsanullah.backgroundvideorecorder.utils.SharedPreferenceUtility

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Records camera video in the background with the stored settings. The camera preview goes to a
 * 1x1 overlay window; recording starts once its surface exists and runs until the notification's
 * Stop action, or until the size or duration limit is reached.
 */
class RecorderService : Service(), SurfaceHolder.Callback, MediaRecorder.OnInfoListener {

    private lateinit var settingsModel: SettingsModel
    private var camera: Camera? = null
    private var cameraId = 0
    private val cameraInfo = Camera.CameraInfo()
    private var mediaRecorder: MediaRecorder? = null
    private var surfaceView: SurfaceView? = null
    private var outputFile: File? = null

    companion object {
        const val CHANNEL_ID = "recorder"
        const val RECORDING_NOTIFICATION_ID = 1
        const val SAVED_NOTIFICATION_ID = 2
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A foreground start must be followed by startForeground soon, so this comes first.
        val stopIntent = PendingIntent.getBroadcast(this, 0, Intent(this, StopServiceBroadcast::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        startForeground(RECORDING_NOTIFICATION_ID, notificationBuilder(getString(R.string.app_name), "Recording")
            .setOngoing(true)
            .addAction(android.R.drawable.ic_media_pause, "Stop", stopIntent)
            .build())

        if (camera != null || SharedPreferenceUtility.getPreference(this, PreferenceKeys.IS_RECORDING, false)) {
            return START_NOT_STICKY
        }

        settingsModel = SettingsModel.findById(SettingsModel::class.java, 1L)
        camera = try {
            openCamera(if (settingsModel.cameraSide == "front") Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK)
        } catch (e: RuntimeException) {
            null
        }
        if (camera == null) {
            failed()
            return START_NOT_STICKY
        }

        surfaceView = SurfaceView(this)
        surfaceView!!.holder.addCallback(this)
        val params = WindowManager.LayoutParams(1, 1,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT)
        params.gravity = Gravity.START or Gravity.TOP
        (getSystemService(WINDOW_SERVICE) as WindowManager).addView(surfaceView, params)
        return START_NOT_STICKY
    }

    /** Opens the first camera facing the given side, or returns null when there is none. */
    private fun openCamera(facing: Int): Camera? {
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, cameraInfo)
            if (cameraInfo.facing == facing) {
                cameraId = id
                return Camera.open(id)
            }
        }
        return null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        val recorder = MediaRecorder()
        try {
            camera!!.unlock()
            recorder.setCamera(camera)
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA)
            // Quality levels are CamcorderProfile levels; a camera without the stored one records
            // in its highest.
            val quality = if (CamcorderProfile.hasProfile(cameraId, settingsModel.videoQuality)) settingsModel.videoQuality else CamcorderProfile.QUALITY_HIGH
            recorder.setProfile(CamcorderProfile.get(cameraId, quality))
            recorder.setOrientationHint(orientationHint())

            val folder = File(settingsModel.storagePath, settingsModel.storageFolderName)
            folder.mkdirs()
            outputFile = File(folder, SimpleDateFormat(settingsModel.fileNameFormat).format(Date()) + ".mp4")
            recorder.setOutputFile(outputFile!!.absolutePath)
            if (settingsModel.isMaxFileSize) recorder.setMaxFileSize(settingsModel.maxFileSizeLimit * 1024 * 1024)
            if (settingsModel.isRecordingScheduled) recorder.setMaxDuration(settingsModel.scheduleRecordingTimeDuration * 60 * 1000)
            recorder.setPreviewDisplay(holder.surface)
            recorder.setOnInfoListener(this)
            recorder.prepare()
            recorder.start()
        } catch (e: Exception) {
            e.printStackTrace()
            recorder.release()
            failed()
            return
        }
        mediaRecorder = recorder
        SharedPreferenceUtility.setPreference(this, PreferenceKeys.IS_RECORDING, true)
        SharedPreferenceUtility.setPreference(this, PreferenceKeys.REC_STARTING_TIME, System.currentTimeMillis())
    }

    /** Rotation of the recorded video: the sensor's for portrait, none for landscape, the display's for auto. */
    private fun orientationHint(): Int {
        return when (settingsModel.cameraOrientation) {
            "portrait" -> cameraInfo.orientation
            "landscape" -> 0
            else -> {
                val degrees = (getSystemService(WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation * 90
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) (cameraInfo.orientation + degrees) % 360
                else (cameraInfo.orientation - degrees + 360) % 360
            }
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {}

    override fun onInfo(mr: MediaRecorder, what: Int, extra: Int) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopSelf()
        }
    }

    private fun failed() {
        Toast.makeText(this, R.string.camera_cannot_be_opened_, Toast.LENGTH_LONG).show()
        stopSelf()
    }

    override fun onDestroy() {
        val recorder = mediaRecorder
        if (recorder != null) {
            try {
                recorder.stop()
            } catch (e: RuntimeException) {
                // stop throws when nothing was recorded yet; the file is still released below.
                e.printStackTrace()
            }
            recorder.release()
        }
        camera?.release()
        camera = null
        if (surfaceView != null) (getSystemService(WINDOW_SERVICE) as WindowManager).removeView(surfaceView)

        SharedPreferenceUtility.setPreference(this, PreferenceKeys.IS_RECORDING, false)
        val model = SettingsModel.findById(SettingsModel::class.java, 1L)
        if (model.isRecordingScheduled) {
            model.isRecordingScheduled = false
            model.save()
        }
        if (recorder != null) {
            MediaScannerConnection.scanFile(this, arrayOf(outputFile!!.absolutePath), null, null)
            if (model.isShowNotificationOnRecStops) {
                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(SAVED_NOTIFICATION_ID,
                    notificationBuilder("Video saved", outputFile!!.name)
                        .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Dismiss",
                            NotificationDismissActivity.getDismissIntent(SAVED_NOTIFICATION_ID, this))
                        .build())
            }
        }
        stopForeground(true)
        super.onDestroy()
    }

    private fun notificationBuilder(title: String, text: String): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_menu_camera)
            .setContentTitle(title)
            .setContentText(text)
    }
}
