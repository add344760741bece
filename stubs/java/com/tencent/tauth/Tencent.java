package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the QQ SDK's Tencent (not served), a plain sign-in: login opens no QQ screen and
 * answers at once with a new access token and the openid that stays the same for this device and
 * app id, so the app's own registration and login with the openid run for real.
 */
public class Tencent {
    /** Lifetime of an access token, in seconds (90 days). */
    private static final long EXPIRES_IN = 90L * 24 * 3600;
    private final QQToken token;
    private final Context context;

    private Tencent(String appId, Context context) {
        token = new QQToken(appId);
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** Answers onComplete on the main thread with access_token, expires_in and openid. */
    public void login(Activity activity, String scope, IUiListener listener) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String openId = UUID.nameUUIDFromBytes((token.getAppId() + "/" + device).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").toUpperCase();
        JSONObject answer = new JSONObject();
        try {
            answer.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            answer.put("expires_in", EXPIRES_IN);
            answer.put("openid", openId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(answer));
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** login starts no QQ screen, so no activity result belongs to it: always false. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** As onActivityResultData: no QQ screen's result to hand over. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }
}
