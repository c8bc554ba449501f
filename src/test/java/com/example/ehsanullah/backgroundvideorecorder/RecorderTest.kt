/*
 * Covers the recording path from DirectBackCamRecorderActivity to RecorderService, using helpers
 * shared with the other tests to start the service, read its recorder and media recorder, edit the
 * stored settings and query whether recording is flagged. The activity only requests the service,
 * and the test starts it through a controller so the service's lifecycle can be driven step by
 * step. One test follows a whole recording, from start through stop via the notification action,
 * release, media scan and dismissal of the saved notification. The others cover front-camera
 * settings, a camera that cannot open, the overlay permission round trip and a denied camera
 * permission.
 */
package com.example.ehsanullah.backgroundvideorecorder

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.provider.Settings

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.activities.DirectBackCamRecorderActivity
import com.example.ehsanullah.backgroundvideorecorder.activities.NotificationDismissActivity
import com.example.ehsanullah.backgroundvideorecorder.services.RecorderService

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecorderTest {

    @Before
    fun setUp() = setUpDevice()

    @Test
    fun recordStopAndDismiss() {
        // Record: the activity starts the service, which records with the stored settings.
        Robolectric.buildActivity(DirectBackCamRecorderActivity::class.java).setup()
        // nextStartedService returns the intent without running it; the test starts the service
        // from that intent itself.
        val serviceIntent = shadowOf(app).nextStartedService
        assertEquals(RecorderService::class.java.name, serviceIntent.component!!.className)
        val controller = startService(serviceIntent)
        val service = controller.get()
        val recorder = recorderOf(service)!!
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.state)
        // Camera id 0 is opened for the default side, while the front setting in the next test
        // opens id 1.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId())
        assertEquals(MediaRecorder.VideoSource.CAMERA, recorder.videoSource)
        assertEquals(1920, recorder.videoWidth)
        val folder = File(settings().storagePath, "Background Video Recorder")
        // The name follows the stored default format: a four-digit year, then two-digit fields,
        // joined by dashes and an underscore.
        assertTrue(Regex("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.mp4").matches(File(recorder.outputPath).name))
        assertEquals(folder, File(recorder.outputPath).parentFile)
        assertTrue(folder.isDirectory)
        assertTrue(recording())

        // A second start while recording opens nothing more.
        controller.startCommand(0, 2)
        // The same recorder object shows no new camera or recorder was opened.
        assertEquals(recorder, recorderOf(service))

        // Stop: the notification's action reaches StopServiceBroadcast, which stops the service.
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Stop", notification.actions[0].title)
        notification.actions[0].actionIntent.send()
        // Sending the PendingIntent queues the broadcast; idling the main looper delivers it.
        ShadowLooper.idleMainLooper()
        assertEquals(RecorderService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // Releasing happens on destroy, which is why the release checks come after this call.
        controller.destroy()
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.state)
        assertTrue(shadowOf(recorder.camera).isReleased)
        // The finished file's path was handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(recorder.outputPath))
        assertFalse(recording())

        // Dismiss: the saved notification's action cancels it.
        val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val saved = shadowOf(notificationManager).getNotification(RecorderService.SAVED_NOTIFICATION_ID)
        // The action's PendingIntent wraps an activity intent, which is replayed directly into
        // NotificationDismissActivity.
        val dismissIntent = shadowOf(saved.actions[0].actionIntent).savedIntent
        Robolectric.buildActivity(NotificationDismissActivity::class.java, dismissIntent).create()
        assertNull(shadowOf(notificationManager).getNotification(RecorderService.SAVED_NOTIFICATION_ID))
    }

    @Test
    fun frontCameraQualityFallbackAndSizeLimit() {
        // The block edits the stored settings before the service starts, so the service reads
        // these values when it starts recording.
        settings {
            cameraSide = "front"
            videoQuality = CamcorderProfile.QUALITY_1080P
            cameraOrientation = "landscape"
            fileNameFormat = "yyMMdd_HHmmss"
            isMaxFileSize = true
            maxFileSizeLimit = 100
        }
        val controller = startService(Intent(app, RecorderService::class.java))
        val recorder = recorderOf(controller.get())!!
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
        // The front camera has no 1080p profile, so its high profile is used.
        assertEquals(1280, recorder.videoWidth)
        // The limit is stored in megabytes: 100 becomes 100 × 1024 × 1024 = 104857600 bytes.
        assertEquals(100L * 1024 * 1024, recorder.maxFileSize)
        // yyMMdd_HHmmss gives six digits, an underscore, then six digits.
        assertTrue(Regex("\\d{6}_\\d{6}\\.mp4").matches(File(recorder.outputPath).name))

        // Delivering the max-file-size info to the listener makes the service stop itself.
        recorder.infoListener.onInfo(mediaRecorderOf(controller.get()), MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }

    @Test
    fun cameraThatCannotOpenStopsWithAMessage() {
        // With no camera info registered, opening any camera fails.
        ShadowCamera.clearCameraInfo()
        val controller = startService(Intent(app, RecorderService::class.java))
        // No recorder is created when the camera cannot be opened.
        assertNull(recorderOf(controller.get()))
        assertEquals(app.getString(R.string.camera_cannot_be_opened_), ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
        assertFalse(recording())
    }

    @Test
    fun overlayAccessGivenInSettingsStartsTheRecording() {
        // Without overlay permission, the activity sends the user to the overlay settings screen
        // for a result and does not start recording.
        ShadowSettings.setCanDrawOverlays(false)
        val activity = Robolectric.buildActivity(DirectBackCamRecorderActivity::class.java).setup().get()
        val settingsScreen = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settingsScreen.intent.action)
        assertNull(shadowOf(app).nextStartedService)

        ShadowSettings.setCanDrawOverlays(true)
        // The result is RESULT_CANCELED, yet the service starts, so the activity checks
        // canDrawOverlays again rather than the result code.
        shadowOf(activity).receiveResult(settingsScreen.intent, Activity.RESULT_CANCELED, null)
        assertEquals(RecorderService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deniedPermissionShowsToastAndStartsNoService() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(DirectBackCamRecorderActivity::class.java).setup().get()
        // The activity asks for permissions itself; the test answers that request with a denial.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.you_have_to_give_all_the_permissions_), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(activity.isFinishing)
    }
}
