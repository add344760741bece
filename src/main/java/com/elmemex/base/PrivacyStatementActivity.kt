/*
 * Acts as an entry point for the privacy policy and closes itself as soon as it is created. The
 * companion function hands the request to WebViewActivity, which opens the policy as a web page.
 * copyPrivacyContent reads eleven TextViews from the layout and joins their text, one per line,
 * into a plain-text clip on the system clipboard.
 */
package com.elmemex.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.elmemex.base.ads.WebViewActivity

class PrivacyStatementActivity : AppCompatActivity() {

    companion object {
        /**
         * Builds nothing itself; WebViewActivity.goToPrivacyPolicy makes the URL and starts the
         * activity.
         */
        fun goToPrivacyPolicy(context: Context) {
            WebViewActivity.goToPrivacyPolicy(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called straight after super.onCreate with no content view set, so the activity closes
        // right after creation.
        finish()
    }

    private fun copyPrivacyContent(view: View): Boolean {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The array order fixes the order of the lines in the copied text.
        val textObjects: Array<TextView> = arrayOf(
            findViewById(R.id.privacyTitle), findViewById(R.id.privacyDate),
            findViewById(R.id.privacyDescription), findViewById(R.id.privacyContentTitle2),
            findViewById(R.id.privacyContentText2), findViewById(R.id.privacyContentTitle3),
            findViewById(R.id.privacyContentText3), findViewById(R.id.privacyContentTitle4),
            findViewById(R.id.privacyContentText4), findViewById(R.id.privacyContentTitle5),
            findViewById(R.id.privacyContentText5)
        )
        // The capacity of 11 matches the eleven views listed above.
        val content = ArrayList<String>(11)
        for (i in textObjects.indices) {
            content.add(textObjects[i].text.toString())
        }
        // Each string is followed by "\n", so the result keeps a trailing newline: the texts "A",
        // "B" and "C" give "A\nB\nC\n".
        var periodContent = StringBuilder()
        for (str in content) {
            periodContent.append(str + "\n")
        }
        val text = periodContent.toString()
        val clipData = ClipData.newPlainText("隐私政策", text)
        clipboard.setPrimaryClip(clipData)
        Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show()
        return true
    }
}
