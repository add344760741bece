package com.sr.cejuyiczclds.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.widget.RulerView

/** An on-screen ruler in true length; the mark the user drags reads the length from the top edge. */
class RulerActivity2 : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ruler)
        val length = findViewById<TextView>(R.id.tv_length)
        findViewById<RulerView>(R.id.ruler).onLength = { length.text = "%.1f mm".format(it) }
    }
}
