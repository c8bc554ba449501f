package com.example.ehsanullah.backgroundvideorecorder.models;

import com.orm.SugarRecord;

/**
 * Settings row saved through Sugar ORM. Each field below becomes a table column named after the
 * field, so renaming, retyping or removing a field changes the stored schema. Values saved under
 * the old column name are then no longer read back.
 */
public class SettingsModel extends SugarRecord
{
    /**
     * Unset booleans read as false and unset ints and longs read as 0, so a new row starts with
     * every option off.
     */
    private boolean isShowNotificationOnRecStarts, isShowNotificationOnRecStops;
    private boolean isAudioMuted;
    private boolean isVibrateOnRecStarts, isVibrateOnRecStops;
    private boolean isRingsOnRecStarts, isRingsOnRecStops;
    private boolean isFlashlightWhileRec, isStopMicroPhoneWhileRec;
    private boolean isWhiteBalance;
    private boolean isZoomEnabled;
    private boolean isNightVision;
    private boolean isLimitRecordingTime;
    private boolean isRecordingScheduled;
    /**
     * Read together with isRecordingScheduled. The value is kept even when scheduling is off.
     */
    private int scheduleRecordingTimeDuration;
    /**
     * This flag turns the limit on or off. The size itself is kept separately in maxFileSizeLimit.
     */
    private boolean isMaxFileSize;
    private boolean isHideVideos, isVerifyUser;
    /**
     * Strings start as null until set, so readers must handle null before the first save.
     */
    private String storagePath, cameraSide, fileNameFormat, cameraOrientation;
    private int videoQuality;
    private int zoomInValue;
    /**
     * Applies only while isLimitRecordingTime is true. The stored number is kept when the flag is
     * turned off.
     */
    private int recordingTimeLimit;
    private long maxFileSizeLimit;
    /**
     * Stored as given, with no conversion in this class.
     */
    private String password;
    private String storageFolderName;
    /**
     * A long, so it holds values larger than the int fields above.
     */
    private long wakeUpTimeForTimer;

    public boolean isShowNotificationOnRecStarts()
    {
        return isShowNotificationOnRecStarts;
    }

    public void setShowNotificationOnRecStarts(boolean showNotificationOnRecStarts)
    {
        isShowNotificationOnRecStarts = showNotificationOnRecStarts;
    }

    public boolean isShowNotificationOnRecStops()
    {
        return isShowNotificationOnRecStops;
    }

    public void setShowNotificationOnRecStops(boolean showNotificationOnRecStops)
    {
        isShowNotificationOnRecStops = showNotificationOnRecStops;
    }

    public boolean isAudioMuted()
    {
        return isAudioMuted;
    }

    public void setAudioMuted(boolean audioMuted)
    {
        isAudioMuted = audioMuted;
    }

    public boolean isVibrateOnRecStarts()
    {
        return isVibrateOnRecStarts;
    }

    public void setVibrateOnRecStarts(boolean vibrateOnRecStarts)
    {
        isVibrateOnRecStarts = vibrateOnRecStarts;
    }

    public boolean isVibrateOnRecStops()
    {
        return isVibrateOnRecStops;
    }

    public void setVibrateOnRecStops(boolean vibrateOnRecStops)
    {
        isVibrateOnRecStops = vibrateOnRecStops;
    }

    public boolean isRingsOnRecStarts()
    {
        return isRingsOnRecStarts;
    }

    public void setRingsOnRecStarts(boolean ringsOnRecStarts)
    {
        isRingsOnRecStarts = ringsOnRecStarts;
    }

    public boolean isRingsOnRecStops()
    {
        return isRingsOnRecStops;
    }

    public void setRingsOnRecStops(boolean ringsOnRecStops)
    {
        isRingsOnRecStops = ringsOnRecStops;
    }

    public boolean isFlashlightWhileRec()
    {
        return isFlashlightWhileRec;
    }

    public void setFlashlightWhileRec(boolean flashlightWhileRec)
    {
        isFlashlightWhileRec = flashlightWhileRec;
    }

    public boolean isStopMicroPhoneWhileRec()
    {
        return isStopMicroPhoneWhileRec;
    }

