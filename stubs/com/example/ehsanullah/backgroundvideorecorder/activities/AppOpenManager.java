package com.example.ehsanullah.backgroundvideorecorder.activities;

import android.app.Application;

/**
 * Stand-in for the app-open ad manager: the ads SDK is not served here, so it shows no ad.
 */
public class AppOpenManager
{
    public AppOpenManager(Application application)
    {
    }
}
