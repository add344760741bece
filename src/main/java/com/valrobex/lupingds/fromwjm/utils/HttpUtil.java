package com.valrobex.lupingds.fromwjm.utils;

import com.elmemex.base.BaseApplication;
import com.elmemex.base.ads.GsonUtils;
import com.elmemex.base.ads.LogUtils;
import com.elmemex.base.util.HttpUtils;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Requests to the user server, and to WeChat's sign-in service.
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";

    public interface OnAnswer<T> {
        /** bean: the parsed answer, or null when no usable answer came. */
        void onAnswer(T bean);
    }

    /**
     * Posts the params form-encoded to path on the user server from a worker thread, and hands
     * the parsed answer to onAnswer on the main thread.
     */
    public static <T> void post(String path, Map<String, String> params, Class<T> type, OnAnswer<T> onAnswer) {
        call(path, () -> HttpUtils.postForm(Contents.host() + path, params), type, onAnswer);
    }

    /** As post, with a GET of a whole address. */
    public static <T> void get(String url, Class<T> type, OnAnswer<T> onAnswer) {
        call(url, () -> HttpUtils.get(url), type, onAnswer);
    }

    private static <T> void call(String name, Callable<String> request, Class<T> type, OnAnswer<T> onAnswer) {
        new Thread(() -> {
            T bean = null;
            try {
                bean = GsonUtils.parseObject(request.call(), type);
            } catch (Exception e) {
                LogUtils.e(TAG, name + " failed: " + e);
            }
            T answer = bean;
            BaseApplication.getMainHandler().post(() -> onAnswer.onAnswer(answer));
        }, TAG).start();
    }
}
