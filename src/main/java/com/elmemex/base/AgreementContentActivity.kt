/*
 * Reads one intent extra, picks the matching title and body text resources from it, and shows them
 * on a screen whose back control only finishes the activity.
 */
package com.elmemex.base

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the user service agreement for agreement_flag "fuwu", the privacy policy otherwise.
 */
class AgreementContentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement_content)
        // A missing extra compares unequal here, so every other flag, and no flag at all, gives
        // the privacy texts.
        val service = intent.getStringExtra("agreement_flag") == "fuwu"
        findViewById<TextView>(R.id.tv_title).setText(
            if (service) R.string.agreement_service_title else R.string.agreement_privacy_title
        )
        findViewById<TextView>(R.id.tv_content).setText(
            if (service) R.string.agreement_service_content else R.string.agreement_privacy_content
        )
        findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }
    }
}
