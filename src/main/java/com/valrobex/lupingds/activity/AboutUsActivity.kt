/*
 * Shows the about screen: onCreate inflates the layout, then initView fills in the version text,
 * the app label from the package manager and the support email line, and hooks a tap counter to
 * the icon. The filing-number label is then set and made tappable, sending a view intent for the
 * record-query web page.
 */
package com.valrobex.lupingds.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.valrobex.lupingds.R

class AboutUsActivity : RxAppCompatActivity() {
    /**
     * Goes up by one on each tap of the app icon.
     */
    var counts: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        initView()
        //官网备案号
        findViewById<TextView>(R.id.appBeiAn).text = "粤ICP备19125317号-33A"
        findViewById<TextView>(R.id.appBeiAn).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            Uri.parse("https://beian.miit.gov.cn/#/Integrated/recordQuery").let {
                intent.data = it
                startActivity(intent)
            }
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.appVersion).text = "3.7"
        findViewById<TextView>(R.id.appName).text = packageManager.getApplicationLabel(applicationInfo)
        findViewById<TextView>(R.id.tv_email).text = "客服邮箱：support@mail.example"
        findViewById<ImageView>(R.id.iv_appIcon).setOnClickListener {
            counts++
        }

    }
}
