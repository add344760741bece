/*
 * Shows one of two text pages picked by the caller's "type" string extra. "1" gives the safety
 * title with platform-specific content from PackageUtil, and "2" gives the security title with the
 * android_yszc string. A missing intent, a missing extra or any other value becomes or stays
 * unmatched, so the layout's own text is left in place. The back icon always just finishes the
 * activity.
 */
package com.valrobex.lupingds.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.valrobex.lupingds.R
import com.valrobex.lupingds.fromwjm.utils.PackageUtil

class DeclaimActivity : RxAppCompatActivity() {
    var type = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_declaim)
        initView()
    }

    /**
     * On API 21 and later, this lets content draw under the status bar with stable insets and
     * paints the bar a fixed color. On older versions it does nothing.
     */
    fun setStatuBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN//全屏效果
            val option2 = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option or option2
            window.statusBarColor = Color.parseColor("#00A8FF")
        }
    }

    fun initView() {
        type = intent?.getStringExtra("type") ?: ""
        if (type.equals("1")) {
            findViewById<TextView>(R.id.tv_title).text = getString(R.string.setting_safety)
            findViewById<TextView>(R.id.tv_content).text = PackageUtil.difPlatformName(this, R.string.specific_content1)
        } else if (type.equals("2")) {
            findViewById<TextView>(R.id.tv_title).text = getString(R.string.setting_security)
            findViewById<TextView>(R.id.tv_content).text = getString(R.string.android_yszc)
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }
}
