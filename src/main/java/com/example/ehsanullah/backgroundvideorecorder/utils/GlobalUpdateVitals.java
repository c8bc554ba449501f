package com.example.ehsanullah.backgroundvideorecorder.utils;

import android.content.Context;

import com.example.ehsanullah.backgroundvideorecorder.activities.AppOpenManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.orm.SugarApp;

/**
 * Application class. The static fields live for the whole process and are shared by every reader.
 */
public class GlobalUpdateVitals extends SugarApp
{
    private static String bpSystolic;
    private static boolean vitalsSaved;

    public String getBpSystolic()
    {
        return bpSystolic;
    }

    public void setBpSystolic(String bpSystolic)
    {
        GlobalUpdateVitals.bpSystolic = bpSystolic;
    }

    public boolean isVitalsSaved()
    {
        return vitalsSaved;
    }

    public void setVitalsSaved(boolean vitalsSaved)
    {
        GlobalUpdateVitals.vitalsSaved = vitalsSaved;
    }

    private static GlobalUpdateVitals instance;

    /**
     * Returns null before onCreate runs. The return type is Context, so callers needing this class
     * use getInstanceOfApplication.
     */
    public static Context getInstance()
    {
        return instance;
    }

    public static void setInstance(GlobalUpdateVitals instance)
    {
        GlobalUpdateVitals.instance = instance;
    }

    public static GlobalUpdateVitals getInstanceOfApplication()
    {
        return instance;
    }

    private static AppOpenManager appOpenManager;

    @Override
    public void onCreate()
    {
        // Sugar ORM needs its own setup before any record is used.
        super.onCreate();
        // Must come before anything that reads the instance, such as the SharedPreferenceUtility
        // constructor.
        setInstance(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() { @Override public void onInitializationComplete(InitializationStatus initializationStatus) {} });
        appOpenManager = new AppOpenManager(this);
        // Reset on each process start, so fetchFirstRun reports true once per launch.
        sFirstRun = true;
    }

    private static boolean sFirstRun;

    /**
     * The first call after onCreate returns true. Every later call returns false because the flag
     * is cleared.
     */
    public static boolean fetchFirstRun()
    {
        boolean firstRun = sFirstRun;
        sFirstRun = false;
        return firstRun;
    }
}
