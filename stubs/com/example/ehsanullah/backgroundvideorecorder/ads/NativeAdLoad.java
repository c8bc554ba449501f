package com.example.ehsanullah.backgroundvideorecorder.ads;

import android.app.Activity;

/**
 * Stand-in for the native ad loader: the ads SDK is not served here, so no ad is loaded or shown.
 */
public class NativeAdLoad
{
    public void loadNative(Activity activity, int layoutRes)
    {
    }
}
