/*
 * Holds string constants for the ad system. These cover the config server address and two endpoint
 * URLs built from it, page identifiers, per-network SDK app and slot ids, and lookup keys for ad
 * state.
 */
package com.elmemex.base.ads;

public class ADConstants {

    public final static String AD_HOST = "http://203.0.113.1:8080/";

    /**
     * Each endpoint is AD_HOST plus a relative path, so changing AD_HOST moves both. AD_HOST
     * already ends in a slash, so the paths must not start with one.
     */
    public final static String YTK_ADCONFIG = AD_HOST + "app/adconfig";
    public final static String YTK_PHONE_LIST = AD_HOST + "app/phonelist";

    /**
     * Page ids passed to AdController.Builder.setPage; START_PAGE is the one both splash
     * activities use.
     */
    public final static String COMPASS_PAGE = "compass_page";//指南针
    public final static String TOOLS_PAGE = "tools_page";//实用工具
    public final static String DECIBEL_PAGE = "decibel_page";//噪音仪
    public final static String SETTING_PAGE = "setting_page";//更多页面
    public final static String START_PAGE = "start_page";//闪屏
    public final static String EXIT_PAGE = "exit_page";//退出弹窗
    public final static String LIST_PAGE = "list_page";//主页面

    /**
     * For each of the two networks, the app id comes first, followed by one slot id per ad format.
     */
    public final static String GDT_APP_KEY = "YOUR_GDT_APP_ID";
    public final static String GDT_SPLASH_ID = "YOUR_GDT_SPLASH_ID";
    public final static String GDT_BANNER_ID = "YOUR_GDT_BANNER_ID";
    public final static String GDT_INSERT_ID = "YOUR_GDT_INSERT_ID";
    public final static String GDT_NATIVE_ID = "YOUR_GDT_NATIVE_ID";
    public final static String GDT_JILI_ID = "YOUR_GDT_REWARD_ID";

    public final static String TOUTIAO_ID = "YOUR_TOUTIAO_APP_ID";
    public final static String TOUTIAO_SPLASH_ID = "YOUR_TOUTIAO_SPLASH_ID";
    public final static String TOUTIAO_BANNER_ID = "YOUR_TOUTIAO_BANNER_ID";
    public final static String TOUTIAO_NATIVE = "YOUR_TOUTIAO_NATIVE_ID";
    public final static String TOUTIAO_INSERT_ID = "YOUR_TOUTIAO_INSERT_ID";
    public final static String TOUTIAO_JILI = "YOUR_TOUTIAO_REWARD_ID";

    /**
     * Lookup keys named by ad kind and the state they label. Matching is on the exact value, so
     * editing a value changes the key while renaming the constant does not.
     */
    public static final String AD_APP_LOAD_TIME = "ad_app_load_time";
    public static final String AD_APP_BACKGROUND_TIME = "ad_app_background_time";

    public static final String AD_SPLASH_STATUS = "ad_splash_status";
    public static final String AD_VIDEO_STATUS = "ad_video_status";
    public static final String AD_BANNER_NEVER_SHOW = "ad_banner_never_show";
    public static final String AD_INSERT_STATUS = "ad_insert_status";
    public static final String AD_NATIVE_STATUS = "ad_native_status";

    public static final String AD_BANNER_IS_TIMER = "ad_banner_is_timer";
    /**
     * This value is upper-case, unlike the other keys, and string matching is case-sensitive.
     */
    public static final String AD_BANNER_LAST_CHANGE = "AD_BANNER_LAST_CHANGE";
    /**
     * The name and value differ here: the value says last_origin while the name says LAST_SHOW, so
     * search by value when tracing its use.
     */
    public static final String AD_INSERT_LAST_SHOW = "ad_insert_last_origin";
    public static final String AD_NATIVE_LAST_SHOW = "ad_native_last_origin";
    public static final String AD_VIDEO_LAST_SHOW = "ad_video_last_origin";

    /**
     * Likewise, these SHOW_PERIOD names hold change_period values.
     */
    public static final String AD_INSERT_SHOW_PERIOD = "ad_insert_change_period";
    public static final String AD_NATIVE_SHOW_PERIOD = "ad_native_change_period";
    public static final String AD_VIDEO_SHOW_PERIOD = "ad_video_change_period";

    public static final String AD_VIDEO_SHOW_COUNT = "ad_video_count";
    public static final String AD_VIDEO_SHOW_TIMES = "ad_video_times";
    public static final String AD_SPREAD_PERIOD = "ad_spread_period";

    public static final String AD_VIP = "ad_vip";

    public final static String CLICK_COUNT_CHENGYU = "click_chengyu";
    public final static String CLICK_COUNT_APK = "click_apk";

    public static final String PHONE_LIST = "phone_list";
    public static final String HAS_VIDEO = "has_video";
    public static final String AD_KEYS = "ad_keys";
    public static final String TAG_VIDEO = "tag_video";
}
