package com.sr.cejuyiczclds.activity

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.sr.cejuyiczclds.R
import kotlin.math.atan2

/**
 * A bubble level for the phone lying flat: the tilt on both axes from the acceleration sensor, and
 * a bubble that floats to the higher side.
 */
class HorizontalActivity : SensorActivity(Sensor.TYPE_ACCELEROMETER) {
    private lateinit var bubble: View
    private lateinit var tilt: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_horizontal)
        bubble = findViewById(R.id.v_bubble)
        tilt = findViewById(R.id.tv_tilt)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        tilt.text = "X %.1f°  Y %.1f°".format(Math.toDegrees(atan2(x, z).toDouble()), Math.toDegrees(atan2(y, z).toDouble()))
        val room = ((bubble.parent as View).width - bubble.width) / 2f
        bubble.translationX = (x / SensorManager.GRAVITY_EARTH).coerceIn(-1f, 1f) * room
        bubble.translationY = -(y / SensorManager.GRAVITY_EARTH).coerceIn(-1f, 1f) * room
    }
}
