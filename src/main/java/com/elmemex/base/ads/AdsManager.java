package com.elmemex.base.ads;

import com.elmemex.base.util.HttpUtils;
import com.elmemex.base.util.SharedPreferencesUtil;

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
            if (config == null || config.getData() == null) {
                LogUtils.e(TAG, "ad config without data: " + body);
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
     * Posts the params on a worker thread; only an answer with ret 200 reaches onAnswer.
     */
    private void request(String url, Map<String, String> params, OnAnswer onAnswer) {
        new Thread(() -> {
            try {
                String body = HttpUtils.postForm(url.replace(ADConstants.AD_HOST, host()), params);
                BaseNetBean answer = GsonUtils.parseObject(body, BaseNetBean.class);
                if (answer == null || answer.getRet() != 200) {
                    LogUtils.e(TAG, url + " refused: " + body);
                    return;
                }
                onAnswer.onAnswer(body);
            } catch (Exception e) {
                LogUtils.e(TAG, url + " failed: " + e);
            }
        }, TAG).start();
    }
}
