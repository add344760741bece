/*
 * Shows a full-width bottom dialog asking the user to confirm leaving, with a native ad slot for
 * users who are not VIP. onCreate sets the layout before window setup and initView, so the view
 * lookups find their views.
 */
package com.valrobex.lupingds.widget

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Process
import android.view.Gravity
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import com.elmemex.base.ads.ADConstants
import com.elmemex.base.ads.AdController
import com.elmemex.base.util.AdVIPUtil
import com.valrobex.lupingds.R
import com.valrobex.lupingds.fromwjm.utils.PackageUtil

class ExitDialog(private val mActivity: Activity) : Dialog(mActivity, R.style.BottomDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_exit_dialog)
        setUpWindow()
        initView()
    }

    private fun setUpWindow() {
        window?.also {
            // The attributes are edited and then assigned back, because the window applies changes
            // only when they are set again.
            val lp = it.attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM
            }
            it.attributes = lp
        }
    }


    private fun initView() {
        // The app name comes from the APP_NAME meta-data value.
        findViewById<TextView>(R.id.tv_title_tip).text = "退出后录制任务会终止,是否退出${PackageUtil.getAppMetaData(mActivity, "APP_NAME")}?"
        findViewById<TextView>(R.id.exit_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.exit_confirm).setOnClickListener {
            // Dismissing before finishing keeps the dialog window from outliving the activity.
            // Killing the process then stops any work still running in it.
            dismiss()
            mActivity.finish()
            Process.killProcess(Process.myPid())
        }
        // Tapping the empty area closes the dialog, the same as cancel.
        findViewById<FrameLayout>(R.id.empty_view).setOnClickListener {
            dismiss()
        }

        // The controller is built for every user, but only non-VIP users get the show call.
        val adController = AdController.Builder(mActivity)
            .setNativeAdLayout(findViewById<FrameLayout>(R.id.ll_native_ad))
            .setPage(ADConstants.EXIT_PAGE)
            .create()

        if (!AdVIPUtil.isVIP()) {
            adController.show()
        }
    }
}
