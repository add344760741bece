/*
 * Shows a web page inside the app with the AgentWeb library. Each companion launcher builds an
 * Intent to this activity and stores a URL under URL_KEY. Four of them build a policy URL from the
 * app label and package name, and three of those also add BaseConstant.channel. onCreate inflates
 * the layout, and then initView reads that extra and loads it into an AgentWeb placed in the
 * layout. onBackPressed steps back through the web history before it lets the activity close.
 */
package com.elmemex.base.ads

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.elmemex.base.BaseConstant
import com.elmemex.base.R
import com.just.agentweb.AgentWeb

class WebViewActivity : AppCompatActivity() {
    /**
     * Stays null until initView runs, so onBackPressed checks it before use.
     */
    private var agentWeb: AgentWeb? = null

    companion object {
        /**
         * The launchers write the URL under this key and initView reads it back.
         */
        const val URL_KEY = "url_key"

        fun goToH5(context: Context, url: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(URL_KEY, url)
            // A non-Activity context has no task to start the activity in, so the Application case
            // needs FLAG_ACTIVITY_NEW_TASK.
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun goToPrivacyPolicy(context: Context) {
            val intent = Intent(context, WebViewActivity::class.java)
            // The query takes app_name from the application label and pack_name from the package
            // name, so the package com.foo adds "&pack_name=com.foo".
            val privacyUrl = "https://catapi.policyhost.example/android/privacy_policy.html?" +
                    "app_name=${context.packageManager.getApplicationLabel(context.applicationInfo)}" +
                    "&pack_name=${context.packageName}"
            intent.putExtra(URL_KEY, privacyUrl)
            if (context is Application) {
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun gotoSDKList(context: Context) {
            val intent = Intent(context, WebViewActivity::class.java)
            // The package name appears both in the path and as pack_name, and channel comes from
            // BaseConstant.channel at call time.
            val privacyUrl = "https://test.policyhost.example/privacy_policy/aaa_jianbao/${context.packageName}/sdklist_cn.html?" +
                    "app_name=${context.packageManager.getApplicationLabel(context.applicationInfo)}" +
                    "&pack_name=${context.packageName}" +
                    "&channel=${BaseConstant.channel}" +
                    "&companyName=ExampleCo" +
                    "&email=privacy@mail.example"
            intent.putExtra(URL_KEY, privacyUrl)
            if (context is Application) {
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun gotoUserInfoList(context: Context) {
            val intent = Intent(context, WebViewActivity::class.java)
            // Takes the same query parameters as gotoSDKList, with a fixed path that has no
            // package segment.
            val privacyUrl = "https://test.policyhost.example/privacy_policy/aaa_jianbao/collect_user_info_dispense.html?" +
                    "app_name=${context.packageManager.getApplicationLabel(context.applicationInfo)}" +
                    "&pack_name=${context.packageName}" +
                    "&channel=${BaseConstant.channel}" +
                    "&companyName=ExampleCo" +
                    "&email=privacy@mail.example"
            intent.putExtra(URL_KEY, privacyUrl)
            if (context is Application) {
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun gotoUserAgreement(context: Context) {
            val intent = Intent(context, WebViewActivity::class.java)
            // Takes the same query parameters as gotoUserInfoList but opens the user agreement
            // page.
            val privacyUrl = "https://test.policyhost.example/privacy_policy/user_agreement_dispense.html?" +
                    "app_name=${context.packageManager.getApplicationLabel(context.applicationInfo)}" +
                    "&pack_name=${context.packageName}" +
                    "&channel=${BaseConstant.channel}" +
                    "&companyName=ExampleCo" +
                    "&email=privacy@mail.example"
            intent.putExtra(URL_KEY, privacyUrl)
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    fun getLayoutId(): Int {
        return R.layout.act_webview
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because initView looks up R.id.view in it.
        setContentView(getLayoutId())
        initView()
    }

    fun initView() {
        // If the launching Intent has no URL extra, a fixed default address loads instead.
        val url = intent.getStringExtra(URL_KEY) ?: "http://www.baidu.com"
        // The web view fills the LinearLayout with id view.
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                findViewById<LinearLayout>(R.id.view),
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            )
            .useDefaultIndicator() // use default progress bar
            .createAgentWeb()
            .ready()
            .go(url)
    }

    override fun onBackPressed() {
        // back() returns true when the web view used the press to go back in its history. The
        // activity's own back handling runs only when agentWeb is null or that returns false, and
        // the null check comes first so that !! can't throw.
        if (null == agentWeb || !agentWeb!!.back()) {
            super.onBackPressed()
        }
    }
}
