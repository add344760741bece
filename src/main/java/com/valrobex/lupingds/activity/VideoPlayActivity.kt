/*
 * Plays one recorded video and cuts out a clip chosen by scrolling a frame strip. onCreate reads
 * the path and orientation extras, starts playback under a VideoViewTimeController and builds the
 * strip. Every scroll runs pick, which turns the strip's scroll offset into start and end times in
 * ms and limits playback to them. save runs ffmpeg with those times on a background thread. On
 * success it finishes the screen; on error it deletes the output file and enables the button
 * again.
 */
package com.valrobex.lupingds.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valrobex.lupingds.R
import com.valrobex.lupingds.service.VideoViewTimeController
import com.valrobex.lupingds.utils.FileUtils
import com.valrobex.lupingds.utils.TimeUtils
import com.valrobex.lupingds.utils.VideoUtils
import com.valrobex.lupingds.widget.getScollXDistance
import io.microshow.rxffmpeg.RxFFmpegInvoke
import xyz.doikki.videoplayer.player.VideoView
import java.io.File
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * Plays a recording (in landscape when the extra orientation is 1) and trims it. Below the player
 * a strip shows FRAMES frames of the whole video across its width, with as many blank places
 * before and after; the part of the video that the strip's scroll position leaves in view is the
 * clip. Playback keeps to the clip, and save cuts it with ffmpeg into a new mp4 in the movies
 * folder.
 */
class VideoPlayActivity : AppCompatActivity() {
    private lateinit var videoView: VideoView
    private lateinit var frames: RecyclerView
    private lateinit var tvRange: TextView
    private lateinit var btnSave: Button
    private lateinit var timeController: VideoViewTimeController
    private lateinit var path: String
    /**
     * Length in ms, taken from the first element of getLocalVideoDuration; a value of 0 makes
     * every clip empty.
     */
    private var duration = 0L
    /**
     * Width of one strip cell in px. It is at least 1, so pick's division by FRAMES × frameWidth
     * never divides by zero.
     */
    private var frameWidth = 1
    /**
     * Clip bounds in ms, kept as 0 ≤ start ≤ end ≤ duration and set only by pick; both are 0 until
     * pick first runs.
     */
    private var start = 0L
    private var end = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An extra of 1 requests landscape before the layout is set; any other value leaves
        // orientation to the system.
        if (intent.getIntExtra("orientation", 0) == 1) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        setContentView(R.layout.activity_video_play)
        // The path extra is required; without it !! throws and the screen fails to open.
        path = intent.getStringExtra("videoPath")!!
        duration = VideoUtils.getLocalVideoDuration(path)[0]
        videoView = findViewById(R.id.video_view)
        tvRange = findViewById(R.id.tv_range)
        btnSave = findViewById(R.id.btn_save)
        frames = findViewById(R.id.rv_frames)

        videoView.setUrl(path)
        videoView.setOnClickListener { if (videoView.isPlaying) videoView.pause() else videoView.resume() }
        videoView.start()
        timeController = VideoViewTimeController(videoView)
        timeController.start()

