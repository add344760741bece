/*
 * A custom view that draws a needle bitmap turned by an angle taken from a decibel value. The
 * first onDraw decodes and shrinks the needle drawable, then sets a translation for it, so it runs
 * only once the view has a size. Each later draw rotates the canvas about a point near the
 * needle's lower end and paints the shrunk bitmap. setDegree changes the shared angle and asks for
 * a redraw.
 */
package com.sr.cejuyiczclds.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.sr.cejuyiczclds.R

class SoundDiscView2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, style: Int = 0
) : View(context, attrs, style) {

    private lateinit var paint: Paint
    private val needleMatrix: Matrix
    private var needle: Bitmap? =
        null // 指针真实大小
    private val needlematrixBig: Matrix
    private var scaleneedle: Bitmap? = null // 指针要缩小之后的bitmap
    private var i: Int = 0
    private var needleBitmap: Bitmap? = null

    private var degree = 0f

    /**
     * Linear map: 0 gives -90, 50 gives 0 and 100 gives 90 degrees, so 0 to 100 spans a half turn.
     */
    fun setDegree(decibel: Int){
        degree= (decibel*1.8-90).toFloat()
        invalidate()
    }

    init {
        init()
        needleMatrix = Matrix()
        this.needlematrixBig = Matrix()
    }

    private fun init() {
        paint = Paint()
        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.CENTER
        paint.color = Color.WHITE
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The bitmap and matrices are built once and reused on every later draw.
        if (needle == null) {
            scaleNeedle()
        }
        // Save and restore keep the rotation from affecting anything drawn afterwards.
        canvas.save()
        // The pivot y works out to about 1.5 times the scaled height minus 15. For a 200 px
        // needle, the top sits at 100 and the pivot at 285.
        canvas.rotate(
            degree,
            (width / 2).toFloat(),
            (height / 2).toFloat()
                    - (height - scaleneedle!!.height).toFloat() / 2
                    + scaleneedle!!.height
                    - 15 // 旋转辅助线的长度
        )
        canvas.drawBitmap(scaleneedle!!, needlematrixBig, paint)
        canvas.restore()
    }

    private fun scaleNeedle() {
        needle = BitmapFactory.decodeResource(resources, R.drawable.noise_index)

        val width = needle!!.width
        val height = needle!!.height
        // A 100x400 source becomes 45x120.
        needleMatrix.postScale(0.45f, 0.3f)
        scaleneedle = Bitmap.createBitmap(
            needle!!, 0, 0, width, height,
            needleMatrix,
            true
        )

        needleBitmap = Bitmap.createBitmap(
            this.width / 2 - scaleneedle!!.width / 2,  // 指针图片要显示的宽度
            this.height,  // 指针图片要显示的高度
            scaleneedle!!.config
        )

        // 将缩小后的指针平移到视图中间
        needlematrixBig.setTranslate(
            (this.width / 2 - scaleneedle!!.width / 2).toFloat(),
            (this.height / 2).toFloat() - (this.height - scaleneedle!!.height).toFloat() / 2
        )

    }
}
