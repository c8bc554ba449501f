package com.example.ehsanullah.backgroundvideorecorder.utils;

/**
 * Per-process holder. Its state resets whenever the process restarts.
 */
public class ApplicationData
{
    private static ApplicationData applicationData;

    /**
     * Static and public, so every caller shares and can change one counter. It starts at 0 in each
     * process.
     */
    public static int CLICKS_COUNT = 0;
    private boolean appIsRunning;
    /**
     * Defaults to "recording_service" until set.
     */
    private String serviceCategory = "recording_service";

    /**
     * Created on the first call. Later calls return that same object.
     */
    public static ApplicationData getInstance()
    {
        if (applicationData == null)
        {
            applicationData = new ApplicationData();
        }

        return applicationData;
    }

    public String getServiceCategory()
    {
        return serviceCategory;
    }

    public void setServiceCategory(String serviceCategory)
    {
        this.serviceCategory = serviceCategory;
    }
}
