/*
 * Collects feedback text and an optional contact, then hands a mailto intent to a chooser so that
 * a mail app does the sending. The screen thanks the user and closes right after the handover,
 * without knowing whether any mail was actually sent.
 */
package com.elmemex.base.feedback

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.elmemex.base.R

/**
 * Feedback form; the text goes by mail to the support mailbox.
 */
class SendFeedbackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_feedback)
        findViewById<TextView>(R.id.tv_title).setText(R.string.feedback_title)
        findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn_submit).setOnClickListener { submit() }
    }

    private fun submit() {
        // The text is trimmed first, so input of only whitespace counts as empty and stops here.
        val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
        if (content.isEmpty()) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show()
            return
        }
        val contact = findViewById<EditText>(R.id.et_contact).text.toString().trim()
        // The subject is the app name followed directly by the title. The contact goes on its own
        // line after the content only when one was given.
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)))
            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + getString(R.string.feedback_title))
            .putExtra(Intent.EXTRA_TEXT, if (contact.isEmpty()) content else "$content\n$contact")
        // A chooser asks for the mail app each time instead of using a default one.
        startActivity(Intent.createChooser(mail, getString(R.string.feedback_title)))
        Toast.makeText(this, R.string.feedback_thanks, Toast.LENGTH_SHORT).show()
        finish()
    }
}
