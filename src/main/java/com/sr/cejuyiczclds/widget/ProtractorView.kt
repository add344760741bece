/*
 * All angles are in degrees, counter-clockwise from pointing right, in 0..360. onDraw places ticks
 * and arms on a circle of 45% of the smaller side around the centre. onTouchEvent turns the touch
 * point into such an angle and moves the arm chosen at ACTION_DOWN. It then reports the gap
 * through onAngle and redraws.
 */
package com.sr.cejuyiczclds.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * A protractor: a dial in 10° steps and two arms from its centre; a touch moves the nearer arm to
 * the touched direction, and onAngle gets the angle between the arms (0 to 180°).
 */
class ProtractorView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var onAngle: (Float) -> Unit = {}
    /**
     * The arms start pointing right and up, 90° apart.
     */
    private val arms = floatArrayOf(0f, 90f)
    /**
     * Index of the arm picked at ACTION_DOWN. Later moves in the same gesture keep moving it, even
     * if the other arm becomes nearer.
     */
    private var moving = 0
    private val paint = Paint().apply { color = Color.YELLOW; strokeWidth = 3 * resources.displayMetrics.density }

    override fun onDraw(canvas: Canvas) {
        val r = min(width, height) * 0.45f
        val cx = width / 2f
        val cy = height / 2f
        for (a in 0 until 360 step 10) {
            val rad = Math.toRadians(a.toDouble())
            // Ticks at multiples of 90° start further in, so they span 15% of the radius instead
            // of 7%.
            val inner = if (a % 90 == 0) r * 0.85f else r * 0.93f
            // y is subtracted because screen y grows downward, so larger angles turn
            // counter-clockwise as on paper.
            canvas.drawLine(cx + inner * cos(rad).toFloat(), cy - inner * sin(rad).toFloat(),
                cx + r * cos(rad).toFloat(), cy - r * sin(rad).toFloat(), paint)
        }
        for (arm in arms) {
            val rad = Math.toRadians(arm.toDouble())
            canvas.drawLine(cx, cy, cx + r * cos(rad).toFloat(), cy - r * sin(rad).toFloat(), paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // atan2 of the upward and rightward offsets from the centre gives -180..180, and adding
        // 360 then taking % 360 maps that to 0..360. For example, a touch straight below the
        // centre gives -90, then 270.
        val touched = (Math.toDegrees(atan2((height / 2f - event.y).toDouble(), (event.x - width / 2f).toDouble())).toFloat() + 360) % 360
        if (event.action == MotionEvent.ACTION_DOWN) moving = if (gap(arms[0], touched) <= gap(arms[1], touched)) 0 else 1
        arms[moving] = touched
        onAngle(gap(arms[0], arms[1]))
        invalidate()
        return true
    }

    /**
     * Shortest angular distance, from 0 to 180. For example, arms at 350° and 10° differ by 340,
     * which becomes 20.
     */
    private fun gap(a: Float, b: Float) = abs(a - b).let { if (it > 180) 360 - it else it }
}
