/*
 * Hands the incoming intent to the WeChat SDK, which calls onResp with the result. Each step then
 * runs through the shared WeChatPresentImpl, whose results come back as the IWeChatCallback
 * methods here. Each success starts the next request with an account map built from the stored
 * openId, and each error goes to fail, which closes the activity.
 */
package com.valrobex.lupingds.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tamsiree.rxkit.view.RxToast;
import com.tamsiree.rxui.view.dialog.RxDialogShapeLoading;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrobex.lupingds.fromwjm.bean.LoginBean;
import com.valrobex.lupingds.fromwjm.bean.RegisterBean;
import com.valrobex.lupingds.fromwjm.bean.ThirdlyRegisterBean;
import com.valrobex.lupingds.fromwjm.bean.WeiXinBean;
import com.valrobex.lupingds.fromwjm.present.impl.WeChatPresentImpl;
import com.valrobex.lupingds.fromwjm.utils.Contents;
import com.valrobex.lupingds.fromwjm.utils.PackageUtil;
import com.valrobex.lupingds.fromwjm.utils.SpUtil;
import com.valrobex.lupingds.fromwjm.view.IWeChatCallback;

import java.util.Map;
import java.util.TreeMap;

/**
 * WeChat's answer to the sign-in request that LoginActivity sends; WeChat opens it by this name.
 * A code goes on as QQ's sign-in does: accredit, check the registration, register if needed, log
 * in, and store the login. A refused or cancelled answer, or a failed step, closes it with a message.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, IWeChatCallback {
    private IWXAPI mWxapi;
    private WeChatPresentImpl mWeChatPresent;
    private RxDialogShapeLoading mRxDialog;
    private String mOpenId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading dialog cannot be cancelled, so the user cannot back out while a request is
        // running.
        mRxDialog = new RxDialogShapeLoading(this);
        mRxDialog.setLoadingText("正在登陆...");
        mRxDialog.setCancelable(false);
        mWeChatPresent = WeChatPresentImpl.getInstance();
        // Registered here and unregistered in onDestroy, so the shared presenter reports to this
        // activity only while it exists.
        mWeChatPresent.registerCallback(this);
        mWxapi = WXAPIFactory.createWXAPI(this, Contents.WX_APP_ID, false);
        // handleIntent returns false for an intent the SDK cannot read; with nothing to handle,
        // the activity closes.
        if (!mWxapi.handleIntent(getIntent(), this)) finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest answer from WeChat.
        setIntent(intent);
        mWxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful answer to a sign-in request carries the code that accredit needs.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            mWeChatPresent.accredit(((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            fail("已取消微信登录");
        } else {
            fail("微信授权失败");
        }
    }

    @Override
    public void onWxAccreditSuccess(WeiXinBean weiXinBean) {
        // The openId is kept for every later account map and for the login that is stored at the
        // end.
        mOpenId = weiXinBean.getOpenid();
        mWeChatPresent.checkRegister(account());
    }

    @Override
    public void onWxAccreditError() {
        fail("微信授权失败");
    }

    @Override
    public void onCheckWxRegisterSuccess(RegisterBean bean) {
        // A ret of 200 with data "1" goes straight to login, "0" goes to registration, and any
        // other answer closes with the server's message.
        if (bean.getRet() == 200 && "1".equals(bean.getData())) { //代表已注册
            mWeChatPresent.toLogin(account());
        } else if (bean.getRet() == 200 && "0".equals(bean.getData())) { //代表用户未注册
            Map<String, String> register = account();
            // Registration sends the account plus the app package and the CHANNEL meta-data value.
            register.put("package", Contents.APP_PACKAGE);
            register.put("platform", PackageUtil.getAppMetaData(this, "CHANNEL"));
            mWeChatPresent.toRegister(register);
        } else {
            fail(bean.getMsg());
        }
    }

    @Override
    public void onCheckWxError() {
        fail("微信登陆失败");
    }

    @Override
    public void onWxRegisterSuccess(ThirdlyRegisterBean bean) {
        // A ret of 700 lets the flow go on to login just as 200 does.
        if (bean.getRet() == 200 || bean.getRet() == 700) mWeChatPresent.toLogin(account());
        else fail(bean.getMsg());
    }

    @Override
    public void onWxRegisterError() {
        fail("微信注册失败");
    }

    @Override
    public void onWxLoginSuccess(LoginBean bean) {
        if (bean.getRet() != 200) {
            fail(bean.getMsg());
            return;
        }
        // The user type is stored with the WeChat type and the openId, in the form
        // SpUtil.saveUserType returns, together with the login bean.
        SpUtil.saveUserInfo(bean, SpUtil.saveUserType(Contents.WX_TYPE, "", "", mOpenId));
        mRxDialog.dismiss();
        finish();
    }

    @Override
    public void onWxLoginError() {
        fail("微信登陆失败");
    }

    @Override
    public void onLoading() {
        // The presenter calls this before its requests, so the dialog shows during each step.
        mRxDialog.show();
    }

    @Override
    public void onError() {
    }

    /**
     * Builds a new map on each call, so changes made for registration do not leak into later login
     * calls; the TreeMap keeps its keys in sorted order.
     */
    private Map<String, String> account() {
        Map<String, String> account = new TreeMap<>();
        account.put("openId", mOpenId);
        account.put("type", Contents.WX_TYPE);
        return account;
    }

    /**
     * Every failing path dismisses the dialog, shows the message as an error toast and closes the
     * activity.
     */
    private void fail(String msg) {
        mRxDialog.dismiss();
        RxToast.error(this, msg).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWeChatPresent.unregisterCallback(this);
        mRxDialog.dismiss();
    }
}
