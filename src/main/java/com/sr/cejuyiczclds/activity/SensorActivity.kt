/*
 * Each subclass names sensor types in its constructor. onResume registers this activity for the
 * device's default sensor of each type at UI rate, skipping any type the device lacks. onPause
 * unregisters all of them, so readings reach onSensorChanged only while the screen is in front.
 */
package com.sr.cejuyiczclds.activity

import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.appcompat.app.AppCompatActivity

/** A tool screen that listens to the given sensors while it is in front. */
abstract class SensorActivity(private vararg val types: Int) : AppCompatActivity(), SensorEventListener {
    private val sensorManager by lazy { getSystemService(SensorManager::class.java) }

    override fun onResume() {
        super.onResume()
        for (type in types) {
            sensorManager.getDefaultSensor(type)?.let { sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI) }
        }
    }

    override fun onPause() {
        super.onPause()
        sensorManager.unregisterListener(this)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
