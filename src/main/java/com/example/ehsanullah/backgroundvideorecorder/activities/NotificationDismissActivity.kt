/*
 * Builds a PendingIntent that opens this activity, which has no layout. The activity cancels the
 * notification whose id the intent carries, then closes at once.
 */
package com.example.ehsanullah.backgroundvideorecorder.activities

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle

class NotificationDismissActivity: Activity() {
    companion object {
        const val NOTIFICATION_ID = "NOTIFICATION_ID"
        
        @JvmStatic
        fun getDismissIntent(notificationId: Int, context: Context?): PendingIntent {
            val intent = Intent(context, NotificationDismissActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra(NOTIFICATION_ID, notificationId)
            // Request code 0 with FLAG_CANCEL_CURRENT means each new call cancels the pending
            // intent made before it, so only the newest one stays valid.
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // An intent without the extra gives -1, and that value is passed to cancel as the id.
        manager.cancel(intent.getIntExtra(NOTIFICATION_ID, -1))
        finish()
    }
}
