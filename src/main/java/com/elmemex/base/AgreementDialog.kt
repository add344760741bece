/*
 * Runs the caller's continuation only after consent. If a stored flag records earlier consent, the
 * continuation runs at once. Otherwise a modal dialog shows a message ending in two tappable links
 * to the policy pages. Agreeing stores the flag and then runs the continuation. Disagreeing
 * finishes the calling activity without running it.
 */
package com.elmemex.base

import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elmemex.base.ads.WebViewActivity
import com.elmemex.base.util.SharedPreferencesUtil

/**
 * The privacy agreement asked for on first launch. Agreeing is stored, so later launches go on at
 * once; disagreeing closes the screen that asked.
 */
class AgreementDialog {
    companion object {
        const val AGREED_KEY = "agreement_agreed"

        fun showDialog(activity: Activity, onAgree: () -> Unit) {
            if (SharedPreferencesUtil.getInstance().getBoolean(AGREED_KEY)) {
                onAgree()
                return
            }
            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_agreement, null)
            // The message is built in order: the base text, the first link, a fixed joining text,
            // then the second link.
            val text = SpannableStringBuilder(activity.getString(R.string.agreement_message))
            appendLink(text, activity.getString(R.string.agreement_privacy)) {
                WebViewActivity.goToPrivacyPolicy(activity)
            }
            text.append("和")
            appendLink(text, activity.getString(R.string.agreement_user)) {
                WebViewActivity.gotoUserAgreement(activity)
            }
            view.findViewById<TextView>(R.id.tv_agreement).apply {
                this.text = text
                // Without a link movement method the clickable spans get no taps, and the links
                // would be plain text.
                movementMethod = LinkMovementMethod.getInstance()
            }
            // Not cancelable, so back or an outside tap cannot close the dialog; the user has to
            // choose one of the two controls.
            val dialog = AlertDialog.Builder(activity).setView(view).setCancelable(false).create()
            view.findViewById<View>(R.id.btn_agree).setOnClickListener {
                // Stored before onAgree runs, so every later showDialog call skips straight to its
                // continuation.
                SharedPreferencesUtil.getInstance().putBoolean(AGREED_KEY, true)
                dialog.dismiss()
                onAgree()
            }
            view.findViewById<View>(R.id.tv_disagree).setOnClickListener {
                dialog.dismiss()
                activity.finish()
            }
            dialog.show()
        }

        private fun appendLink(text: SpannableStringBuilder, link: String, onClick: () -> Unit) {
            // The start is read before appending, so the span covers exactly the new text. With a
            // 10-character text and a 4-character link, the span is 10 to 14. Exclusive bounds
            // keep later appends, such as the joining text, outside the link.
            val start = text.length
            text.append(link)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onClick()
            }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
