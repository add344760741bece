/*
 * Tests the web-page screen, the agreement text screen and the feedback form. WebViewActivity's
 * companion helpers build intents whose URL_KEY extra carries the page address. The web screen
 * loads that address into its WebView. AgreementContentActivity picks its title and text from the
 * agreement_flag extra. SendFeedbackActivity refuses an empty text and otherwise hands a mail
 * intent to the system.
 */
package com.elmemex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elmemex.base.ads.WebViewActivity;
import com.elmemex.base.feedback.SendFeedbackActivity;
import com.valrobex.lupingds.R;
import com.valrobex.lupingds.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The web pages, the agreement text and the feedback form. */
public class PagesTest extends TestSupport {

    private static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void webPagesLoadTheirAddressAndBackLeaves() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.Companion.goToPrivacyPolicy(from);
        Intent privacy = started(from);
        // The privacy address ends with the app name and package as query parameters.
        assertTrue(privacy.getStringExtra(WebViewActivity.URL_KEY)
                .endsWith("privacy_policy.html?app_name=屏幕录制&pack_name=com.valrobex.lupingds"));
        WebViewActivity.Companion.gotoSDKList(from);
        // The SDK-list address carries the channel, which is _official unless a test changes it;
        // ToolsTest restores that value after changing it.
        assertTrue(started(from).getStringExtra(WebViewActivity.URL_KEY).contains("&channel=_official&"));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        // The page's root view holds the WebView as its second child.
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(R.id.view)).getChildAt(1);
        assertEquals(privacy.getStringExtra(WebViewActivity.URL_KEY), shadowOf(web).getLastLoadedUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        WebViewActivity.Companion.goToH5(RuntimeEnvironment.getApplication(), "https://support.example/x");
        Intent h5 = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Starting an activity from the application context, which is not an activity, requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((h5.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void agreementPageShowsTheTextOfItsFlag() {
        // The flag value fuwu selects the user service agreement; without the extra the privacy
        // policy is shown.
        Intent service = new Intent().putExtra("agreement_flag", "fuwu");
        Activity page = Robolectric.buildActivity(AgreementContentActivity.class, service).setup().get();
        assertEquals("用户服务协议", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.tv_content)).getText().toString().startsWith("一、服务内容"));
        Activity privacy = Robolectric.buildActivity(AgreementContentActivity.class).setup().get();
        assertEquals("隐私政策", ((TextView) privacy.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void feedbackRefusesEmptyTextAndMailsTheRest() {
        SendFeedbackActivity page = Robolectric.buildActivity(SendFeedbackActivity.class).setup().get();
        page.findViewById(R.id.btn_submit).performClick();
        // An empty text gives a toast and keeps the form open.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        ((EditText) page.findViewById(R.id.et_content)).setText("录屏没有声音");
        ((EditText) page.findViewById(R.id.et_contact)).setText("13800000000");
        page.findViewById(R.id.btn_submit).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = started(page).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@mail.example", mail.getDataString());
        // The mail body is the feedback text, a newline, then the contact.
        assertEquals("录屏没有声音\n13800000000", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(page.isFinishing());
    }
}
