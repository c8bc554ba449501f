/*
 * Stops the recording service when the broadcast arrives and stores false under the IS_RECORDING
 * preference, so code that reads that key sees recording as ended.
 */
package com.example.ehsanullah.backgroundvideorecorder.broadcast_receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.example.ehsanullah.backgroundvideorecorder.services.RecorderService
import com.example.ehsanullah.backgroundvideorecorder.utils.ApplicationData
import com.example.ehsanullah.backgroundvideorecorder.utils.SharedPreferenceUtility

class StopServiceBroadcast : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val stopService = Intent(context, RecorderService::class.java)
        stopService.addCategory(ApplicationData.getInstance().serviceCategory)
        context.stopService(stopService)
        // Written even when no service was running; stopService then simply returns false.
        SharedPreferenceUtility.setPreference(context, "IS_RECORDING", false)
    }
}
