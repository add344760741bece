/*
 * Loops a video player over a time window. setPlayTimeRange stores the bounds, start schedules the
 * first check after 500 ms, and stop clears every pending callback on the shared handler, which
 * ends the loop.
 */
package com.valrobex.lupingds.service

import android.os.Handler

import xyz.doikki.videoplayer.player.BaseVideoView as VideoView

class VideoViewTimeController(val player: VideoView<*>) {

    var startTime = 0L
    var endTime = 0L

    var handler: Handler = Handler()

    fun setPlayTimeRange(start: Long, end: Long) {
        this.startTime = start
        this.endTime = end

    }

    fun start() {
        handler.postDelayed({
            check()
        }, 500)
    }

    /**
     * Keeps playback inside [startTime, endTime] and re-schedules itself every 16 ms.
     */
    fun check() {
        // A zero or inverted end falls back to the full duration. For example, start 3000 with end
        // 1000 plays from 3000 to the end of the clip.
        if (endTime == 0L || endTime < startTime) {
            endTime = player.getDuration()
        }
        if (player.currentPosition > endTime) player.seekTo(startTime)
        else if (player.currentPosition < startTime) player.seekTo(startTime)
        handler.postDelayed({
            check()
        }, 16)
    }

    fun stop() {
        handler.removeCallbacksAndMessages(null)
    }
}
