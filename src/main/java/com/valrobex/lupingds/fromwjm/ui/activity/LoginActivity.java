/*
 * Runs the login screen: phone-number and password login, plus QQ and WeChat sign-in, all gated by
 * a privacy-consent checkbox. Phone login hashes the password with MD5 and passes it to
 * LoginPresentImpl, whose callbacks show or dismiss the loading dialog and save the user on
 * success. QQ sign-in chains through the Tencent SDK: the auth result arrives via
 * onActivityResult, the openId is checked for registration, registered if needed, then logged in
 * through ThirdlyLoginPresentImpl. WeChat only sends an auth request and closes the screen. The
 * "not_back" flag in "back_sp" is set true once QQ authorization returns and reset to false on
 * entry, on third-party login success and in release.
 */
package com.valrobex.lupingds.fromwjm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmemex.base.AgreementContentActivity;
import com.elmemex.base.PrivacyStatementActivity;
import com.elmemex.base.ads.LogUtils;
import com.elmemex.base.baseclass.BaseActivity;
import com.tamsiree.rxkit.view.RxToast;
import com.tamsiree.rxui.view.dialog.RxDialogShapeLoading;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.valrobex.lupingds.MRApplication;
import com.valrobex.lupingds.R;
import com.valrobex.lupingds.fromwjm.bean.LoginBean;
import com.valrobex.lupingds.fromwjm.bean.RegisterBean;
import com.valrobex.lupingds.fromwjm.bean.ThirdlyRegisterBean;
import com.valrobex.lupingds.fromwjm.custom.DiyToolbar;
import com.valrobex.lupingds.fromwjm.present.impl.LoginPresentImpl;
import com.valrobex.lupingds.fromwjm.present.impl.ThirdlyLoginPresentImpl;
import com.valrobex.lupingds.fromwjm.utils.BarUtil;
import com.valrobex.lupingds.fromwjm.utils.Contents;
import com.valrobex.lupingds.fromwjm.utils.Md5Util;
import com.valrobex.lupingds.fromwjm.utils.MyStatusBarUtil;
import com.valrobex.lupingds.fromwjm.utils.PackageUtil;
import com.valrobex.lupingds.fromwjm.utils.SpUtil;
import com.valrobex.lupingds.fromwjm.view.ILoginCallback;
import com.valrobex.lupingds.fromwjm.view.IThirdlyLoginCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements ILoginCallback, IThirdlyLoginCallback {

    private DiyToolbar mDiyToolbar;
    private TextView login_register;
    private TextView change_pwd;
    private EditText number;
    private EditText pwd;
    private Button login;
    private ImageView weiXin;
    private ImageView qq;
    private LoginPresentImpl mLoginPresent;
    private String mNumberStr;
    private String mMd5Pwd;
    private RxDialogShapeLoading mRxDialog;
    private IWXAPI mWxapi;
    private Tencent mTencent;
    private IUiListener listener;
    private String mOpenId;
    private ThirdlyLoginPresentImpl mThirdlyLoginPresent;
    private Toast toast;

    private boolean mIsBuyPager;

    /**
     * Besides returning the layout, this switches the window to full-screen through
     * MyStatusBarUtil as a side effect.
     */
    @Override
    protected int getLayoutId() {
        MyStatusBarUtil.setFullWindow(this);
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        mDiyToolbar = findViewById(R.id.login_toolbar);
        login_register = findViewById(R.id.login_register);
        change_pwd = findViewById(R.id.change_pwd);
        number = findViewById(R.id.number);
        pwd = findViewById(R.id.pwd);
        login = findViewById(R.id.login);
        weiXin = findViewById(R.id.weiXin);
        qq = findViewById(R.id.qq);

        BarUtil.setToolBar(this, mDiyToolbar, "", true);

        // The dialog cannot be cancelled by the user, so it closes only when a presenter callback
        // below dismisses it.
        mRxDialog = new RxDialogShapeLoading(this);
        mRxDialog.setLoadingText("正在登陆...");
        mRxDialog.setCancelable(false);

        //微信
        mWxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Registers the app ID with WeChat; checkWXInstalled later sends its auth request through
        // this same mWxapi.
        mWxapi.registerApp("YOUR_WECHAT_APP_ID");
        //qq
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", MRApplication.getBaseAppContext());

    }

    @Override
    protected void initData() {

        // Both presenters are shared instances; registering this activity as their callback is
        // what routes results to onLoginSuccess, onCheckThirdlyRegisterSuccess and the rest, and
        // release undoes it.
        mLoginPresent = LoginPresentImpl.getInstance();
        mLoginPresent.registerCallback(this);

        mThirdlyLoginPresent = ThirdlyLoginPresentImpl.getInstance();
        mThirdlyLoginPresent.registerCallback(this);

        // Each time the screen starts, the "not_back" flag is cleared.
        SharedPreferences sp = getSharedPreferences("back_sp", Context.MODE_PRIVATE);
        sp.edit().putBoolean("not_back", false).apply();
    }

    @Override
    protected void initEvent() {
        // The consent checkbox is modelled by the view's selected state, which each tap flips and
        // checkPrivacy reads.
        findViewById(R.id.checkPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
            }
        });

        // The policy text is wrapped in a ClickableSpan so tapping it opens the privacy policy
        // screen.
        String pStr = "《隐私政策》";
        SpannableString ps = new SpannableString(pStr);
        ps.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyStatementActivity.Companion.goToPrivacyPolicy(LoginActivity.this);
            }
        }, 0, ps.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Tapping this span opens AgreementContentActivity with agreement_flag "fuwu".
        String uStr = "《服务协议》";
        SpannableString us = new SpannableString(uStr);
        us.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, AgreementContentActivity.class);
                intent.putExtra("agreement_flag", "fuwu");
                startActivity(intent);
            }
        }, 0, ps.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView checkPrivacyText = findViewById(R.id.checkPrivacyText);
        checkPrivacyText.setText(new SpannableStringBuilder().append("已阅读并同意").append(ps).append("和").append(us));
        // LinkMovementMethod is what dispatches taps to the ClickableSpans; without it the two
        // links would not react.
        checkPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());

        mDiyToolbar.finishActivity(false);

        // Back presses on the toolbar simply finish this activity; the fragment variant is left
        // empty.
        mDiyToolbar.setOnBackClickListener(new DiyToolbar.OnBackClickListener() {
            @Override
            public void onActivityBackClick() {
                finish();
            }

            @Override
            public void onFragmentBackClick() {

            }
        });

        // Register and change-password both open RegisterActivity and differ only in the "type"
        // extra, "0" here and "1" below.
        login_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(LoginActivity.this, "50001_login_zhuce_click");

                if (!checkPrivacy("请先同意隐私政策和用户协议")) return;

                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("type", "0");
                startActivity(intent);

            }
        });
        change_pwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(LoginActivity.this, "50004_login_wangjimima");

                if (!checkPrivacy("请先同意隐私政策和用户协议")) return;

                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });

        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!checkPrivacy("请先同意隐私政策和用户协议")) return;

                // The number and hash are kept in fields because onLoginSuccess saves them after
                // the asynchronous login returns.
                mNumberStr = number.getText().toString().trim();
                String mPwd = pwd.getText().toString().trim();
                // The hash is computed before the emptiness check, but an empty password never
                // reaches the request.
                mMd5Pwd = Md5Util.md5(mPwd);

                LogUtils.i("------------>" + mNumberStr);
                // Both inputs must be non-empty after trimming; for example a password of only
                // spaces counts as empty and triggers the warning.
                if (!TextUtils.isEmpty(mNumberStr) && !TextUtils.isEmpty(mPwd)) {
                    Map<String, String> params = new TreeMap<>();
                    params.put("mobile", mNumberStr);
                    params.put("password", mMd5Pwd);
                    if (mLoginPresent != null) {
                        MobclickAgent.onEvent(LoginActivity.this, "50005_login_login");
                        mLoginPresent.toLogin(params);
                    }
                } else {
                    RxToast.warning(LoginActivity.this, "账号，密码不能不空").show();
                }
            }
        });

        weiXin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(LoginActivity.this, "50003_login_wechat");

                if (!checkPrivacy("请先同意隐私政策和用户协议")) return;

                checkWXInstalled();
            }
        });
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(LoginActivity.this, "50002_login_qq_click");

                if (!checkPrivacy("请先同意隐私政策和用户协议")) return;

                loginQQ();
            }
        });
    }

    /**
     * Returns true only when the consent checkbox is selected; otherwise it shows msg and returns
     * false. The previous toast is cancelled first, so rapid taps replace the message instead of
     * queueing several.
     */
    private boolean checkPrivacy(String msg) {
        if (!findViewById(R.id.checkPrivacy).isSelected()) {
            if (toast != null) toast.cancel();
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        return true;
    }


    /**
     * The listener is kept in a field because onActivityResult hands it back to the Tencent SDK,
     * which delivers the authorization result to it.
     */
    private void loginQQ() {
        listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // A response that is not a JSONObject or lacks any of the three keys ends in the
                // catch below and shows the QQ failure toast.
                JSONObject obj = (JSONObject) response;
                try {
                    String token = obj.getString("access_token");
                    String expires = obj.getString("expires_in");
                    mOpenId = obj.getString("openid");
                    // The token and openId are set on mTencent before getQQInfo, which builds its
                    // QQToken from them.
                    mTencent.setAccessToken(token, expires);
                    mTencent.setOpenId(mOpenId);
                    // Starts the server chain: registration check, optional registration, then
                    // third-party login, all through ThirdlyLoginPresentImpl callbacks.
                    doCheckRegister(); //检查该QQ账号是否已注册
                    SharedPreferences sp = getSharedPreferences("back_sp", Context.MODE_PRIVATE);
                    sp.edit().putBoolean("not_back", true).apply();
                    getQQInfo(); //获取用户信息
                } catch (Exception e) {
                    RxToast.error(LoginActivity.this, "QQ登陆失败").show();
                }

            }

            // Cancel and error are ignored; no loading dialog has been shown yet at this point, so
            // nothing needs dismissing.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(UiError uiError) {
            }
        };
        mTencent.login(this, "all", listener);
    }

    /**
     * Requests the QQ profile with the token set in loginQQ; JSON errors are only printed.
     */
    private void getQQInfo() {
        QQToken mQQToken = mTencent.getQQToken();
        UserInfo info = new UserInfo(this, mQQToken);
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                try {
                    String url = ((JSONObject) response).getString("figureurl_2");
                    String nickname = ((JSONObject) response).getString("nickname");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(UiError arg0) {
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the Tencent SDK together with the current QQ
        // listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                Tencent.handleResultData(data, listener);
            }
        }
    }

    /**
     * The loading dialog opened here stays up through the check, the optional registration and the
     * login, and is closed by the success or error callbacks.
     */
    private void doCheckRegister() {
        mRxDialog.show();
        if (mThirdlyLoginPresent != null) {
            Map<String, String> params = new TreeMap<>();
            params.put("openId", mOpenId);
            params.put("type", "1");
            mThirdlyLoginPresent.checkRegister(params);
        }
    }


    /**
     * With no WeChat client installed, a toast is shown and the screen stays open. Otherwise a
     * SendAuth request with scope snsapi_userinfo is sent and this activity finishes at once, so
     * the WeChat response is not handled here.
     */
    private void checkWXInstalled() {
        if (!mWxapi.isWXAppInstalled()) {
            Toast.makeText(this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            mWxapi.sendReq(req);
            finish();
        }
    }


    @Override
    public void onError() {

    }

    /**
     * A phone login is saved with user type "2", the number and the hashed password, and an empty
     * openId; the dialog is dismissed before finishing.
     */
    @Override
    public void onLoginSuccess(LoginBean result) {
        SpUtil.saveUserInfo(result, SpUtil.saveUserType("2", mNumberStr, mMd5Pwd, ""));
        mRxDialog.dismiss();
        finish();
    }

    @Override
    public void onLoginError(String msg) {
        mRxDialog.dismiss();
        RxToast.error(LoginActivity.this, msg).show();
    }

    /**
     * Called by the presenter when a request starts; the dialog stays until a success or error
     * callback dismisses it.
     */
    @Override
    public void onLoading() {
        mRxDialog.show();
    }


    @Override
    public void onCheckError() {
        mRxDialog.dismiss();
        RxToast.error(LoginActivity.this, "QQ登陆失败").show();
    }

    /**
     * The "not_back" flag is cleared before ret is checked, so it is reset on both outcomes. Only
     * ret 200 counts as success and saves user type "1" with the QQ openId; any other ret goes to
     * onThirdlyLoginError.
     */
    @Override
    public void onThirdlyLoginSuccess(LoginBean bean) {
        SharedPreferences sp = getSharedPreferences("back_sp", Context.MODE_PRIVATE);
        sp.edit().putBoolean("not_back", false).apply();
        if (bean.getRet() == 200) {
            mRxDialog.dismiss();
            SpUtil.saveUserInfo(bean, SpUtil.saveUserType("1", "", "", mOpenId));
            finish();
            LogUtils.i("----------------------->：" + bean.getMsg());
        } else {
            onThirdlyLoginError();
        }
    }

    @Override
    public void onThirdlyLoginError() {
        mRxDialog.dismiss();
        RxToast.error(LoginActivity.this, "QQ登陆失败").show();
    }

    /**
     * A ret of 200 with data "1" means the openId is registered and goes straight to login; 200
     * with "0" registers first, which then leads to onThirdlyRegisterSuccess; any ret other than
     * 200 shows the check error.
     */
    @Override
    public void onCheckThirdlyRegisterSuccess(RegisterBean bean) {
        int ret = bean.getRet();
        if (ret == 200 && bean.getData().equals("1")) { //代表已注册
            doQQLogin(); //登陆
        }
        if (ret == 200 && bean.getData().equals("0")) { //代表用户未注册
            doRegister();  //注册
        }
        if (ret != 200) {
            onCheckError();
        }
    }

    /**
     * Besides ret 200, a ret of 700 with the message "该帐号已经注册" is also treated as registered and
     * proceeds to login. The dialog is shown again so it covers the login request.
     */
    @Override
    public void onThirdlyRegisterSuccess(ThirdlyRegisterBean bean) {
        mRxDialog.show();
        int ret = bean.getRet();
        LogUtils.i("onThirdlyRegisterSuccess----------------------->：" + ret);
        if (ret == 200) {
            doQQLogin();
            LogUtils.i("onThirdlyRegisterSuccess---------200-------------->：" + ret);
        } else if (ret == 700 && bean.getMsg().equals("该帐号已经注册")) {
            doQQLogin();
            LogUtils.i("onThirdlyRegisterSuccess--------------700--------->：");
        } else {
            onThirdlyRegisterError();
        }

    }

    @Override
    public void onThirdlyRegisterError() {
        mRxDialog.dismiss();
        RxToast.error(LoginActivity.this, "QQ注册失败").show();
    }

    /**
     * Registration sends the openId, type "1", the app package and the CHANNEL manifest meta-data
     * as platform.
     */
    private void doRegister() {
        if (mThirdlyLoginPresent != null) {
            Map<String, String> params = new TreeMap<>();
            params.put("type", "1");
            params.put("openId", mOpenId);
            params.put("package", Contents.APP_PACKAGE);
            params.put("platform", PackageUtil.getAppMetaData(this, "CHANNEL"));
            mThirdlyLoginPresent.toThirdlyRegister(params);
        }
    }

    /**
     * Uses the same openId and type "1" as the registration check; the result comes back in
     * onThirdlyLoginSuccess.
     */
    private void doQQLogin() {
        if (mThirdlyLoginPresent != null) {
            Map<String, String> params = new TreeMap<>();
            params.put("openId", mOpenId);
            params.put("type", "1");
            mThirdlyLoginPresent.toThirdlyLogin(params);
        }
    }

    @Override
    protected void initImmersionBar(int color) {

    }

    /**
     * Detaches this activity from both shared presenters so they stop calling back into it, and
     * clears the "not_back" flag.
     */
    @Override
    protected void release() {
        if (mLoginPresent != null) {
            mLoginPresent.unregisterCallback(this);
        }
        if (mThirdlyLoginPresent != null) {
            mThirdlyLoginPresent.unregisterCallback(this);
        }
        SharedPreferences sp = getSharedPreferences("back_sp", Context.MODE_PRIVATE);
        sp.edit().putBoolean("not_back", false).apply();

    }
}
