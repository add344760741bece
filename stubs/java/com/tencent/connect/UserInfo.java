package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the QQ SDK's UserInfo (not served). There is no QQ service to hold a profile, so
 * asking for it answers onError on the main thread.
 */
public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onError(new UiError(-1, "no QQ profile in the stand-in")));
    }
}
