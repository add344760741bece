package com.elmemex.base.ads;

import com.elmemex.base.util.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Fetches the ad config and the phone list from the ad server and stores them in preferences,
 * where AdManager reads them. A failed request leaves what was stored.
 */
public class AdsManager {
    private static final String TAG = "AdsManager";

    /**
     * The ad server: the "ad_host" system property, else ADConstants.AD_HOST.
     */
    static String host() {
        return System.getProperty("ad_host", ADConstants.AD_HOST);
    }

    public void getState(Map<String, String> params) {
        request(ADConstants.YTK_ADCONFIG, params, body -> {
            AdsConfig config = GsonUtils.parseObject(body, AdsConfig.class);
            if (config == null || config.getRet() != 200 || config.getData() == null) {
                LogUtils.e(TAG, "ad config refused: " + body);
                return;
            }
            AdPage data = config.getData();
            save(ADConstants.LIST_PAGE, data.getList_page());
            save(ADConstants.TOOLS_PAGE, data.getTools_page());
            save(ADConstants.DECIBEL_PAGE, data.getDecibel_meter());
            save(ADConstants.COMPASS_PAGE, data.getCompass());
            save(ADConstants.SETTING_PAGE, data.getSetting_page());
            save(ADConstants.START_PAGE, data.getStart_page());
            save(ADConstants.EXIT_PAGE, data.getExit_page());
            save(ADConstants.AD_KEYS, data.getAdvertisement());
        });
    }

    public void getPhoneList(Map<String, String> params) {
        request(ADConstants.YTK_PHONE_LIST, params,
                body -> SharedPreferencesUtil.getInstance().putString(ADConstants.PHONE_LIST, body));
    }

    private void save(String key, Object bean) {
        SharedPreferencesUtil.getInstance().putString(key, GsonUtils.toJson(bean));
    }

    private interface OnAnswer {
        void onAnswer(String body);
    }

    /**
     * Posts the params form-encoded on a worker thread; only a 200 answer reaches onAnswer.
     */
    private void request(String url, Map<String, String> params, OnAnswer onAnswer) {
        new Thread(() -> {
            try {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection)
                        new URL(url.replace(ADConstants.AD_HOST, host())).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                if (connection.getResponseCode() != 200) {
                    LogUtils.e(TAG, url + " answered " + connection.getResponseCode());
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                }
                onAnswer.onAnswer(body.toString("UTF-8"));
            } catch (Exception e) {
                LogUtils.e(TAG, url + " failed: " + e);
            }
        }, TAG).start();
    }
}
