package com.example.ehsanullah.backgroundvideorecorder.activities

import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.interfaces.PreferenceKeys

import org.mp4parser.muxer.Movie
import org.mp4parser.muxer.Track
import org.mp4parser.muxer.builder.DefaultMp4Builder
import org.mp4parser.muxer.container.mp4.MovieCreator
import org.mp4parser.muxer.tracks.ClippedTrack

import java.io.File
import java.io.FileOutputStream

/**
 * Plays the video of EXTRA_PATH and saves the part between the chosen start and end into
 * Movies/Trim Video Recorder, then tells the video list to reload.
 */
class VideoTrimmerActivity : AppCompatActivity() {

    private lateinit var source: File
    private lateinit var movie: Movie
    private lateinit var sbStart: SeekBar
    private lateinit var sbEnd: SeekBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_trimmer)
        source = File(intent.getStringExtra("EXTRA_PATH") ?: "")
        movie = try {
            MovieCreator.build(source.absolutePath)
        } catch (e: Exception) {
            Toast.makeText(this, R.string.not_a_readable_mp4_, Toast.LENGTH_LONG).show()
            finish()
            return
        }

        val durationMs = movie.tracks.maxOf { it.duration * 1000 / it.trackMetaData.timescale }.toInt()
        sbStart = findViewById(R.id.sb_trim_start)
        sbEnd = findViewById(R.id.sb_trim_end)
        val tvStart = findViewById<TextView>(R.id.tv_trim_start)
        val tvEnd = findViewById<TextView>(R.id.tv_trim_end)
        for (seekBar in listOf(sbStart, sbEnd)) {
            seekBar.max = durationMs
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    tvStart.text = "Start: %.1f s".format(sbStart.progress / 1000f)
                    tvEnd.text = "End: %.1f s".format(sbEnd.progress / 1000f)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
        sbStart.progress = 0
        sbEnd.progress = durationMs

        val videoView = findViewById<VideoView>(R.id.vv_trim_video)
        videoView.setVideoURI(Uri.fromFile(source))
        videoView.start()

        findViewById<Button>(R.id.btn_trim_save).setOnClickListener { save() }
    }

    private fun save() {
        if (sbEnd.progress <= sbStart.progress) {
            Toast.makeText(this, R.string.end_must_be_after_start_, Toast.LENGTH_SHORT).show()
            return
        }
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Trim Video Recorder")
        folder.mkdirs()
        val output = File(folder, "${source.nameWithoutExtension}_${sbStart.progress}-${sbEnd.progress}.mp4")
        val startMs = sbStart.progress.toLong()
        val endMs = sbEnd.progress.toLong()
        Thread {
            val trimmed = try {
                trim(startMs, endMs, output)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            runOnUiThread {
                if (trimmed) {
                    MediaScannerConnection.scanFile(this, arrayOf(output.absolutePath), null, null)
                    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(PreferenceKeys.REFRESH_GALLERY_ACTION))
                    Toast.makeText(this, "Saved to " + output.absolutePath, Toast.LENGTH_LONG).show()
                    finish()
                } else {
                    Toast.makeText(this, R.string.not_a_readable_mp4_, Toast.LENGTH_LONG).show()
                }
            }
        }.start()
    }

    /**
     * Video can only be cut cleanly at a sync sample, so the start moves back to the last sync
     * sample at or before it; every track is then cut at that time and at the end.
     */
    private fun trim(startMs: Long, endMs: Long, output: File) {
        val startTimes = movie.tracks.associateWith { sampleStartTimes(it) }
        val requestedStart = startMs / 1000.0
        var startSeconds = requestedStart
        for ((track, times) in startTimes) {
            val syncTimes = track.syncSamples?.map { times[(it - 1).toInt()] } ?: continue
            startSeconds = minOf(startSeconds, syncTimes.filter { it <= requestedStart + 1e-9 }.maxOrNull() ?: 0.0)
        }
        val trimmedMovie = Movie()
        for ((track, times) in startTimes) {
            val from = times.count { it < startSeconds - 1e-9 }.toLong()
            val to = times.count { it < endMs / 1000.0 - 1e-9 }.toLong()
            trimmedMovie.addTrack(ClippedTrack(track, from, to))
        }
        FileOutputStream(output).use { DefaultMp4Builder().build(trimmedMovie).writeContainer(it.channel) }
    }

    private fun sampleStartTimes(track: Track): DoubleArray {
        val times = DoubleArray(track.sampleDurations.size)
        var units = 0L
        for (i in times.indices) {
            times[i] = units.toDouble() / track.trackMetaData.timescale
            units += track.sampleDurations[i]
        }
        return times
    }
}
