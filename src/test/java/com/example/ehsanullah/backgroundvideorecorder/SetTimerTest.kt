/*
 * Covers SetTimerActivity, which stores a scheduled recording and sets an RTC_WAKEUP alarm whose
 * PendingIntent starts RecorderService. pickTomorrow sets the date and time through the real
 * picker dialogs and returns the matching Calendar, which the assertions compare against the alarm
 * and the stored settings. The first test also fires the alarm's intent and checks that recording
 * uses the chosen camera and minutes, then clears the schedule. The others cover a date with no
 * time, in a shifted zone and a non-English locale, and the saves that are refused, repeated or
 * cancelled.
 */
package com.example.ehsanullah.backgroundvideorecorder

import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.media.MediaRecorder
import android.view.View
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.activities.SetTimerActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class SetTimerTest {

    /**
     * A getter, so each use reads the current AlarmManager shadow rather than one captured before
     * setUp.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Before
    fun setUp() = setUpDevice()

    private fun open(): SetTimerActivity = Robolectric.buildActivity(SetTimerActivity::class.java).setup().get()

    private fun click(activity: SetTimerActivity, id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        // Idling after each click runs anything the click posted, such as a dialog or snackbar.
        ShadowLooper.idleMainLooper()
    }

    /** Tomorrow at 10:30, picked in the date and time dialogs. */
    private fun pickTomorrow(activity: SetTimerActivity): Calendar {
        val time = Calendar.getInstance()
        time.add(Calendar.DAY_OF_MONTH, 1)
        time.set(Calendar.HOUR_OF_DAY, 10)
        time.set(Calendar.MINUTE, 30)
        // Seconds and milliseconds are zeroed so the expected time can equal the alarm's trigger
        // time exactly.
        time.set(Calendar.SECOND, 0)
        time.set(Calendar.MILLISECOND, 0)
        click(activity, R.id.btn_select_date)
        val datePicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        datePicker.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH))
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        click(activity, R.id.btn_select_time)
        val timePicker = ShadowDialog.getLatestDialog() as TimePickerDialog
        // 10 and 30 match the hour and minute already set on the returned Calendar.
        timePicker.updateTime(10, 30)
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return time
    }

    @Test
    fun scheduleThenTheAlarmRecordsForTheChosenMinutes() {
        val activity = open()
        val time = pickTomorrow(activity)
        // The seek bar value is the recording length in minutes; 5 becomes a 300000 ms maximum
        // duration below.
        activity.findViewById<SeekBar>(R.id.sb_recording_time_limit)!!.progress = 5
        click(activity, R.id.btn_camera_side)
        ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.rb_front).performClick()
        ShadowLooper.idleMainLooper()
        // After choosing in the dialog, the camera side button shows the chosen value as its text.
        assertEquals("front", activity.findViewById<TextView>(R.id.btn_camera_side)!!.text.toString())
        click(activity, R.id.btn_save)

        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(time.timeInMillis, alarm.triggerAtTime)
        assertTrue(settings().isRecordingScheduled)
        assertEquals(time.timeInMillis, settings().wakeUpTimeForTimer)
        assertEquals(5, settings().scheduleRecordingTimeDuration)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_scheduled_recording_time)!!.visibility)
        // The shown time uses the test's default locale, hence the "10:30 AM" marker.
        assertTrue(activity.findViewById<TextView>(R.id.tv_scheduled_recording_time)!!.text.contains("10:30 AM"))

        // The alarm goes off: the service records from the front camera for five minutes, then stops.
        val serviceIntent = shadowOf(alarm.operation).savedIntent
        assertEquals(RecorderService::class.java.name, serviceIntent.component!!.className)
        val controller = startService(serviceIntent)
        val recorder = recorderOf(controller.get())!!
        assertEquals(1280, recorder.videoWidth)
        // 5 minutes × 60 × 1000 = 300000 ms.
        assertEquals(5 * 60 * 1000, recorder.maxDuration)
        recorder.infoListener.onInfo(mediaRecorderOf(controller.get()), MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
        // The schedule flag is cleared once the scheduled recording's service is destroyed.
        assertFalse(settings().isRecordingScheduled)
    }

    @Test
    fun aDateWithoutATimeIsTakenAtThisMorningHourInAnyLanguage() {
        val locale = Locale.getDefault()
        // Locale and time zone are JVM-wide, so they are saved here and restored in finally to
        // keep them from leaking into later tests.
        val zone = TimeZone.getDefault()
        try {
            // A zone where it is now 8 in the morning, and a language whose marker is not "AM".
            val offset = (8 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)))
            val activity = open()
            val tomorrow = Calendar.getInstance()
            tomorrow.add(Calendar.DAY_OF_MONTH, 1)
            click(activity, R.id.btn_select_date)
            val datePicker = ShadowDialog.getLatestDialog() as DatePickerDialog
            datePicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH))
            datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
            // The locale changes after the date is chosen but before saving, so the save runs
            // under a locale whose morning marker is not "AM".
            Locale.setDefault(Locale.CHINA)
            click(activity, R.id.btn_save)

            val alarm = Calendar.getInstance()
            alarm.timeInMillis = alarms.nextScheduledAlarm!!.triggerAtTime
            assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), alarm.get(Calendar.DAY_OF_MONTH))
            // With no time picked, the alarm keeps the current morning hour on the chosen day.
            assertEquals(Calendar.AM, alarm.get(Calendar.AM_PM))
        } finally {
            Locale.setDefault(locale)
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun pastTimeSecondSaveAndCancel() {
        // Nothing picked means now, which has passed: no alarm.
        val activity = open()
        click(activity, R.id.btn_save)
        assertNull(alarms.nextScheduledAlarm)
        assertFalse(settings().isRecordingScheduled)
        val snackbarText = activity.window.decorView.rootView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        // The refusal is shown as a snackbar, found by the Material library's text id in the
        // window's view tree.
        assertEquals(app.getString(R.string.this_time_has_passed_already_), snackbarText.text.toString())

        pickTomorrow(activity)
        click(activity, R.id.btn_save)
        assertEquals(1, alarms.scheduledAlarms.size)
        // A second save while scheduled only shows the time again.
        click(activity, R.id.btn_save)
        assertEquals(1, alarms.scheduledAlarms.size)
        // The repeated save reports the already scheduled time in a toast instead of adding an
        // alarm.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("10:30 AM"))

        click(activity, R.id.btn_cancel)
        // Cancel removes the alarm, clears the stored flag and hides the scheduled-time row.
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertFalse(settings().isRecordingScheduled)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_scheduled_recording_time)!!.visibility)
    }
}
