/*
 * Shows the bundled privacy_policy raw resource as HTML in a WebView, with an up button that
 * closes the screen. onCreate sets the layout before initViews looks up the WebView.
 * loadPrivacyPolicy runs last because it writes into that view.
 */
package com.example.ehsanullah.backgroundvideorecorder.activities

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.backgroundrecord.hiddencamera.videorecording.R

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class PrivacyPolicyActivity : AppCompatActivity() {

    private var wvPrivacyPolicy: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        initViews()
        loadPrivacyPolicy()
    }

    private fun initViews() {
        title = "Privacy Policy"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        wvPrivacyPolicy = findViewById(R.id.wv_privacy_policy)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    private fun loadPrivacyPolicy() {
        val text = StringBuilder()
        val inputstream = BufferedReader(InputStreamReader(resources.openRawResource(R.raw.privacy_policy)))
        var line: String?
        while (true) {
            try {
                // readLine returns null at the end of the stream, which ends the loop. Lines are
                // appended without their line breaks, so the page reaches the WebView as one line
                // of text.
                line = inputstream.readLine() ?: break
                text.append(line)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        try {
            inputstream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // With a null base URL the page loads with about:blank as its origin. The text is given as
        // HTML in UTF-8.
        wvPrivacyPolicy!!.loadDataWithBaseURL(null, text.toString(), "text/html", "UTF-8", null)
    }
}
