package com.example.ehsanullah.backgroundvideorecorder.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.ads.NativeAdLoad
import com.example.ehsanullah.backgroundvideorecorder.dialogs.CameraSideDialog
import com.example.ehsanullah.backgroundvideorecorder.models.SettingsModel
import com.example.ehsanullah.backgroundvideorecorder.services.RecorderService
import com.google.android.material.snackbar.Snackbar

import java.sql.Time
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SetTimerActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var btnSelectDate: Button
    private lateinit var btnSelectTime: Button
    private lateinit var btnCameraSide: Button
    private lateinit var btnSave: Button
    private lateinit var btnCancel: Button
    private lateinit var sbDuration: SeekBar
    private lateinit var tvTime: TextView
    private lateinit var tvDate: TextView
    private lateinit var tvDuration: TextView
    private lateinit var tvScheduledRecordingTime: TextView
    private lateinit var llScheduledRecordingTime: LinearLayout

    /**
     * Date and time picks keep separate calendars, each starting at the current moment, so each
     * picker reopens at its last choice.
     */
    private val calendarForDate: Calendar = Calendar.getInstance()
    private val calendarForTime: Calendar = Calendar.getInstance()

    private var selectedDate: String? = null
    private var selectedTime: String? = null

    private lateinit var settingsModel: SettingsModel

    private lateinit var pendingIntent: PendingIntent
    private lateinit var alarmManager: AlarmManager

    private var recordingDuration = 1

    companion object {
        private const val TIMER_PENDING_INTENT_REQUEST_CODE = 879
        private const val REQUESTED_PERMISSIONS_CODE = 232
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_timer)

        setupActionBar()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        initializations()
        setValuesOnViews()
    }

    private fun initializations() {
        llScheduledRecordingTime = findViewById(R.id.ll_scheduled_recording_time)
        tvScheduledRecordingTime = findViewById(R.id.tv_scheduled_recording_time)
        tvTime = findViewById(R.id.tv_time)
        tvDate = findViewById(R.id.tv_date)
        tvDuration = findViewById(R.id.tv_duration)
        btnSelectTime = findViewById(R.id.btn_select_time)
        btnSelectDate = findViewById(R.id.btn_select_date)
        btnCameraSide = findViewById(R.id.btn_camera_side)
        btnSave = findViewById(R.id.btn_save)
        btnCancel = findViewById(R.id.btn_cancel)
        sbDuration = findViewById(R.id.sb_recording_time_limit)

        btnSelectTime.setOnClickListener(this)
        btnSelectDate.setOnClickListener(this)
        btnCameraSide.setOnClickListener(this)
        btnSave.setOnClickListener(this)
        btnCancel.setOnClickListener(this)

        // Settings live in the row with id 1, which every lookup in this activity reads.
        settingsModel = SettingsModel.findById(SettingsModel::class.java, 1L)
    }

    private fun setValuesOnViews() {

        val model = SettingsModel.findById(SettingsModel::class.java, 1L)
        btnCameraSide.text = model.cameraSide

        if (model.isRecordingScheduled) {
            tvScheduledRecordingTime.text = getScheduledRecordingTime(model.wakeUpTimeForTimer)
            llScheduledRecordingTime.visibility = View.VISIBLE
        }

        // Splitting on "-" leaves a trailing space on the date part and a leading space on the
        // time part.
        val currentDateTime = getCurrentDateTime("d MMMM, yyyy - hh:mm a").split("-").toTypedArray()

        tvTime.text = currentDateTime[1]
        tvDate.text = currentDateTime[0]

        sbDuration.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress 0 is treated as 1 minute, so the stored duration is never below 1.
                if (progress > 0){
                    tvDuration.text = "$progress min"
                    recordingDuration = progress
                }else{
                    tvDuration.text = "1 min"
                    recordingDuration = 1
                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })

        NativeAdLoad().loadNative(this, R.layout.ad_unified_dialog)
    }


    private fun setupActionBar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setTitle(R.string.set_timer)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if(menuItem.itemId == android.R.id.home){
            finish()
        }
        return super.onOptionsItemSelected(menuItem)
    }

    var dateSetListener: DatePickerDialog.OnDateSetListener =
        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            calendarForDate[Calendar.YEAR] = year
            calendarForDate[Calendar.MONTH] = monthOfYear
            calendarForDate[Calendar.DAY_OF_MONTH] = dayOfMonth
            tvDate.text = dateFormat.format(calendarForDate.time)
            // Stored as "day:month:year" with the 0-based month straight from the picker, which is
            // the form settingRecordingStartDateAndTime expects.
            selectedDate = "$dayOfMonth:$monthOfYear:$year"
        }

    fun setDateFunc() {

        DatePickerDialog(
            this,
            dateSetListener,
            calendarForDate.get(Calendar.YEAR),
            calendarForDate.get(Calendar.MONTH),
            calendarForDate.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    var timeSetListener: TimePickerDialog.OnTimeSetListener =
        TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
            calendarForTime[Calendar.HOUR_OF_DAY] = hourOfDay
            calendarForTime[Calendar.MINUTE] = minute

            val simpleDateFormat = SimpleDateFormat("h:mm a")
            // Used only so SimpleDateFormat can render the picked hour and minute; the date part
            // is irrelevant here.
            val timeToDisplay = Time(hourOfDay, minute, 0)
            tvTime.text = simpleDateFormat.format(timeToDisplay)

            // Hours 0 to 11 count as AM, so time[2] stays consistent with the 24-hour hour in
            // selectedTime.
            val amOrPm = if (hourOfDay < 12)  {
                "AM"
            } else {
                "PM"
            }

            selectedTime = "$hourOfDay:$minute:$amOrPm"
        }

    fun setTimeFunc() {

        TimePickerDialog(
            this,
            timeSetListener,
            calendarForTime.get(Calendar.HOUR_OF_DAY),
            calendarForTime.get(Calendar.MINUTE),
            false
        ).show()
    }

    @SuppressLint("SimpleDateFormat")
    private val dateFormat = DateFormat.getDateInstance()

    private fun getCurrentDateTime(format: String, locale: Locale = Locale.getDefault()): String {
        return SimpleDateFormat(format, locale).format(Date())
    }

    fun setOnetimeTimer(){

        // Without a picked time this is the current hour and minute in "H:mm:a" form, with the
        // English marker, matching the picker's "hour:minute:AM|PM". Combined with today's date,
        // the seconds are zeroed, so the result is never after now and isValidTime rejects it.
        if (selectedTime == null) {
            selectedTime = getCurrentDateTime("d:M:yyyy-H:mm:a", Locale.US).split("-").toTypedArray()[1]
        }

        if (selectedDate == null) {
            // The "d:M:yyyy" part carries a 1-based month, unlike the picker's 0-based
            // monthOfYear, so it is shifted before use.
            selectedDate = getCurrentDateTime("d:M:yyyy-H:mm:a").split("-").toTypedArray()[0]

            //In calendar Jan is 0, Feb is 1....
            reduceTheIndexOfMonth()
        }

        val picked = settingRecordingStartDateAndTime()

        if(isValidTime(picked)){

            //The alarm time is set and this code will wake up the service after specific time
            alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val myIntent = Intent(this, RecorderService::class.java)

            // From API 26 the alarm must start the service as a foreground service, because a
            // plain background service start is restricted there. The same request code and target
            // are reused in stopTimer so both refer to the same scheduled intent.
            pendingIntent = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PendingIntent.getForegroundService(
                    this,
                    TIMER_PENDING_INTENT_REQUEST_CODE,
                    myIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT
                )
            } else {
                PendingIntent.getService(
                    this,
                    TIMER_PENDING_INTENT_REQUEST_CODE,
                    myIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT
                )
            }

            // RTC_WAKEUP uses wall-clock milliseconds and wakes the device. set() does not promise
            // exact delivery.
            alarmManager.set(AlarmManager.RTC_WAKEUP, picked.timeInMillis, pendingIntent)

            // Persisting the flag is what makes btn_save refuse a second schedule until this one
            // is cancelled.
            updateSqlite(picked.timeInMillis)

            showScheduledRecordingToast(picked.timeInMillis)
        }else{
            Snackbar.make(btnSave, R.string.this_time_has_passed_already_, Snackbar.LENGTH_SHORT).show()
        }

    }



    private fun showScheduledRecordingToast(time: Long) {
        Toast.makeText(this, """
     ${getString(R.string.recording_scheduled_at_)}
     ${getScheduledRecordingTime(time)}
     """.trimIndent(), Toast.LENGTH_LONG).show()

        tvScheduledRecordingTime.text = getScheduledRecordingTime(time)
        llScheduledRecordingTime.visibility = View.VISIBLE
    }

    // Function to get time(such as 12:30 PM)
    private fun getScheduledRecordingTime(time: Long): String{

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time

        // Builds a 12-hour label such as "01:05 PM,  " followed by the date. Calendar.HOUR is 0 at
        // midnight and noon, so it is shown as 12, which turns 00:30 into "12:30 AM".
        val dateToDisplay: String = when(calendar.get(Calendar.AM_PM)){
            Calendar.AM -> {

                if (calendar.get(Calendar.HOUR) == 0) {
                    String.format(
                        "%02d:%02d",
                        12,
                        calendar.get(Calendar.MINUTE)
                    ) + " AM,  " + dateFormat.format(calendar.time)
                } else {
                    String.format(
                        "%02d:%02d",
                        calendar.get(Calendar.HOUR),
                        calendar.get(Calendar.MINUTE)
                    ) + " AM,  " + dateFormat.format(calendar.time)
                }
            }

            else -> {
                if (calendar.get(Calendar.HOUR) == 0) {
                    String.format(
                        "%02d:%02d",
                        12,
                        calendar.get(Calendar.MINUTE)
                    ) + " PM,  " + dateFormat.format(calendar.time)
                } else {
                    String.format(
                        "%02d:%02d",
                        calendar.get(Calendar.HOUR),
                        calendar.get(Calendar.MINUTE)
                    ) + " PM,  " + dateFormat.format(calendar.time)
                }
            }
        }

        return dateToDisplay
    }

    fun isValidTime(timeForRecord: Calendar): Boolean {

        val currentTime = Calendar.getInstance()

        // The recording time has to lie in the future
        return currentTime.before(timeForRecord)
    }

    private fun updateSqlite(time: Long) {

        val model = SettingsModel.findById(SettingsModel::class.java, 1L)

        model.isRecordingScheduled = true
        model.wakeUpTimeForTimer = time
        model.scheduleRecordingTimeDuration = recordingDuration
        model.save()
    }

    private fun settingRecordingStartDateAndTime(): Calendar{

        //Setting Timer according to time & date
        val picked = Calendar.getInstance()

        //Setting date
        val date = selectedDate!!.split(":").toTypedArray()
        picked[Calendar.YEAR] = date[2].toInt()
        picked[Calendar.MONTH] = date[1].toInt()
        picked[Calendar.DAY_OF_MONTH] = date[0].toInt()

        //Setting time
        val time = selectedTime!!.split(":").toTypedArray()
        picked[Calendar.HOUR_OF_DAY] = time[0].toInt()
        picked[Calendar.MINUTE] = time[1].toInt()
        picked[Calendar.SECOND] = 0
        picked[Calendar.MILLISECOND] = 0

        // HOUR and AM_PM are set after HOUR_OF_DAY, so Calendar resolves the hour from these two.
        // They agree only while time[2] matches the 24-hour value. For example "15:5:PM" gives
        // HOUR 3 and PM, which is 15:05, and "12:0:PM" gives HOUR 0 and PM, which is noon.
        if (time[0].toInt() > 12) {
            picked[Calendar.HOUR] = time[0].toInt() - 12
        } else if (time[0].toInt() == 12) {
            picked[Calendar.HOUR] = 0
        } else {
            picked[Calendar.HOUR] = time[0].toInt()
        }

        if (time[2].equals("AM", ignoreCase = true)) {
            picked[Calendar.AM_PM] = Calendar.AM
        } else {
            picked[Calendar.AM_PM] = Calendar.PM
        }

        return picked
    }

    // Converts the month of the selected date from 1-based to the calendar's 0-based index
    private fun reduceTheIndexOfMonth(){
        val date = selectedDate!!.split(":").toTypedArray()
        date[1] = (date[1].toInt() - 1).toString()

        // Rebuilding leaves a trailing colon, for example "7:2:Y:". Splitting it later yields an
        // extra empty element, and only indices 0 to 2 are read.
        selectedDate = ""
        for (i in date) {
            selectedDate += "$i:"
        }
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.btn_camera_side ->{
                val cameraFacingDialog = CameraSideDialog(this)
                cameraFacingDialog.show()
                // The label is reread from the stored settings row on dismiss rather than taken
                // from the dialog.
                cameraFacingDialog.setOnDismissListener { btnCameraSide.text = SettingsModel.findById(SettingsModel::class.java, 1L).cameraSide }
            }
            R.id.btn_save -> {
                val model = SettingsModel.findById(SettingsModel::class.java, 1L)
                // Only one recording can be scheduled at a time. While one exists, save just shows
                // its time again.
                if (!model.isRecordingScheduled) {

                    getRequiredPermissions()

                } else {
                    showScheduledRecordingToast(model.wakeUpTimeForTimer)
                }
            }
            R.id.btn_select_date -> setDateFunc()
            R.id.btn_select_time -> setTimeFunc()
            R.id.btn_cancel -> {
                val model = SettingsModel.findById(SettingsModel::class.java, 1L)
                if (model.isRecordingScheduled){
                    stopTimer()
                }
            }

        }
    }


    private fun getRequiredPermissions() {
        val permissionsList: MutableList<String> = ArrayList()
        if (permissionCheck(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.CAMERA)
        }
        if (permissionCheck(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.RECORD_AUDIO)
        }
        if (permissionCheck(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (permissionCheck(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.VIBRATE)
        }

        if (permissionsList.size != 0) {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                requestPermissions(permissionsList.toTypedArray(), REQUESTED_PERMISSIONS_CODE)
            }else{
                // Below API 23 there are no runtime permission requests, so scheduling proceeds
                // directly.
                setOnetimeTimer()
            }
        }else{

            // When the overlay settings screen is opened, nothing is scheduled in this call. Save
            // has to be pressed again afterwards.
            if (hasOverlayPermission()) {
                setOnetimeTimer()
            }
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if(requestCode == REQUESTED_PERMISSIONS_CODE){
            // Any denied permission, or a missing overlay permission on API 23 and above, blocks
            // scheduling. The overlay permission is only checked here, not requested.
            var permissionDenied = false

            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionDenied = true
                }
            }

            // If user have to give the permission to draw over other apps
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (!Settings.canDrawOverlays(this)){
                    permissionDenied = true
                }
            }

            // If any permission in this array is not granted
            if (!permissionDenied) {
                setOnetimeTimer()
            } else {
                Toast.makeText(this, getString(R.string.you_have_to_give_all_the_permissions_), Toast.LENGTH_SHORT).show()

            }
            // Results for this request code are consumed here and never passed to super.
            return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun hasOverlayPermission(): Boolean {
        //The overlay permission is only required for api 23 and above
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (!Settings.canDrawOverlays(this)){
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName"))
                startActivityForResult(intent, REQUESTED_PERMISSIONS_CODE)
                return false
            }
            return true
        }
        return true
    }

    private fun permissionCheck(permission: String): Int{
        return ContextCompat.checkSelfPermission(this, permission)
    }

    /*Stop the timer*/
    private fun stopTimer() {
        Toast.makeText(this, R.string.recording_canceled_, Toast.LENGTH_SHORT).show()
        llScheduledRecordingTime.visibility = View.GONE
        alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val myIntent = Intent(this, RecorderService::class.java)

        pendingIntent = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            PendingIntent.getForegroundService(
                this,
                TIMER_PENDING_INTENT_REQUEST_CODE,
                myIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        }else{
            PendingIntent.getService(
                this,
                TIMER_PENDING_INTENT_REQUEST_CODE,
                myIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        }

        // Removes the pending alarm and then invalidates the intent itself.
        alarmManager.cancel(pendingIntent)
        pendingIntent.cancel()

        // Clearing the flag allows save to schedule again. wakeUpTimeForTimer keeps its old value.
        val model = SettingsModel.findById(SettingsModel::class.java, 1L)
        model.isRecordingScheduled = false
        model.save()
    }

}
