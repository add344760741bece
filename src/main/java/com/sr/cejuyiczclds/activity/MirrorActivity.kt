/*
 * Shows a camera preview through CameraSurfaceHolder without passing a facing id, unlike the
 * document's other camera screens, which pass the back-facing one. The holder is released in
 * onDestroy.
 */
package com.sr.cejuyiczclds.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.sr.cejuyiczclds.R
import com.valrobex.lupingds.xfloatview.surfacecamera.Cameras.CameraSurfaceHolder

/** The front camera's picture, full screen. */
class MirrorActivity : AppCompatActivity() {
    private val camera = CameraSurfaceHolder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mirror)
        camera.setCameraSurfaceHolder(this, findViewById(R.id.sv_camera))
    }

    override fun onDestroy() {
        super.onDestroy()
        camera.release()
    }
}
