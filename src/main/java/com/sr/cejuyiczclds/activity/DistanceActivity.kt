/*
 * Estimates ground distance from the phone's tilt. SensorActivity delivers accelerometer readings,
 * and onSensorChanged takes the angle between gravity and the device's z axis. It then multiplies
 * the tangent of that angle by the height typed into the field. The back camera's preview fills
 * the screen for aiming and is released in onDestroy.
 */
package com.sr.cejuyiczclds.activity

import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.sr.cejuyiczclds.R
import com.valrobex.lupingds.xfloatview.surfacecamera.Cameras.CameraSurfaceHolder
import kotlin.math.acos
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Distance through the back camera: aimed at a point on the ground, the camera's angle from
 * straight down (from the acceleration sensor) and the phone's height give the distance,
 * height × tan(angle).
 */
class DistanceActivity : SensorActivity(Sensor.TYPE_ACCELEROMETER) {
    private val camera = CameraSurfaceHolder()
    private lateinit var height: EditText
    private lateinit var angle: TextView
    private lateinit var distance: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_distance)
        camera.setCameraSurfaceHolder(this, findViewById(R.id.sv_camera), Camera.CameraInfo.CAMERA_FACING_BACK)
        height = findViewById(R.id.et_height)
        angle = findViewById(R.id.tv_angle)
        distance = findViewById(R.id.tv_distance)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        // acos of z over the vector's length is the angle between the screen's normal and gravity.
        // Lying flat face up gives 0° and standing upright gives 90°; for example, (0, 7.07, 7.07)
        // gives 45°.
        val degrees = Math.toDegrees(acos(z / sqrt(x * x + y * y + z * z)).toDouble())
        // A blank or non-numeric height counts as 0 and gives 0. For example, 1.5 at 45° gives 1.5
        // × tan 45° = 1.50.
        val meters = (height.text.toString().toDoubleOrNull() ?: 0.0) * tan(Math.toRadians(degrees))
        angle.text = "角度 %.1f°".format(degrees)
        // At 90° or more, the back camera points at or above the horizon, where the tangent is
        // huge or negative, so no distance is shown.
        distance.text = if (degrees < 90) "距离 %.2f 米".format(meters) else "距离 --"
    }

    override fun onDestroy() {
        super.onDestroy()
        camera.release()
    }
}
