/*
 * Measures microphone loudness on a background thread. onResume starts a new thread running
 * listen, which records 16-bit mono audio at 8000 Hz, turns each read into a level and posts it to
 * show on the UI thread. onPause clears listener, which ends the loop and releases the recorder.
 * show keeps the lowest, highest and mean level since the screen was created, and updates the
 * labels and the dial.
 */
package com.sr.cejuyiczclds.activity

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.elmemex.base.ads.ADConstants
import com.elmemex.base.ads.AdController
import com.elmemex.base.util.AdVIPUtil
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.widget.SoundDiscView2
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The sound level from the microphone, about ten times a second while the screen is in front, as
 * text and on the dial, with the lowest, average and highest level. Shows the decibel page's ads.
 */
class SoundActivity : AppCompatActivity() {
    /**
     * Volatile so the recording thread sees onPause clear this field or onResume replace it. A
     * thread loops only while it is the one stored here, so an older thread stops at its next
     * check.
     */
    @Volatile
    private var listener: Thread? = null
    private var ads: AdController? = null
    /**
     * These counters survive pause and resume. lowest starts at Int.MAX_VALUE so the first level
     * replaces it.
     */
    private var lowest = Int.MAX_VALUE
    private var highest = 0
    private var total = 0L
    private var count = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sound)
        if (!AdVIPUtil.isVIP()) {
            ads = AdController.Builder(this).setPage(ADConstants.DECIBEL_PAGE).setContainer(findViewById(R.id.fl_banner)).create()
            ads?.show()
        }
    }

    override fun onResume() {
        super.onResume()
        listener = Thread(::listen).also { it.start() }
    }

    override fun onPause() {
        super.onPause()
        listener = null
    }

    /** Reads the microphone until onPause, sending the level of each read: 10·log10 of the mean square sample. */
    @SuppressLint("MissingPermission")
    private fun listen() {
        // getMinBufferSize returns bytes. The same number serves as the recorder's buffer in bytes
        // and as the count of 16-bit samples each read asks for.
        val size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val record = AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size)
        val buffer = ShortArray(size)
        record.startRecording()
        while (listener == Thread.currentThread()) {
            val read = record.read(buffer, 0, size)
            if (read > 0) {
                var sum = 0.0
                // Short times Short is an Int, at most 32768² = 1,073,741,824, which fits; the
                // running sum is a Double.
                for (i in 0 until read) sum += buffer[i] * buffer[i]
                // The level is in dB relative to a sample value of 1, with no calibration step.
                // For example, a mean square of 1,000,000 gives 10·log10(10⁶) = 60. All-zero
                // samples give 0 rather than minus infinity.
                val decibel = if (sum > 0) (10 * log10(sum / read)).roundToInt() else 0
                // Views may only be touched on the UI thread, so show and its counters always run
                // there.
                runOnUiThread { show(decibel) }
            }
            // Reads are spaced about 100 ms apart plus the time read blocks; a cleared listener is
            // noticed only after this sleep.
            Thread.sleep(100)
        }
        // Reached once the loop ends; this frees the microphone.
        record.stop()
        record.release()
    }

    private fun show(decibel: Int) {
        lowest = min(lowest, decibel)
        highest = max(highest, decibel)
        total += decibel
        count++
        findViewById<TextView>(R.id.tv_decibel).text = "$decibel dB"
        findViewById<TextView>(R.id.tv_min).text = "最低 $lowest dB"
        // Integer division truncates; for example, a total of 125 over 2 readings shows 62.
        findViewById<TextView>(R.id.tv_avg).text = "平均 ${total / count} dB"
        findViewById<TextView>(R.id.tv_max).text = "最高 $highest dB"
        findViewById<SoundDiscView2>(R.id.disc).setDegree(decibel)
    }

    override fun onDestroy() {
        super.onDestroy()
        ads?.destroy()
    }

    companion object {
        /**
         * Sample rate in Hz, used for both the buffer size and the recorder.
         */
        private const val RATE = 8000
    }
}
