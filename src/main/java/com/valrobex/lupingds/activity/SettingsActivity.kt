/*
 * Shows the settings screen: a header with the stored account's sign-in and VIP state, plus rows
 * that open other pages, pick a position option, reset stored defaults, sign out locally or cancel
 * the account on the server. onCreate runs bindView, then initPresent, then initEvent, and each
 * later step needs fields the earlier one assigns. Account data is read from the "user_info"
 * preferences, and three presenter callbacks redraw the header when a sign-in succeeds. The four
 * presenter singletons get this activity as a callback in initPresent and drop it again in
 * onDestroy.
 */
package com.valrobex.lupingds.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import com.elmemex.base.AgreementContentActivity
import com.elmemex.base.PrivacyStatementActivity
import com.elmemex.base.ads.AdController
import com.elmemex.base.ads.WebViewActivity
import com.elmemex.base.feedback.SendFeedbackActivity
import com.elmemex.base.util.SharedPreferencesUtil
import com.tamsiree.rxkit.view.RxToast
import com.tamsiree.rxui.view.dialog.RxDialogSureCancel
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.valrobex.lupingds.MRApplication
import com.valrobex.lupingds.R
import com.valrobex.lupingds.fromwjm.bean.LoginBean
import com.valrobex.lupingds.fromwjm.bean.RegisterBean
import com.valrobex.lupingds.fromwjm.bean.ThirdlyRegisterBean
import com.valrobex.lupingds.fromwjm.bean.WeiXinBean
import com.valrobex.lupingds.fromwjm.present.impl.LoginPresentImpl
import com.valrobex.lupingds.fromwjm.present.impl.LogoutPresentImpl
import com.valrobex.lupingds.fromwjm.present.impl.ThirdlyLoginPresentImpl
import com.valrobex.lupingds.fromwjm.present.impl.WeChatPresentImpl
import com.valrobex.lupingds.fromwjm.ui.activity.BuyVipActivity
import com.valrobex.lupingds.fromwjm.ui.activity.LoginActivity
import com.valrobex.lupingds.fromwjm.utils.MyStatusBarUtil
import com.valrobex.lupingds.fromwjm.utils.SpUtil
import com.valrobex.lupingds.fromwjm.view.ILoginCallback
import com.valrobex.lupingds.fromwjm.view.ILogoutCallback
import com.valrobex.lupingds.fromwjm.view.IThirdlyLoginCallback
import com.valrobex.lupingds.fromwjm.view.IWeChatCallback
import com.zyyoona7.popup.EasyPopup

