/*
 * SensorActivity registers this screen for the accelerometer and magnetic sensors. onSensorChanged
 * stores each reading in gravity or magnetic and recomputes the heading from both. Every provider
 * enabled at creation feeds onLocationChanged, first with its last known fix and then with
 * updates. Ads are built only for users not marked VIP. onDestroy stops the location updates and
 * destroys the ads.
 */
package com.sr.cejuyiczclds.activity

import android.annotation.SuppressLint
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.widget.TextView
import com.elmemex.base.ads.ADConstants
import com.elmemex.base.ads.AdController
import com.elmemex.base.util.AdVIPUtil
import com.sr.cejuyiczclds.R

/**
 * The heading in degrees and as a direction, from the acceleration and magnetic sensors, and where
 * the phone is, from the location service. Shows the compass page's ads.
 */
@SuppressLint("MissingPermission")
class CompassActivity : SensorActivity(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD), LocationListener {
    /**
     * Latest accelerometer and magnetic readings. Both start at zero, so getRotationMatrix fails
     * and nothing is shown until each sensor has reported at least once.
     */
    private val gravity = FloatArray(3)
    private val magnetic = FloatArray(3)
    private val locationManager by lazy { getSystemService(LocationManager::class.java) }
    private var ads: AdController? = null
    private lateinit var degree: TextView
    private lateinit var direction: TextView
    private lateinit var location: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compass)
        degree = findViewById(R.id.tv_degree)
        direction = findViewById(R.id.tv_direction)
        location = findViewById(R.id.tv_location)
        if (!AdVIPUtil.isVIP()) {
            ads = AdController.Builder(this).setPage(ADConstants.COMPASS_PAGE).setContainer(findViewById(R.id.fl_banner)).create()
            ads?.show()
        }
        // getProviders(true) lists only enabled providers, so a provider switched on later is
        // never requested. Updates come at most every 1000 ms, with no minimum distance.
        for (provider in locationManager.getProviders(true)) {
            locationManager.getLastKnownLocation(provider)?.let { onLocationChanged(it) }
            locationManager.requestLocationUpdates(provider, 1000, 0f, this)
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Copies the first three values into the array for this sensor's type; any type other than
        // the accelerometer is taken as the magnetic reading.
        event.values.copyInto(if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) gravity else magnetic, 0, 0, 3)
        val rotation = FloatArray(9)
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, magnetic)) return
        // Element 0 of getOrientation is the azimuth in radians, from -π to π, with 0 at magnetic
        // north and growing clockwise.
        val azimuth = SensorManager.getOrientation(rotation, FloatArray(3))[0]
        // Adding 360 before the modulo maps negative angles into 0..359. For example, -30.4°
        // becomes 329.6, which toInt truncates to 329.
        val heading = (Math.toDegrees(azimuth.toDouble()) + 360).toInt() % 360
        degree.text = "$heading°"
        // This rounds heading/45 to the nearest integer, so each name covers a 45° sector centred
        // on a multiple of 45. For example, 329 gives (658+45)/90 = 7, and 338 gives 721/90 = 8,
        // which % 8 wraps to 0.
        direction.text = DIRECTIONS[(heading * 2 + 45) / 90 % 8]
    }

    override fun onLocationChanged(location: Location) {
        this.location.text = "纬度 %.4f\n经度 %.4f".format(location.latitude, location.longitude)
    }

    // Called on Android before 11, where these have no default.
    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    /**
     * Removing this listener stops the updates of every provider requested in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        locationManager.removeUpdates(this)
        ads?.destroy()
    }

    companion object {
        /**
         * Eight names in 45° steps clockwise, with index 0 at heading 0.
         */
        private val DIRECTIONS = arrayOf("北", "东北", "东", "东南", "南", "西南", "西", "西北")
    }
}
