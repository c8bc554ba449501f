/*
 * Shows a two-tab screen whose pages come from SuperPageAdapter inside a ViewPager, with a
 * BadgedTabLayout tied to that pager, and starts loading a native ad laid out with
 * ad_unified_dialog. attachBaseContext installs SplitCompat so this activity can reach code and
 * resources from installed feature modules.
 */
package com.example.ehsanullah.backgroundvideorecorder.activities

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.adapters.SuperPageAdapter
import com.example.ehsanullah.backgroundvideorecorder.ads.NativeAdLoad
import com.google.android.play.core.splitcompat.SplitCompat
import com.rahimlis.badgedtablayout.BadgedTabLayout

class Gallery : AppCompatActivity() {
    private var mSectionPageAdapter: SuperPageAdapter? = null

    private var mTabLayout: BadgedTabLayout? = null

    /**
     * The [ViewPager] that will host the section contents.
     */
    private var mViewPager: ViewPager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mViewPager = findViewById<ViewPager>(R.id.viewPager)!!

        // Set up the ViewPager with the sections adapter.
        mSectionPageAdapter = SuperPageAdapter(supportFragmentManager)
        mViewPager!!.adapter = mSectionPageAdapter

        mTabLayout = findViewById<BadgedTabLayout>(R.id.tabs)!!

        // setupWithViewPager builds the tabs from the pager's adapter, so the adapter must be set
        // first; the two setIcon calls after it expect tabs at indices 0 and 1 to exist.
        mTabLayout!!.setupWithViewPager(mViewPager)

        mTabLayout!!.setIcon(0, R.drawable.videoall)
        mTabLayout!!.setIcon(1, R.drawable.trimses)

        val unifiedAdLoader = NativeAdLoad()
        unifiedAdLoader.loadNative(this,  R.layout.ad_unified_dialog);

    }


    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)

        SplitCompat.install(this)
    }


}
