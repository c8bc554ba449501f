package com.rahimlis.badgedtablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * Small replacement for the badged tab layout library, which no registry here serves: a material
 * TabLayout (setupWithViewPager comes from it) that can put an icon on a tab.
 */
public class BadgedTabLayout extends TabLayout
{
    public BadgedTabLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setIcon(int index, int drawableRes)
    {
        Tab tab = getTabAt(index);
        if (tab != null)
        {
            tab.setIcon(drawableRes);
        }
    }
}