    public void setStopMicroPhoneWhileRec(boolean stopMicroPhoneWhileRec)
    {
        isStopMicroPhoneWhileRec = stopMicroPhoneWhileRec;
    }

    public boolean isWhiteBalance()
    {
        return isWhiteBalance;
    }

    public void setWhiteBalance(boolean whiteBalance)
    {
        isWhiteBalance = whiteBalance;
    }

    public boolean isZoomEnabled()
    {
        return isZoomEnabled;
    }

    public void setZoomEnabled(boolean zoomEnabled)
    {
        isZoomEnabled = zoomEnabled;
    }

    public boolean isNightVision()
    {
        return isNightVision;
    }

    public void setNightVision(boolean nightVision)
    {
        isNightVision = nightVision;
    }

    public boolean isLimitRecordingTime()
    {
        return isLimitRecordingTime;
    }

    public void setLimitRecordingTime(boolean limitRecordingTime)
    {
        isLimitRecordingTime = limitRecordingTime;
    }

    public boolean isRecordingScheduled()
    {
        return isRecordingScheduled;
    }

    public void setRecordingScheduled(boolean recordingScheduled)
    {
        isRecordingScheduled = recordingScheduled;
    }

    public int getScheduleRecordingTimeDuration()
    {
        return scheduleRecordingTimeDuration;
    }

    public void setScheduleRecordingTimeDuration(int scheduleRecordingTimeDuration)
    {
        this.scheduleRecordingTimeDuration = scheduleRecordingTimeDuration;
    }

    public boolean isMaxFileSize()
    {
        return isMaxFileSize;
    }

    public void setMaxFileSize(boolean maxFileSize)
    {
        isMaxFileSize = maxFileSize;
    }

    public boolean isHideVideos()
    {
        return isHideVideos;
    }

    public void setHideVideos(boolean hideVideos)
    {
        isHideVideos = hideVideos;
    }

    public boolean isVerifyUser()
    {
        return isVerifyUser;
    }

    public void setVerifyUser(boolean verifyUser)
    {
        isVerifyUser = verifyUser;
    }

    public String getStoragePath()
    {
        return storagePath;
    }

    public void setStoragePath(String storagePath)
    {
        this.storagePath = storagePath;
    }

    public String getCameraSide()
    {
        return cameraSide;
    }

    public void setCameraSide(String cameraSide)
    {
        this.cameraSide = cameraSide;
    }

    public String getFileNameFormat()
    {
        return fileNameFormat;
    }

    public void setFileNameFormat(String fileNameFormat)
    {
        this.fileNameFormat = fileNameFormat;
    }

    public String getCameraOrientation()
    {
        return cameraOrientation;
    }

    public void setCameraOrientation(String cameraOrientation)
    {
        this.cameraOrientation = cameraOrientation;
    }

    public int getVideoQuality()
    {
        return videoQuality;
    }

    public void setVideoQuality(int videoQuality)
    {
        this.videoQuality = videoQuality;
    }

    public int getZoomInValue()
    {
        return zoomInValue;
    }

    public void setZoomInValue(int zoomInValue)
    {
        this.zoomInValue = zoomInValue;
    }

    public int getRecordingTimeLimit()
    {
        return recordingTimeLimit;
    }

    public void setRecordingTimeLimit(int recordingTimeLimit)
    {
        this.recordingTimeLimit = recordingTimeLimit;
    }

    public long getMaxFileSizeLimit()
    {
        return maxFileSizeLimit;
    }

    public void setMaxFileSizeLimit(long maxFileSizeLimit)
    {
        this.maxFileSizeLimit = maxFileSizeLimit;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getStorageFolderName()
    {
        return storageFolderName;
    }

    public void setStorageFolderName(String storageFolderName)
    {
        this.storageFolderName = storageFolderName;
    }

    public long getWakeUpTimeForTimer()
    {
        return wakeUpTimeForTimer;
    }

    public void setWakeUpTimeForTimer(long wakeUpTimeForTimer)
    {
        this.wakeUpTimeForTimer = wakeUpTimeForTimer;
    }
}
