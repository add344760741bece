/*
 * Drives the account screens through Robolectric. A test starts SettingsActivity, clicks its rows,
 * and follows each click into the screen it launched by reading the intent the shadow recorded.
 * Activities started through start are kept and destroyed after each test. Phone login,
 * registration and password reset share helpers that fill the fields and press the button. QQ,
 * WeChat, sign-out, account cancelling and VIP purchase are judged by toasts, the saved user_info
 * preferences and the Settings header. Steps whose answer comes from a server are checked through
 * waitFor rather than straight after the click.
 */
package com.valrobex.lupingds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmemex.base.util.AdVIPUtil;
import com.valrobex.lupingds.activity.SettingsActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valrobex.lupingds.fromwjm.ui.activity.LoginActivity;
import com.sun.net.httpserver.HttpServer;
import com.valrobex.lupingds.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import stubs.AdConfigServer;

/** Settings, login, registration, QQ/WeChat, sign-out and cancelling, VIP purchase. */
public class AccountTest extends TestSupport {
    /**
     * Controllers of the activities this test started through start. JUnit 4 makes a new instance
     * for each test method, so the list begins empty each time.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Destroys what the test started, so the shared presenters forget its screens. */
    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : started) controller.destroy();
    }

    /**
     * Builds the activity with the given intent (null for a plain launch) and runs it through
     * setup to the resumed, visible state. Its controller is registered so destroyActivities tears
     * it down.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private SettingsActivity settings() {
        return start(SettingsActivity.class, null);
    }

    /** Clicks the view and starts the screen that the click asked for; null if none. */
    private Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        // Taking the intent off the shadow's queue means each later call sees only intents started
        // after its own click.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) return null;
        // The component's class name is loaded and narrowed to Activity. An intent that names no
        // component, such as the online-service view intent, is read directly by its test instead.
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /**
     * The id must name an EditText, or the cast fails; any earlier text is replaced.
     */
    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Used where the toast comes only after a server answer, so reading it right after the click
     * would still see an older toast.
     */
    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks 确定 on the dialog on top (its last view with that text; a message may hold it too). */
    private static void clickSure() {
        ArrayList<View> found = new ArrayList<>();
        latestDialog().getWindow().getDecorView().findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT);
        // Takes the last match in traversal order. With no match, get(-1) throws and fails the
        // test.
        found.get(found.size() - 1).performClick();
    }

    /**
     * The app's user_info preferences, which the tests read for isLogin, id, user_type and
     * vip_level and write for login_time.
     */
    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /** The login page as Settings opens it, privacy box ticked. */
    private LoginActivity loginPage(SettingsActivity settings) throws Exception {
        // Ticking checkPrivacy up front lets callers log in without hitting the privacy-consent
        // toast. phoneLoginWithItsErrors opens the page itself to see that toast.
        LoginActivity login = (LoginActivity) open(settings, R.id.rl_login);
        login.findViewById(R.id.checkPrivacy).performClick();
        return login;
    }

    /**
     * Only fills the fields and presses login. Callers check the outcome themselves, since some
     * answers arrive asynchronously.
     */
    private void phoneLogin(LoginActivity login, String number, String pwd) {
        type(login, R.id.number, number);
        type(login, R.id.pwd, pwd);
        login.findViewById(R.id.login).performClick();
    }

    /** Fills and sends the register ("0") or reset ("1") page that the login page opens. */
    private Activity numberPage(LoginActivity login, String type, String number, String pwd, String again)
            throws Exception {
        // Any type other than "0" opens the change_pwd page. Each call opens a fresh page from the
        // same login page.
        Activity page = open(login, type.equals("0") ? R.id.login_register : R.id.change_pwd);
        type(page, R.id.et_number, number);
        type(page, R.id.et_pwd, pwd);
        type(page, R.id.et_pwd_again, again);
        page.findViewById(R.id.btn_sure).performClick();
        return page;
    }

    /**
     * Registers through a fresh login page and waits for the register page to finish, which later
     * steps rely on before logging in with the same number.
     */
    private void register(SettingsActivity settings, String number, String pwd) throws Exception {
        Activity page = numberPage(loginPage(settings), "0", number, pwd, pwd);
        waitFor(page::isFinishing);
    }

    @Test
    public void settingsOpensItsPages() throws Exception {
        SettingsActivity settings = settings();
        // Before any login, the header shows the log-in prompt.
        assertEquals("立即登录", text(settings, R.id.tv_login));
        // Each open consumes the intent the previous click started, so the rows are checked one
        // after another from the same Settings screen.
        assertEquals("SendFeedbackActivity", open(settings, R.id.constrant_feedback).getClass().getSimpleName());
        Activity about = open(settings, R.id.constrant_about_us);
        assertEquals("屏幕录制", text(about, R.id.appName));
        Activity declaim = open(settings, R.id.constrant_safety);
        assertEquals("权限说明", text(declaim, R.id.tv_title));
        assertTrue(text(declaim, R.id.tv_content).startsWith("屏幕录制会在"));
        assertEquals("WebViewActivity", open(settings, R.id.constrant_security).getClass().getSimpleName());
        // The agreement and SDK-list screens are identified by their extras rather than their
        // class.
        assertEquals("fuwu", open(settings, R.id.constrant_yonghu).getIntent().getStringExtra("agreement_flag"));
        assertTrue(open(settings, R.id.sdkList).getIntent().getStringExtra("url_key").contains("sdklist"));
        // This row starts an implicit ACTION_VIEW intent with no component, so the intent is read
        // straight from the shadow instead of through open.
        settings.findViewById(R.id.constrant_online).performClick();
        Intent online = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, online.getAction());
        assertTrue(online.getDataString().contains("webim"));
        assertEquals("BuyVipActivity", open(settings, R.id.iv_vip_go).getClass().getSimpleName());
    }

    @Test
    public void clearDefaultsAndAdjustPosition() throws Exception {
        // Values are seeded before Settings starts, so clearing has something to reset.
        prefs().putBoolean("has_float", true);
        prefs().putInt("recorder_px", 2);
        SettingsActivity settings = settings();
        settings.findViewById(R.id.constrant_clear_default).performClick();
        assertEquals("确定清除默认设置方式？", ((TextView) latestDialog().findViewById(R.id.tv_msg)).getText());
        // Confirming resets has_float to false and recorder_px to 0, then toasts.
        latestDialog().findViewById(R.id.btn_sure).performClick();
        assertFalse(prefs().getBoolean("has_float"));
        assertEquals(0, prefs().getInt("recorder_px"));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.constrant_ajustpx).performClick();
        // The position picker is the application shadow's latest popup. Choosing the second
        // position stores 2 under ajust_px and dismisses it.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.tv_position2).performClick();
        assertEquals(2, prefs().getInt("ajust_px"));
        assertFalse(pop.isShowing());
    }

    @Test
    public void phoneLoginWithItsErrors() throws Exception {
        SettingsActivity settings = settings();
        // Registering first means the later refusals come only from the privacy box and the
        // password.
        register(settings, "13800000001", "secret");
        // Opened without loginPage, so the privacy box is still unticked for the first attempt.
        LoginActivity login = (LoginActivity) open(settings, R.id.rl_login);
        phoneLogin(login, "13800000001", "secret");
        assertEquals("请先同意隐私政策和用户协议", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.checkPrivacy).performClick();
        // An empty password is rejected before any request, so the toast is already there without
        // waiting.
        phoneLogin(login, "13800000001", "");
        assertEquals("账号，密码不能不空", ShadowToast.getTextOfLatestToast());
        // A wrong password is refused by the server, which takes time to answer; the login page
        // must stay open.
        phoneLogin(login, "13800000001", "wrong");
        waitForToast("密码错误");
        assertFalse(login.isFinishing());

        phoneLogin(login, "13800000001", "secret");
        waitFor(login::isFinishing);
        // The header shows the server's id for the account. A newly started Settings reads the
        // same id back from user_info.
        String id = userServer.idOf("mobile:13800000001");
        assertEquals(id, text(settings, R.id.tv_login));
        assertEquals("您还不是VIP", text(settings, R.id.tv_login_tip));
        assertTrue(user().getBoolean("isLogin", false));
        assertEquals(id, user().getString("id", ""));
        assertEquals(id, text(settings(), R.id.tv_login));
    }

    @Test
    public void registerAndResetPassword() throws Exception {
        SettingsActivity settings = settings();
        LoginActivity login = loginPage(settings);
        numberPage(login, "0", "", "abc", "abc");
        assertEquals("手机号和密码不能为空", ShadowToast.getTextOfLatestToast());
        numberPage(login, "0", "13800000002", "abc", "abd");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // The method reference evaluates numberPage once, when the argument is built, and
        // afterwards only that page's isFinishing is checked.
        waitFor(numberPage(login, "0", "13800000002", "abc", "abc")::isFinishing);
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
        // The same number a second time is refused by the server, so the toast is awaited.
        numberPage(login, "0", "13800000002", "abc", "abc");
        waitForToast("该帐号已经注册");

        // Type "1" opens the reset page. Once it finishes, the old password is refused and only
        // the new one logs in.
        waitFor(numberPage(login, "1", "13800000002", "new", "new")::isFinishing);
        assertEquals("密码已重置，请登录", ShadowToast.getTextOfLatestToast());
        phoneLogin(login, "13800000002", "abc");
        waitForToast("密码错误");
        phoneLogin(login, "13800000002", "new");
        waitFor(login::isFinishing);
    }

    @Test
    public void qqLoginRegistersThenLogsInAndWeChatIsMissing() throws Exception {
        SettingsActivity settings = settings();
        LoginActivity login = loginPage(settings);
        login.findViewById(R.id.weiXin).performClick();
        // The WeChat button is expected only to toast about the missing client, leaving the login
        // page open for the QQ attempt.
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.qq).performClick();
        // The QQ login stores user_type "1" in user_info and shows the new id in the header.
        waitFor(login::isFinishing);
        String id = user().getString("id", "");
        assertEquals(id, text(settings, R.id.tv_login));
        assertEquals("1", user().getString("user_type", ""));

        // With user_info cleared, a second QQ login still gets the same id, so the existing
        // account is found rather than a new one made.
        user().edit().clear().apply();
        LoginActivity again = loginPage(settings);
        again.findViewById(R.id.qq).performClick();
        waitFor(again::isFinishing);
        assertEquals(id, user().getString("id", ""));
    }

    @Test
    public void aFailedQqLoginSaysSoAndFreesThePage() throws Exception {
        LoginActivity login = loginPage(settings());
        int down;
        // Binding port 0 picks a free port, which is closed again at once, so user_host points at
        // a port with nothing listening and the QQ request cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            down = closed.getLocalPort();
        }
        System.setProperty("user_host", "http://127.0.0.1:" + down + "/");
        login.findViewById(R.id.qq).performClick();
        waitForToast("QQ登陆失败");
        // After the failure, the latest dialog must be dismissed.
        assertFalse(latestDialog().isShowing());

        // The server knows the account but refuses to log it in.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // thirdCheck answers ret 200 with data "1", and every other /user/ path answers ret 400.
        // The account therefore looks registered, but the login itself is refused.
        refusing.createContext("/user/", exchange -> AdConfigServer.sendJson(exchange,
                exchange.getRequestURI().getPath().endsWith("thirdCheck")
                        ? "{\"ret\":200,\"msg\":\"\",\"data\":\"1\"}" : "{\"ret\":400,\"msg\":\"该帐号未注册\"}"));
        refusing.start();
        System.setProperty("user_host", "http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
        // Clears the toast left by the first attempt, so waitForToast sees only the new one.
        ShadowToast.reset();
        login.findViewById(R.id.qq).performClick();
        waitForToast("QQ登陆失败");
        assertFalse(latestDialog().isShowing());
        assertFalse(login.isFinishing());
        refusing.stop(0);
    }

    /** The intent by which WeChat answers the sign-in request, built by the WeChat SDK's own sender. */
    private static Intent fromWeChat(int errCode, String code) {
        // The response carries errCode and code, and toBundle writes them in the SDK's bundle
        // format.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token key and target package go into the Args that MMessageActV2.send uses to
        // address the app. The activity it starts is then read from the application shadow.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.valrobex.lupingds";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** WeChat answers: the entry page handles it, closes, and is destroyed as Android does next. */
    private static void weChatAnswers(int errCode, String code) {
        // The entry activity is not kept in started, so it is destroyed here once it finishes.
        ActivityController<WXEntryActivity> entry =
                Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(errCode, code)).setup();
        waitFor(entry.get()::isFinishing);
        entry.destroy();
    }

    @Test
    public void weChatAnswerSignsInAndARefusalClosesWithAMessage() throws Exception {
        SettingsActivity settings = settings();
        // A successful answer with a code signs in as an account stored with user_type "3".
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "code-1");
        String id = user().getString("id", "");
        assertEquals(id, text(settings, R.id.tv_login));
        assertEquals("3", user().getString("user_type", ""));

        user().edit().clear().apply();
        // The same code, after user_info is cleared, yields the same id.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "code-1");
        assertEquals(id, user().getString("id", ""));

        user().edit().clear().apply();
        // A denied authorization carries no code. The page toasts and leaves isLogin false.
        weChatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals("微信授权失败", ShadowToast.getTextOfLatestToast());
        assertFalse(user().getBoolean("isLogin", false));
    }

    @Test
    public void signOutCancelAccountAndExpiry() throws Exception {
        SettingsActivity settings = settings();
        // Before any login, the cancel-account row only toasts.
        settings.findViewById(R.id.rl_logout).performClick();
        assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
        register(settings, "13800000003", "pw");
        // The server marks the account VIP level 1 until 2099-01-01 before login, so the login
        // answer carries it into the header tip.
        userServer.setVip(userServer.idOf("mobile:13800000003"), 1, "2099-01-01");
        phoneLogin(loginPage(settings), "13800000003", "pw");
        waitFor(() -> AdVIPUtil.isVIP());
        assertEquals("VIP等级：1  有效期：2099-01-01", text(settings, R.id.tv_login_tip));

        // Clicking the login row while logged in asks for confirmation. Confirming signs out and
        // clears both the login and VIP.
        settings.findViewById(R.id.rl_login).performClick();
        clickSure();
        assertEquals("立即登录", text(settings, R.id.tv_login));
        assertFalse(user().getBoolean("isLogin", false) || AdVIPUtil.isVIP());

        LoginActivity login = loginPage(settings);
        phoneLogin(login, "13800000003", "pw");
        waitFor(login::isFinishing);
        // The cancel-account row asks for confirmation. Afterwards the server no longer knows the
        // number.
        settings.findViewById(R.id.rl_logout).performClick();
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "您确定要注销此账号吗？"));
        clickSure();
        waitForToast("注销成功！");
        assertEquals("立即登录", text(settings, R.id.tv_login));
        assertNull(userServer.idOf("mobile:13800000003"));

        // A login stored 31 days ago: 31L*24*3600*1000 = 2,678,400,000 ms. This fits only because
        // 31L makes the product long, since int tops out at 2,147,483,647. A new Settings then
        // reports the login expired and clears isLogin.
        user().edit().putBoolean("isLogin", true).putString("id", "10001")
                .putLong("login_time", System.currentTimeMillis() - 31L * 24 * 3600 * 1000).apply();
        assertEquals("立即登录", text(settings(), R.id.tv_login));
        assertEquals("身份登录已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(user().getBoolean("isLogin", false));
    }

    @Test
    public void buyVipNeedsLoginAndStaysUnpaid() throws Exception {
        SettingsActivity settings = settings();
        // Buying before login toasts and starts LoginActivity from the purchase page itself.
        Activity buy = open(settings, R.id.iv_vip_go);
        buy.findViewById(R.id.btn_buy).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());

        register(settings, "13800000004", "pw");
        LoginActivity login = loginPage(settings);
        phoneLogin(login, "13800000004", "pw");
        waitFor(login::isFinishing);
        // The same purchase page, now logged in, tries to pay. The payment does not complete, so
        // vip_level stays 0 and isVIP false.
        buy.findViewById(R.id.btn_buy).performClick();
        waitForToast("支付未完成，您还不是VIP");
        assertEquals(0, user().getInt("vip_level", 0));
        assertFalse(AdVIPUtil.isVIP());
    }
}
