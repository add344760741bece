/*
 * Shows the back camera's preview behind a ProtractorView and writes each angle the view reports
 * into a label with one decimal place. The camera holder is given its surface and the back-facing
 * id in onCreate and is released only in onDestroy. The camera therefore spans the whole life of
 * the screen, not just the time between resume and pause.
 */
package com.sr.cejuyiczclds.activity

import android.hardware.Camera
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.widget.ProtractorView
import com.valrobex.lupingds.xfloatview.surfacecamera.Cameras.CameraSurfaceHolder

/** A protractor over the back camera's picture; shows the angle between its arms as they move. */
class CycleRulerActivity : AppCompatActivity() {
    private val camera = CameraSurfaceHolder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cycle_ruler)
        camera.setCameraSurfaceHolder(this, findViewById(R.id.sv_camera), Camera.CameraInfo.CAMERA_FACING_BACK)
        val angle = findViewById<TextView>(R.id.tv_angle)
        findViewById<ProtractorView>(R.id.protractor).onAngle = { angle.text = "%.1f°".format(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        camera.release()
    }
}
