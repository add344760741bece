package com.sr.cejuyiczclds.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A ruler down the left edge, one tick a millimetre from the display's dpi, and a mark the user
 * drags; onLength gets the mark's distance from the top edge in millimetres.
 */
class RulerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var onLength: (Float) -> Unit = {}
    private val pxPerMm = resources.displayMetrics.ydpi / 25.4f
    private var markY = 0f
    private val paint = Paint().apply { color = Color.BLACK; textSize = 12 * resources.displayMetrics.density }

    override fun onDraw(canvas: Canvas) {
        var mm = 0
        while (mm * pxPerMm <= height) {
            val y = mm * pxPerMm
            canvas.drawLine(0f, y, pxPerMm * if (mm % 10 == 0) 6 else if (mm % 5 == 0) 4 else 2, y, paint)
            if (mm % 10 == 0) canvas.drawText("${mm / 10}", pxPerMm * 7, y + paint.textSize / 2, paint)
            mm++
        }
        paint.color = Color.RED
        canvas.drawLine(0f, markY, width.toFloat(), markY, paint)
        paint.color = Color.BLACK
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        markY = event.y.coerceIn(0f, height.toFloat())
        onLength(markY / pxPerMm)
        invalidate()
        return true
    }
}
