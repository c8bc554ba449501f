package com.example.ehsanullah.backgroundvideorecorder.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.CamcorderProfile
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.models.SettingsModel
import com.example.ehsanullah.backgroundvideorecorder.services.RecorderService
import com.example.ehsanullah.backgroundvideorecorder.utils.SharedPreferenceUtility
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory

/**
 * Activity with no layout of its own: it makes sure settings exist, gathers permissions and
 * overlay access, starts RecorderService, then closes.
 */
class DirectBackCamRecorderActivity  : AppCompatActivity() {

    private var settingsModel: SettingsModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Until this flag is set, first-run handling goes through Splash. The return keeps the
        // rest of onCreate from running on an activity that is already finishing.
        if (!SharedPreferenceUtility.getPreference(this, "NOT_STARTING_FOR_FIRST_TIME", false)) {
            startActivity(Intent(this, Splash::class.java))
            finish()
            return
        }

        // While a recording is flagged as running, nothing is set up or started and the activity
        // just closes.
        if (!SharedPreferenceUtility.getPreference(this, "IS_RECORDING", false)) {
            settingsModel = setupVideoSettings()

            getRequiredPermissions()
        } else {
            finish()
        }
    }

    companion object {
        private const val REQUESTED_PERMISSIONS_CODE = 3123

    /** Also run by Splash on the first start. */
    @JvmStatic
    fun setupVideoSettings(): SettingsModel {
        // Settings live in a single row with id 1. When it is missing, a full set of defaults is
        // saved so later lookups by id 1 find a complete row.
        var settingsModel: SettingsModel?
        settingsModel = SettingsModel.findById(SettingsModel::class.java, 1)
        if (settingsModel == null) {
            settingsModel = SettingsModel()
            settingsModel.setShowNotificationOnRecStarts(true)
            settingsModel.setShowNotificationOnRecStops(true)

            settingsModel.setVibrateOnRecStarts(false)
            settingsModel.setVibrateOnRecStops(false)
            settingsModel.setRingsOnRecStarts(false)
            settingsModel.setRingsOnRecStops(false)

            settingsModel.setFlashlightWhileRec(false)
            settingsModel.setStopMicroPhoneWhileRec(false)
            settingsModel.setWhiteBalance(false)
            settingsModel.setNightVision(false)
            settingsModel.setZoomEnabled(false)
            settingsModel.setLimitRecordingTime(false)
            settingsModel.setRecordingScheduled(false)
            settingsModel.setMaxFileSize(false)
            settingsModel.setHideVideos(false)

            settingsModel.setVerifyUser(false)

            settingsModel.setStorageFolderName("Background Video Recorder")
            settingsModel.setStoragePath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).absolutePath)

            settingsModel.setCameraSide("back")
            settingsModel.setFileNameFormat("yyyy-MM-dd_kk-mm-ss")
            settingsModel.setCameraOrientation("auto")
            settingsModel.setVideoQuality(CamcorderProfile.QUALITY_HIGH)
            settingsModel.setRecordingTimeLimit(1)
            settingsModel.setPassword("12345678")
            settingsModel.setZoomInValue(0)
            settingsModel.setRecordingTimeLimit(1)
            settingsModel.setScheduleRecordingTimeDuration(1)
            settingsModel.setMaxFileSizeLimit(9000)
            settingsModel.save()
        } else {
            // An existing row keeps every stored choice except camera side, which this entry point
            // always forces to back.
            settingsModel.setCameraSide("back")
            settingsModel.save()
        }
        return settingsModel
    }
    }

    /**
     * Get the permissions or just starts the service if permissions are granted
     */
    private fun getRequiredPermissions() {
        // Only permissions not yet granted are requested. An empty list means all are held, and
        // the overlay check decides whether recording starts.
        val permissions = ArrayList<String>()
        if (permissionCheck(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.CAMERA)
        if (permissionCheck(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.RECORD_AUDIO)
        if (permissionCheck(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        if (permissionCheck(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.VIBRATE)


        if (permissions.size != 0) {
            requestPermissions(permissions.toTypedArray(), REQUESTED_PERMISSIONS_CODE)
        } else {
            // When overlay access is missing, hasOverlayPermission opens the system settings
            // screen, and recording starts from onActivityResult instead.
            if (hasOverlayPermission())
                startRecording()
        }
    }

    /**
     * Check if user has granted overlay permissions
     *
     * @return true if user has granted overlay permissions, false otherwise
     */
    private fun hasOverlayPermission(): Boolean {

        // Overlay access became a per-app grant in API 23 (M). Below that it is treated as already
        // held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName"))
                startActivityForResult(intent, REQUESTED_PERMISSIONS_CODE)
                return false
            }
        }
        return true
    }

    /**
     * Check for the given permission
     *
     * @param permission permission to check for
     * @return PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED
     */
    private fun permissionCheck(permission: String): Int {
        return ContextCompat.checkSelfPermission(this, permission)
    }

    /**
     * Back from the overlay settings screen: recording starts once access is given, and a refusal
     * ends like a denied permission.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUESTED_PERMISSIONS_CODE) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this))
                startRecording()
            else {
                Toast.makeText(this, R.string.you_have_to_give_all_the_permissions_, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /**
     * Called by the super class to return the results of a permission the we requested
     *
     * @param requestCode  requestCode for the permission
     * @param permissions  array of permissions
     * @param grantResults result of the requested permissions
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUESTED_PERMISSIONS_CODE) {
            var grantedAllPermissions = true
            // A single denial fails the whole set. An empty grantResults array leaves the flag
            // true.
            for (grantResult in grantResults)
                if (grantResult != PackageManager.PERMISSION_GRANTED)
                    grantedAllPermissions = false

            // Overlay access is not part of the runtime request, so it is checked again here, and
            // missing it counts as a denial.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                if (!Settings.canDrawOverlays(this))
                    grantedAllPermissions = false

            if (grantedAllPermissions)
                startRecording()
            else {
                Toast.makeText(this, R.string.you_have_to_give_all_the_permissions_, Toast.LENGTH_SHORT).show()
                finish()
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The service is started here. The steps insures that the service is started and then this activity is killed
     * because there is nothing for it to do.
     */
    private fun startRecording() {
        val manager = SplitInstallManagerFactory.create(this)

        // Starts the main service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            // From API 26 (O) the service must be started as a foreground service, and it has to
            // call startForeground soon after or the system stops it.
            startForegroundService(Intent(this, RecorderService::class.java))
        else
            startService(Intent(this, RecorderService::class.java))


        // Kills the activity
        finish()
    }
}