        // The ten frames span one screen width; for example, 1080 px gives 108 px cells.
        frameWidth = max(1, resources.displayMetrics.widthPixels / FRAMES)
        // The whole video in view at first.
        frames.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            .apply { scrollToPositionWithOffset(FRAMES, 0) }
        frames.adapter = FrameAdapter()
        // Every scroll, including programmatic ones, recomputes the clip.
        frames.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = pick()
        })
        btnSave.setOnClickListener { save() }
    }

    /** Takes the clip from the strip's scroll position. */
    private fun pick() {
        // The left edge of the strip's view, in px from the video's first frame.
        val x = frames.getScollXDistance().third - FRAMES * frameWidth
        // Measured from the first frame, the FRAMES frames span FRAMES × frameWidth px, so each px
        // stands for duration divided by that many ms. For example, a 60 000 ms video with 108 px
        // cells gives 60000 / 1080 ≈ 55.6 ms per px.
        val msPerPx = duration.toDouble() / (FRAMES * frameWidth)
        // A negative x, with blank cells in view, clamps start to 0. With the numbers above, x =
        // 540 gives 30 000 ms.
        start = min(duration, (max(0, x) * msPerPx).toLong())
        // The end is the strip's right edge, x plus its width, clamped to the video length and
        // never before start. For example, x = 540 on a 1080 px strip gives 1620 px, or 90 000 ms,
        // clamped to 60 000.
        end = max(start, min(duration, ((x + frames.width) * msPerPx).toLong()))
        // Playback is held to the new range each time the clip changes.
        timeController.setPlayTimeRange(start, end)
        tvRange.text = getString(R.string.clip_range, TimeUtils.formatTimeIntervalMinSecMills(start),
            TimeUtils.formatTimeIntervalMinSecMills(end))
    }

    private fun save() {
        // end equals start when duration is 0, when the strip has scrolled past the last frame, or
        // when pick has never run.
        if (end <= start) {
            Toast.makeText(this, R.string.clip_empty, Toast.LENGTH_SHORT).show()
            return
        }
        val out = File(FileUtils.getMoviesDir(this), FileUtils.getDateName("") + ".mp4")
        // -ss placed before -i seeks the input to start, -t limits the output to the clip's
        // length, and -y overwrites a file of the same name.
        val command = arrayOf("ffmpeg", "-y", "-ss", seconds(start), "-t", seconds(end - start), "-i", path, out.absolutePath)
        // The button stays disabled until ffmpeg reports back, so a second tap cannot start
        // another run.
        btnSave.isEnabled = false
        btnSave.setText(R.string.clip_saving)
        // The command runs on a new thread, and both callbacks move back to the UI thread before
        // touching views.
        Thread {
            RxFFmpegInvoke.getInstance().runCommand(command, object : RxFFmpegInvoke.IFFmpegListener {
                override fun onFinish() = runOnUiThread {
                    Toast.makeText(this@VideoPlayActivity, getString(R.string.clip_saved, out.name), Toast.LENGTH_SHORT).show()
                    // A successful save closes the screen.
                    finish()
                }

                override fun onError(message: String) = runOnUiThread {
                    // An error removes whatever output was written and restores the button so the
                    // user can try again.
                    out.delete()
                    Toast.makeText(this@VideoPlayActivity, R.string.clip_failed, Toast.LENGTH_SHORT).show()
                    btnSave.isEnabled = true
                    btnSave.setText(R.string.clip_save)
                }
            })
        }.start()
    }

    /**
     * Converts ms to seconds with three decimals. Locale.US keeps a dot as the decimal separator
     * whatever the device language, since ffmpeg expects a dot; for example, 30000 gives 30.000.
     */
    private fun seconds(ms: Long) = String.format(Locale.US, "%.3f", ms / 1000.0)

    override fun onPause() {
        super.onPause()
        // Playback is paused when the screen leaves and is not restarted on return.
        videoView.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The controller is stopped before the player it drives is released.
        timeController.stop()
        videoView.release()
    }

    /** FRAMES blank places, the video's FRAMES frames, FRAMES blank places; all equally wide. */
    private inner class FrameAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Blank cells before and after the frames let the view hold less than a screen of frames,
         * so a clip can start at 0 or run to the very end.
         */
        override fun getItemCount() = 3 * FRAMES

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context)
            // Every cell is frameWidth wide, which pick's px-to-ms conversion depends on.
            image.layoutParams = ViewGroup.LayoutParams(frameWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val image = holder.itemView as ImageView
            // With FRAMES at 10, positions 10..19 map to frames 0..9 and all other positions are
            // blank.
            val frame = position - FRAMES
            if (frame in 0 until FRAMES) {
                image.setBackgroundResource(R.color.frame_strip)
                // frameOf takes microseconds: frame i is taken at i × duration / FRAMES ms, times
                // 1000. For example, frame 3 of a 60 000 ms video is taken at 18 000 000 µs.
                Glide.with(image).load(path)
                    .apply(RequestOptions.frameOf(frame * duration / FRAMES * 1000)).into(image)
            } else {
                // A recycled cell may still show an earlier frame, so blank cells clear both the
                // image load and the background.
                Glide.with(image).clear(image)
                image.background = null
            }
        }
    }

    companion object {
        /**
         * The number of frames in the strip, and also the number of blank cells on each side.
         */
        const val FRAMES = 10
    }
}