//登录成功后更新页面 ui
//注销
class SettingsActivity : RxAppCompatActivity(), ILoginCallback, IWeChatCallback,
    IThirdlyLoginCallback, ILogoutCallback {
    var adController : AdController? = null

    /**
     * Cached once in initPresent. The click handlers read "isLogin" from preferences again on each
     * click instead of using this value.
     */
    private var mIsLogin: Boolean? = false
    private var mSharedPreferences: SharedPreferences? = null
    /**
     * Confirms a local sign-out that only clears stored user info. mRxDialogOut confirms account
     * cancellation, which goes to the server.
     */
    private var mRxDialogSureCancel: RxDialogSureCancel? = null

    /**
     * All four presenters come from getInstance(), so they outlive this activity; the
     * register/unregister pair ties this activity's callbacks to its lifetime.
     */
    private var mLoginPresent: LoginPresentImpl? = null
    private var mWeChatPresent: WeChatPresentImpl? = null
    private var mThirdlyLoginPresent: ThirdlyLoginPresentImpl? = null
    private var mLogoutPresent: LogoutPresentImpl? = null
    private var mRxDialogOut: RxDialogSureCancel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyStatusBarUtil.setColor(this, -16733953)
        setContentView(R.layout.activity_settings)
        // bindView must run before initEvent. It creates both RxDialogSureCancel instances;
        // initEvent dereferences mRxDialogSureCancel with !!, and its listeners on mRxDialogOut
        // would be skipped if that were still null.
        bindView()//1）实现页面view
        // initPresent also assigns mSharedPreferences, which the click handlers in initEvent
        // dereference with !!.
        initPresent()//访问数据
        initEvent()//3）点击事件
    }

    /**
     * 访问数据
     */
    private fun initPresent() {
        // Uses the application context, so this is the same "user_info" file other screens read.
        mSharedPreferences =
            MRApplication.getBaseAppContext().getSharedPreferences("user_info", Context.MODE_PRIVATE)
        mIsLogin = mSharedPreferences?.getBoolean("isLogin", false)
        val id = mSharedPreferences?.getString("id", "")
        val vipLevel = mSharedPreferences?.getInt("vip_level",0)
        val vipTime = mSharedPreferences?.getString("vip_time", "")


        // The non-null assertion holds because getBoolean on the just-assigned preferences always
        // returns a value. Since this runs after bindView, the header shown at start follows this
        // flag.
        if(mIsLogin!!){
            findViewById<TextView>(R.id.tv_login).text = id
            // Example: vip_level 2 and vip_time "T" give "VIP等级：2  有效期：T". A level of 0, the
            // default, gives the non-VIP text.
            findViewById<TextView>(R.id.tv_login_tip).text =
                if(vipLevel == 0) "您还不是VIP" else "VIP等级：${vipLevel}  有效期：${vipTime}"
            findViewById<ImageView>(R.id.iv_login_icon).setImageResource(R.mipmap.icon_login)
        }else {
            logoutState()
        }

        mLoginPresent = LoginPresentImpl.getInstance()
        mLoginPresent?.registerCallback(this)

        mWeChatPresent = WeChatPresentImpl.getInstance()
        mWeChatPresent?.registerCallback(this)

        mThirdlyLoginPresent = ThirdlyLoginPresentImpl.getInstance()
        mThirdlyLoginPresent?.registerCallback(this)

        mLogoutPresent = LogoutPresentImpl.getInstance()
        mLogoutPresent?.registerCallback(this)

    }

    /**
     * 3）点击事件
     */
    private val activity: SettingsActivity = this
    /**
     * Built in bindView. Its option listeners call dismiss on it after saving a choice.
     */
    private var ajustPop : EasyPopup ? = null
    private fun initEvent() {
        findViewById<RelativeLayout>(R.id.rl_logout).setOnClickListener {
            // Reads the flag again on every click, so a sign-in or sign-out made after onCreate is
            // honored.
            if (mSharedPreferences!!.getBoolean("isLogin", false)) {
                mRxDialogOut?.setContent("您确定要注销此账号吗？")
                mRxDialogOut?.show()
            } else {
                RxToast.warning("您还没有登录")
            }
        }
        // The server call is made only when a stored id is non-empty. If the id is empty, nothing
        // happens and the dialog stays open. The dialog is dismissed only by onLogoutSuccess.
        mRxDialogOut?.setSureListener {
            val id = mSharedPreferences?.getString("id", "")
            if (!TextUtils.isEmpty(id)) {
                mLogoutPresent?.toLogout(id)
            }
        }
        mRxDialogOut?.setCancelListener { mRxDialogOut?.dismiss() }

        //登录
        //取消登录的对话框
        findViewById<RelativeLayout>(R.id.rl_login).setOnClickListener(View.OnClickListener {
            if (mSharedPreferences!!.getBoolean("isLogin", false)) {
                mRxDialogSureCancel!!.show()
            } else {
                // Opens the sign-in page and stores false under "buy_pager" in "buy_pager_sp".
                startActivity(Intent(activity, LoginActivity::class.java))
                getSharedPreferences("buy_pager_sp", Context.MODE_PRIVATE).edit()
                    .putBoolean("buy_pager", false).apply()
            }
        })


        // Local sign-out: clears the stored user info and resets the header without any server
        // request.
        mRxDialogSureCancel!!.setSureListener {
            //清空SharePreferences
            SpUtil.deleteUserInfo()
            mRxDialogSureCancel!!.dismiss()
            logoutState()
        }


        mRxDialogSureCancel!!.setCancelListener { mRxDialogSureCancel!!.dismiss() }

        findViewById<ConstraintLayout>(R.id.sdkList).apply {
            setOnClickListener { WebViewActivity.gotoSDKList(activity) }
        }

        findViewById<ConstraintLayout>(R.id.userInfoList).apply {
            setOnClickListener { WebViewActivity.gotoUserInfoList(activity) }
        }
    }

    /**
     * Fills the header from a presenter result rather than from preferences. If data is null, the
     * id text becomes "null" because Kotlin's toString on a null value returns "null". A null vip
     * is not equal to 0, so it takes the VIP branch.
     */
    private fun loginState(loginBean: LoginBean?) {
        var dataBean = loginBean?.data
        var tv_login = findViewById<TextView>(R.id.tv_login)
        tv_login.text = dataBean?.id.toString()
        findViewById<TextView>(R.id.tv_login_tip).text = if(dataBean?.vip == 0) "您还不是VIP" else {
            "VIP等级：${dataBean?.vip}  有效期：${dataBean?.vipexpiretime}"
        }
        findViewById<ImageView>(R.id.iv_login_icon).setImageResource(R.mipmap.icon_login)
    }

    private fun logoutState() {
        findViewById<TextView>(R.id.tv_login).text ="立即登录"
        findViewById<TextView>(R.id.tv_login_tip).text = "登陆后享受更多服务"
        findViewById<ImageView>(R.id.iv_login_icon).setImageResource(R.mipmap.icon_no_login)
    }

    /**
     * The password, WeChat and third-party success callbacks all route to loginState. The empty
     * callbacks leave the page unchanged.
     */
    override fun onLoginSuccess(loginBean: LoginBean?) {
        loginState(loginBean)

    }

    override fun onLoginError(msg: String) {
    }

    override fun onWxAccreditSuccess(weiXinBean: WeiXinBean?) {
    }

    override fun onWxAccreditError() {
    }

    override fun onWxLoginSuccess(loginBean: LoginBean?) {
        loginState(loginBean)
    }

    override fun onWxLoginError() {
    }

    override fun onWxRegisterSuccess(thirdlyRegisterBean: ThirdlyRegisterBean?) {
    }

    override fun onWxRegisterError() {
    }

    override fun onCheckWxRegisterSuccess(bean: RegisterBean?) {
    }

    override fun onCheckWxError() {
    }

    override fun onThirdlyLoginSuccess(loginBean :LoginBean?) {
        loginState(loginBean)
    }

    override fun onThirdlyLoginError() {
    }

    override fun onThirdlyRegisterSuccess(bean: ThirdlyRegisterBean?) {
    }

    override fun onThirdlyRegisterError() {
    }

    override fun onCheckThirdlyRegisterSuccess(bean: RegisterBean?) {
    }

    override fun onCheckError() {
    }

    override fun onLoading() {
    }

    override fun onError() {
    }

    override fun onLogoutSuccess(registerBean: RegisterBean?) {
        // Only ret 200 counts as success. Any other code leaves the dialog open and the stored
        // info in place.
        if (registerBean?.ret == 200) {
            mRxDialogOut?.dismiss()
            logoutState()
            SpUtil.deleteUserInfo()
            RxToast.success("注销成功！")
        }
    }

    override fun onLogoutError() {
    }

    /**
     * Unregisters from every presenter registered in initPresent, so the singletons stop calling
     * back into this finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mLoginPresent?.unregisterCallback(this)
        mWeChatPresent?.unregisterCallback(this)
        mThirdlyLoginPresent?.unregisterCallback(this)
        mLogoutPresent?.unregisterCallback(this)
    }

    /**
     * 实现页面view
     */  
    private fun bindView() {
        // Two separate dialog instances, so each keeps its own content and listeners.
        mRxDialogSureCancel = RxDialogSureCancel(this)
        mRxDialogOut = RxDialogSureCancel(this)

        // If SpUtil reports the session as expired, the header is reset and a warning is shown.
        if (SpUtil.loginTimeOut()) {
            logoutState()
            RxToast.warning("身份登录已过期")
        }
        //Vip View
        findViewById<ImageView>(R.id.iv_vip_go).setOnClickListener{
            startActivity(Intent(this, BuyVipActivity::class.java))
        }
        //返回按钮
        findViewById<ImageView>(R.id.iv_back).setOnClickListener{
            finish()
        }
        //关于我们
        findViewById<ConstraintLayout>(R.id.constrant_about_us).setOnClickListener {
            startActivity(Intent(this, AboutUsActivity::class.java))
        }
        //意见反馈
        findViewById<ConstraintLayout>(R.id.constrant_feedback).setOnClickListener {
            startActivity(Intent(this, SendFeedbackActivity::class.java))
        }
        //在线客服
        findViewById<ConstraintLayout>(R.id.constrant_online).setOnClickListener {
            // Tries an external app first. If no app can handle the ACTION_VIEW intent,
            // startActivity throws and the same address opens in WebViewActivity instead.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://support.example/webim/im.html?configId=YOUR_CONFIG_ID")
                    )
                )
            } catch (ex: Exception) {
                WebViewActivity.goToH5(this, "https://support.example/webim/im.html?configId=YOUR_CONFIG_ID")
            }
        }
        findViewById<ConstraintLayout>(R.id.constrant_clear_default).setOnClickListener {
            showClearConfig()
        }
        //权限说明
        findViewById<ConstraintLayout>(R.id.constrant_safety).setOnClickListener {
            // Passes type "1" to DeclaimActivity.
            val intent = Intent(this, DeclaimActivity::class.java)
            intent.putExtra("type", "1")
            startActivity(intent)
        }

        //安全隐私
        findViewById<ConstraintLayout>(R.id.constrant_security).setOnClickListener {
            PrivacyStatementActivity.goToPrivacyPolicy(this)
        }

        //服务条款
        findViewById<ConstraintLayout>(R.id.constrant_yonghu).setOnClickListener {
            val intent = Intent(activity, AgreementContentActivity::class.java)
            intent.putExtra("agreement_flag", "fuwu")
            startActivity(intent)
        }


        //调整位置
        ajustPop = EasyPopup.create().setContentView(this, R.layout.layout_ajustpop)
            .setFocusAndOutsideEnable(false).setBackgroundDimEnable(true)
            .setOutsideTouchable(true)
            .setDimValue(0.4f)
            .setOnViewListener(object : EasyPopup.OnViewListener {
                override fun initViews(view: View?, easyPopup: EasyPopup?) {
                    // The non-null assertion on view relies on EasyPopup supplying the inflated
                    // content view here.
                    view!!.findViewById<TextView>(R.id.tv_position0).setOnClickListener {
                        SharedPreferencesUtil.getInstance().putInt("ajust_px",0)
                        ajustPop?.dismiss()
                    }
                    view.findViewById<TextView>(R.id.tv_position1).setOnClickListener {
                        SharedPreferencesUtil.getInstance().putInt("ajust_px",1)
                        ajustPop?.dismiss()
                    }
                    view.findViewById<TextView>(R.id.tv_position2).setOnClickListener {
                        SharedPreferencesUtil.getInstance().putInt("ajust_px",2)
                        ajustPop?.dismiss()
                    }
                    view.findViewById<TextView>(R.id.tv_position3).setOnClickListener {
                        SharedPreferencesUtil.getInstance().putInt("ajust_px",3)
                        ajustPop?.dismiss()
                    }
                }
            })
            .apply()
        findViewById<ConstraintLayout>(R.id.constrant_ajustpx).setOnClickListener {
            // Anchors the popup to the tapped row with zero offsets.
            ajustPop?.showAtAnchorView(it,0,0)
        }

    }

    /**
     * The dialog is shown before its content is replaced, because AlertDialog builds its own
     * layout while it is being shown. Setting the layout afterwards swaps it for pop_user. If the
     * window or any of the three views is missing, the method returns with the dialog already on
     * screen.
     */
    private fun showClearConfig(){
        val dialog =  AlertDialog.Builder(this).create()
        dialog.show()
        if (dialog.window == null) {
            return
        }
        val window = dialog.window
        window!!.setContentView(R.layout.pop_user)
        val msg = dialog.findViewById<TextView>(R.id.tv_msg)
        val cancel = dialog.findViewById<Button>(R.id.btn_cancle)
        val sure = dialog.findViewById<Button>(R.id.btn_sure)
        if(msg ==null || cancel == null || sure == null){
            return
        }
        msg.text = "确定清除默认设置方式？"
        cancel.setOnClickListener {
            dialog.dismiss()
        }
        sure.setOnClickListener {
            // Resets "has_float", "has_voice" and "recorder_px". "ajust_px" from the position
            // popup is left untouched.
            SharedPreferencesUtil.getInstance().putBoolean("has_float",false)
            SharedPreferencesUtil.getInstance().putBoolean("has_voice",false)
            SharedPreferencesUtil.getInstance().putInt("recorder_px",0)
            Toast.makeText(this,"清除成功",Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        }
    }


    /**
     * Only delegates to the default back handling, which finishes the activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Releases the ad controller whenever the page leaves the foreground. Nothing happens
        // while adController is null.
        adController?.destroy()
    }

}
