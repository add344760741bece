package com.valrobex.lupingds.fromwjm.utils;

import com.elmemex.base.BaseApplication;
import com.elmemex.base.ads.GsonUtils;
import com.elmemex.base.ads.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Requests to the user server.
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
        new Thread(() -> {
            T bean = null;
            try {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(Contents.host() + path).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                }
                bean = GsonUtils.parseObject(body.toString("UTF-8"), type);
            } catch (Exception e) {
                LogUtils.e(TAG, path + " failed: " + e);
            }
            T answer = bean;
            BaseApplication.getMainHandler().post(() -> onAnswer.onAnswer(answer));
        }, TAG).start();
    }
}
