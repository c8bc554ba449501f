package com.example.ehsanullah.backgroundvideorecorder

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.os.Environment
import android.view.SurfaceView
import android.view.WindowManager

import androidx.core.content.FileProvider

import com.example.ehsanullah.backgroundvideorecorder.activities.DirectBackCamRecorderActivity
import com.example.ehsanullah.backgroundvideorecorder.models.SettingsModel
import com.example.ehsanullah.backgroundvideorecorder.services.RecorderService
import com.example.ehsanullah.backgroundvideorecorder.utils.SharedPreferenceUtility

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/*
 * What the device and the system do under Robolectric: cameras, granted permissions, a past first
 * start, and the service lifecycle with the overlay's surface.
 */

val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * A back camera (id 0) and a front camera (id 1), each with only a high profile; the public
 * folders lie inside external storage, as on a phone.
 */
fun setUpDevice() {
    ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
    for ((id, facing) in listOf(0 to Camera.CameraInfo.CAMERA_FACING_BACK, 1 to Camera.CameraInfo.CAMERA_FACING_FRONT)) {
        val info = Camera.CameraInfo()
        info.facing = facing
        info.orientation = if (id == 0) 90 else 270
        ShadowCamera.addCameraInfo(id, info)
        ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH,
            ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH, 2, 2, 8000000, 30, 1920 - id * 640, 1080 - id * 360, 3, 128000, 48000, 2))
    }
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.VIBRATE)
    ShadowSettings.setCanDrawOverlays(true)
    SharedPreferenceUtility.setPreference(app, "NOT_STARTING_FOR_FIRST_TIME", true)
    DirectBackCamRecorderActivity.setupVideoSettings()
    // FileProvider keeps its folders in a static cache, which would outlive an earlier test's storage.
    val folders = FileProvider::class.java.getDeclaredField("sCache")
    folders.isAccessible = true
    (folders.get(null) as HashMap<*, *>).clear()
}

fun settings(): SettingsModel = SettingsModel.findById(SettingsModel::class.java, 1L)

fun settings(change: SettingsModel.() -> Unit) {
    val model = settings()
    model.change()
    model.save()
}

/** Starts the service with the intent the app sent, and lets the overlay's surface appear. */
fun startService(intent: Intent): ServiceController<RecorderService> {
    val controller = Robolectric.buildService(RecorderService::class.java, intent).create().startCommand(0, 1)
    val views = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).views
    for (view in views.filterIsInstance<SurfaceView>()) {
        val holder = shadowOf(view).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
    }
    return controller
}

fun mediaRecorderOf(service: RecorderService): MediaRecorder? {
    val field = RecorderService::class.java.getDeclaredField("mediaRecorder")
    field.isAccessible = true
    return field.get(service) as MediaRecorder?
}

fun recorderOf(service: RecorderService): ShadowMediaRecorder? = mediaRecorderOf(service)?.let { shadowOf(it) }

fun recording() = SharedPreferenceUtility.getPreference(app, "IS_RECORDING", false)
