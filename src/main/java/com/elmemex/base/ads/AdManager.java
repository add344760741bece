/*
 * Decides, for one page, which ad kinds to show and which ad source serves each one, using a JSON
 * config stored in shared preferences under the page's name. After construction, show() parses
 * that config on a worker thread, and getShowTypeAndOrigin turns it into a map from ad kind to
 * weighted sources. Each kind then passes its own switch, network and timing checks, and
 * showByOrigin builds an AbsADParent view on the main handler. Shared preferences hold the
 * cross-session state: periods, last-show stamps, the ad-free video window and the banner timer
 * flag. The manager also listens to its own views, resetting the page-click count and retrying
 * failed banners, and destroy() ends the timer, the views and the pool.
 */
package com.elmemex.base.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmemex.base.BaseApplication;
import com.elmemex.base.LogUtilsKt;
import com.elmemex.base.SplashActivity;
import com.elmemex.base.util.DateUtils;
import com.elmemex.base.util.NetworkUtils;
import com.elmemex.base.util.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the listener for every ad view it creates, so display, failure, click and close events
 * come back to this same instance.
 */
public class AdManager implements OnInsertADListener, AdReportListener {

    /**
     * Holds the view from the latest showByOrigin call; each call replaces it, so destroy and
     * cancelTask act only on the most recent view.
     */
    private AbsADParent adView;

    private String page;
    private Activity activity;
    private FrameLayout container;
    private ExecutorService pool;

    public static final String TAG = "myLog-AdManager";
    private TypeBean pageBean;
    /**
     * Counts clickNextPage calls since the last reset; interstitial callbacks and onClosedAD set
     * it back to zero.
     */
    private long pages;
    private ImageView logo;
    private boolean isLoading;
    private String tag_ad;
    /**
     * Static, so it is shared by every AdManager: it holds the time of the last onNoAD and is used
     * to space banner retries at least 10 seconds apart.
     */
    private static long lastExecuted;
    /**
     * Consecutive banner failures; a successful show resets it, and so does the switch of source
     * on the fifth failure.
     */
    private int retryCounts;
    /**
     * Filled by showByType on a pool thread and read by clickNextPage, so a click before show()
     * has finished finds it empty.
     */
    private HashMap<AD.AdType, List<OriginBean>> map;
    private TimerTask timerTask;
    private FrameLayout nativeAdLayout;
    private TextView skipView;
    /**
     * Starts true and is only ever set to false, by cancelTask or the banner closing delay; after
     * that, banners are refused for the rest of this instance's life.
     */
    private boolean isRunning = true;
    /**
     * Runs the banner rotation; replaced on each executeBanner call and shut down by cancelTask.
     */
    ScheduledExecutorService scheduledExecutorService;

    @Override
    public void clickNextPage() {
        // Shows an interstitial only when the count equals the configured times exactly; with
        // times 3 the third click shows it, and later clicks show nothing until a callback resets
        // the count to 0.
        pages++;
        LogUtils.i(TAG, "click Next Page ==" + pages);
        if (pageBean != null && pageBean.getInsert_screen() != null && pageBean.getInsert_screen().getTimes() == pages && pageBean.getInsert_screen().getStatus()) {
            LogUtils.i(TAG, "Pages ==" + pageBean.getInsert_screen().getTimes());
            showByOrigin(getAdOriginByPercent(map.get(AD.AdType.INSET)), AD.AdType.INSET, false);
        }
    }

    public AdManager(Activity activity, String page, FrameLayout container, ImageView logo, TextView skipView, boolean isLoading, String tag_ad, FrameLayout nativeAdLayout) {
        this.activity = activity;
        this.page = page;
        this.container = container;
        this.logo = logo;
        this.skipView = skipView;
        this.isLoading = isLoading;
        this.tag_ad = tag_ad;
        this.nativeAdLayout = nativeAdLayout;
        // Three worker threads, used only by show(); destroy() shuts them down.
        pool = Executors.newFixedThreadPool(3);
    }

    public void show() {
        // Reading preferences and parsing with Gson happen off the main thread; showByType also
        // runs on this worker, and each execute method posts the actual view work to the main
        // handler.
        pool.execute(() -> {
            Log.e("广告步骤4", DateUtils.formatDateForName(System.currentTimeMillis()));
            // The preference keyed by the page name holds the JSON of a TypeBean for that page.
            String str = SharedPreferencesUtil.getInstance().getString(page);
            pageBean = GsonUtils.parseObject(str, TypeBean.class);
            LogUtils.e(TAG, "pool run pageBean==" + SharedPreferencesUtil.getInstance().getString(page));
            Log.e("广告步骤5", DateUtils.formatDateForName(System.currentTimeMillis()));
            showByType();
        });
    }

    private void showByType() {
        map = getShowTypeAndOrigin();
        Log.e("广告步骤6", DateUtils.formatDateForName(System.currentTimeMillis()));
        // getShowTypeAndOrigin always returns a new map, so in practice this leaves only for an
        // empty map on the start page; an empty map on any other page shows nothing and does not
        // navigate.
        if (map == null || (map.size() == 0 && page.equals(ADConstants.START_PAGE))) {
            LogUtils.e(TAG, "START_PAGE无配置数据");
            goHome();
            return;
        }
        // HashMap iteration order is not defined, so the ad kinds of one page are handled in no
        // fixed order.
        for (AD.AdType type : map.keySet()) {
            changeAdByTime(type, map.get(type));
        }
    }

    private void changeAdByTime(AD.AdType type, List<OriginBean> originList) {
        // Pages tagged TAG_VIDEO skip banner, interstitial and native ads, but still run SETTING
        // and EXIT.
        switch (type) {
            case SPLASH://闪屏页有广告数据且未处于看视频免广告期间时显示广告，否则进入首页
            {
                Log.e("广告步骤7", DateUtils.formatDateForName(System.currentTimeMillis()));
                // Ads are allowed once the ad-free window has passed; with a 60000 ms window and a
                // video 20000 ms ago, 60000 - 20000 = 40000 > 0, so the splash is skipped.
                boolean canShow = (SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_SHOW_TIMES, 0) - (System.currentTimeMillis() - SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_LAST_SHOW))) <= 0;
                // pageBean is non-null here, because a SPLASH entry exists only when the config
                // had a spread_screen.
                if (pageBean.getSpread_screen().getStatus() && NetworkUtils.isConnected(BaseApplication.sInstance) && canShow) {
                    LogUtilsKt.iLog(this, "页面:闪屏页", "需要显示吗:true");
                    BaseApplication.getMainHandler().post(() -> showByOrigin(getAdOriginByPercent(originList), type, false));
                } else {
                    LogUtilsKt.iLog(this, "SPLASH-----开关关闭或者看视频免广告,或者无网络不执行", "");
                    goHome();
                }
                return;
            }
            case BANNER:
            {
                if (!tag_ad.equals(ADConstants.TAG_VIDEO)) {
                    executeBanner(type, originList);
                }
                return;
            }

            case INSET:
            {
                if (!tag_ad.equals(ADConstants.TAG_VIDEO)) {
                    executeInsert(type, originList);
                }
                return;
            }
            case SETTING: {
                executeVideo(type, originList);
                return;
            }
            case NATIVE:
                if (!tag_ad.equals(ADConstants.TAG_VIDEO)) {
                    executeNative(type, originList);
                }
                break;
            case EXIT:
                executeNativeAdvertising(type, originList);
                break;
            default:
                break;
        }
    }

    private void executeVideo(AD.AdType type, List<OriginBean> originList) {
        // Reuses the interstitial period and last-show keys for logging, but then shows the
        // rewarded video without any period or ad-free check.
        long outTime = SharedPreferencesUtil.getInstance().getLong(page + ADConstants.AD_INSERT_SHOW_PERIOD);
        long nowTime = System.currentTimeMillis();
        long lastOriginTime = SharedPreferencesUtil.getInstance().getLong(page + ADConstants.AD_INSERT_LAST_SHOW);
        long diffTime = nowTime - lastOriginTime;
        LogUtils.i(TAG, "页面:" + page + ",当前时间(" + getDate(nowTime) + ")-上次展示时间(" + getDate(lastOriginTime) + "):" + nowTime + "-" + lastOriginTime + "=" + diffTime);
        LogUtils.i(TAG, "页面:" + page + ",读取视频广告周期:" + outTime + "-" + diffTime + "=" + (outTime - diffTime));
        LogUtils.i(TAG, "页面:" + page + ",需要显示吗:" + (diffTime >= outTime));

        // A page seen for the first time gets its last-show stamp set to now; this is the only
        // place this method writes it.
        if (lastOriginTime == 0) {
            SharedPreferencesUtil.getInstance().putLong(page + ADConstants.AD_INSERT_LAST_SHOW, System.currentTimeMillis());
        }
        LogUtils.e(TAG, "VIDEO---时间到显示");
        LogUtils.e(TAG, "AdManager:tag_ad:" + tag_ad);
        BaseApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                showByOrigin(getAdOriginByPercent(originList), type, false);
            }
        });
    }

    private void executeInsert(AD.AdType type, List<OriginBean> originList) {
        // Both the config switch and network access are needed; either one missing ends the call
        // with nothing shown.
        if (!pageBean.getInsert_screen().getStatus() || !NetworkUtils.isConnected(BaseApplication.sInstance)) {
            LogUtils.e(TAG, "INSET--" + page + "---" + "开关关闭，或者无网络不执行");
            return;
        }

        long outTime = SharedPreferencesUtil.getInstance().getLong(page + ADConstants.AD_INSERT_SHOW_PERIOD);
        long nowTime = System.currentTimeMillis();
        long lastOriginTime = SharedPreferencesUtil.getInstance().getLong(page + ADConstants.AD_INSERT_LAST_SHOW);
        long diffTime = nowTime - lastOriginTime;
        long videoCount = SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_SHOW_COUNT);
        long videoLastOrigin = SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_LAST_SHOW);
        // Same ad-free rule as the splash: the stored window minus the time elapsed since the last
        // video must be zero or less.
        boolean canShow = (SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_SHOW_TIMES, 0) - (System.currentTimeMillis() - SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_LAST_SHOW))) <= 0;
        LogUtils.i(TAG, "页面:" + page + ",当前时间(" + getDate(nowTime) + ")-上次展示时间(" + getDate(lastOriginTime) + "):" + nowTime + "-" + lastOriginTime + "=" + diffTime);
        LogUtils.i(TAG, "页面:" + page + ",读取插屏广告周期:" + outTime + "-" + diffTime + "=" + (outTime - diffTime));
        LogUtils.i(TAG, "页面:" + page + ",看过的视频广告的间隔和次数::" + (nowTime - videoLastOrigin) + "|" + videoCount);

        LogUtils.i(TAG, "页面:" + page + ",需要显示吗:" + (lastOriginTime > 0 && diffTime >= outTime && canShow));

        // Only a zero stamp is written here; the stamp is not refreshed when an ad is shown.
        if (lastOriginTime == 0) {
            SharedPreferencesUtil.getInstance().putLong(page + ADConstants.AD_INSERT_LAST_SHOW, System.currentTimeMillis());
        }

        // On the first visit the stamp was 0, so diffTime equals the whole epoch time and passes
        // any period; with a 30000 ms period and a stamp 12000 ms old, 12000 < 30000 and nothing
        // shows.
        if (diffTime >= outTime && canShow) {
            LogUtils.e(TAG, "INSET---时间到显示");
            LogUtils.e(TAG, "AdManager:tag_ad:" + tag_ad);
            BaseApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    showByOrigin(getAdOriginByPercent(originList), type, false);
                }
            });
        } else {
            LogUtils.e(TAG, "INSET---时间未到不显示");
        }
    }

    /**
     * A fresh formatter on each call keeps SimpleDateFormat, which is not thread-safe, from being
     * shared between the pool and the main thread; the result is used only in logs.
     */
    private String getDate(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        return simpleDateFormat.format(time);
    }

    private void goHome() {
        // When isLoading is true the activity just finishes, returning to whatever was under it;
        // otherwise the activity must be a SplashActivity, or the cast throws ClassCastException.
        if (isLoading) {
            LogUtils.i(TAG, "From BackGround");
            activity.finish();
        } else {
            LogUtils.i(TAG, "From Start");
            // The 1000 ms delay runs on the main handler, so goHome may be called from a pool
            // thread.
            BaseApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((SplashActivity) activity).goHome();
                }
            }, 1000);
        }
    }

    private void executeBanner(AD.AdType type, List<OriginBean> originList) {
        if (pageBean.getBanner_screen().getStatus() && NetworkUtils.isConnected(activity.getApplicationContext())) {
            boolean canShow = (SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_SHOW_TIMES, 0) - (System.currentTimeMillis() - SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_LAST_SHOW))) <= 0;
            // An earlier timer of this manager stops first, so a repeated show() leaves one timer.
            if (scheduledExecutorService != null) {
                scheduledExecutorService.shutdownNow();
            }
            // In the ad-free period no timer runs and no banner is shown; a show() after the period
            // starts the timer again.
            if (!canShow) {   //不显示
                if (timerTask != null) {
                    timerTask.cancel();
                }
                return;
            }

            //定时切换广告源
            scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
            // The executor thread only posts to the main handler; the view work and the isRunning
            // check both happen on the main thread.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    BaseApplication.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // isRunning is read at each tick, so the closing delay or cancelTask
                            // stops the rotation at the next tick even before the executor is shut
                            // down.
                            if (isRunning) {
                                LogUtils.e(TAG, "BANNER-----定时切换广告源" + page + ADConstants.AD_BANNER_LAST_CHANGE);
                                LogUtils.e(TAG, "AdManager:tag_ad:" + tag_ad);
                                // Records when the source last changed; retryRequest_Banner
                                // compares against this to decide whether a retry is still worth
                                // it.
                                SharedPreferencesUtil.getInstance().putLong(page + ADConstants.AD_BANNER_LAST_CHANGE, System.currentTimeMillis());
                                showByOrigin(getAdOriginByPercent(originList), type, false);
                            } else {
                                timerTask.cancel();
                            }
                        }
                    }, 0);
                }
            };
            try {
                // An initial delay of 0 shows the first banner at once, then a new source every
                // change_times seconds. A change_times of zero is refused with
                // IllegalArgumentException: no banner timer runs, and the page's other ads still show.
                scheduledExecutorService.scheduleWithFixedDelay(timerTask, 0, 1000L * pageBean.getBanner_screen().getChange_times(), TimeUnit.MILLISECONDS);
                // A per-page flag that a rotation timer is running; cancelTask sets it back to
                // false.
                SharedPreferencesUtil.getInstance().putBoolean(page + ADConstants.AD_BANNER_IS_TIMER, true);

            } catch (IllegalStateException | IllegalArgumentException e) {
                e.printStackTrace();
                SharedPreferencesUtil.getInstance().putBoolean(page + ADConstants.AD_BANNER_IS_TIMER, false);
            }
            // The closing delay is set even when scheduling failed, so the banner container is
            // still cleared on time.
            closeBannerByTiming();
        } else {
            Log.e(TAG, "BANNER-----开关关闭，或者无网络不执行");
        }
    }

    private void executeNative(AD.AdType type, List<OriginBean> originList) {
        // The native switch and network gate this method in the same way as the interstitial.
        if (!pageBean.getNative_screen().getStatus() || !NetworkUtils.isConnected(BaseApplication.sInstance)) {
            LogUtils.e(TAG, "Native--" + page + "---" + "开关关闭，或者无网络不执行");
            return;
        }
        // Shares the NATIVE period and last-show keys with executeNativeAdvertising; neither
        // method writes the stamp, so while it stays 0 the period check always passes.
        long outTime = SharedPreferencesUtil.getInstance().getLong(page + ADConstants.AD_NATIVE_SHOW_PERIOD);
        long nowTime = System.currentTimeMillis();
        long lastOriginTime = SharedPreferencesUtil.getInstance().getLong(page + ADConstants.AD_NATIVE_LAST_SHOW);
        long diffTime = nowTime - lastOriginTime;
        long videoCount = SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_SHOW_COUNT);
        long videoLastOrigin = SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_LAST_SHOW);
        boolean canShow = (SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_SHOW_TIMES, 0) - (System.currentTimeMillis() - SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_LAST_SHOW))) <= 0;
        LogUtils.i(TAG, "页面:" + page + ",当前时间(" + getDate(nowTime) + ")-上次展示时间(" + getDate(lastOriginTime) + "):" + nowTime + "-" + lastOriginTime + "=" + diffTime);
        LogUtils.i(TAG, "页面:" + page + ",看过的视频广告的间隔和次数::" + (nowTime - videoLastOrigin) + "|" + videoCount);
        LogUtils.i(TAG, "页面:" + page + ",读取广告周期:" + outTime + "-" + diffTime + "=" + (outTime - diffTime));
        LogUtils.i(TAG, "页面:" + page + ",需要显示吗:" + (diffTime >= outTime && canShow));

        // Shows only when the period has passed and no ad-free video window is active.
        if (diffTime >= outTime && canShow) {
            LogUtils.e(TAG, "EXIT---时间到显示");
            BaseApplication.getMainHandler().post(() -> showByOrigin(getAdOriginByPercent(originList), type, false));
        } else {
            LogUtils.e(TAG, "EXIT---时间未到不显示");
        }
    }

    private void executeNativeAdvertising(AD.AdType type, List<OriginBean> originList) {
        // Gated on the native_advertising switch rather than native_screen, but it reads the same
        // period and stamp keys as executeNative.
        if (!pageBean.getNative_advertising().getStatus() || !NetworkUtils.isConnected(BaseApplication.sInstance)) {
            LogUtils.e(TAG, "Native--" + page + "---" + "开关关闭，或者无网络不执行");
            return;
        }
        long outTime = SharedPreferencesUtil.getInstance().getLong(page + ADConstants.AD_NATIVE_SHOW_PERIOD);
        long nowTime = System.currentTimeMillis();
        long lastOriginTime = SharedPreferencesUtil.getInstance().getLong(page + ADConstants.AD_NATIVE_LAST_SHOW);
        long diffTime = nowTime - lastOriginTime;
        long videoCount = SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_SHOW_COUNT);
        long videoLastOrigin = SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_LAST_SHOW);
        boolean canShow = (SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_SHOW_TIMES, 0) - (System.currentTimeMillis() - SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_LAST_SHOW))) <= 0;
        LogUtils.i(TAG, "页面:" + page + ",当前时间(" + getDate(nowTime) + ")-上次展示时间(" + getDate(lastOriginTime) + "):" + nowTime + "-" + lastOriginTime + "=" + diffTime);
        LogUtils.i(TAG, "页面:" + page + ",看过的视频广告的间隔和次数::" + (nowTime - videoLastOrigin) + "|" + videoCount);
        LogUtils.i(TAG, "页面:" + page + ",读取广告周期:" + outTime + "-" + diffTime + "=" + (outTime - diffTime));
        LogUtils.i(TAG, "页面:" + page + ",需要显示吗:" + (diffTime >= outTime));

        // The same period and ad-free test as executeNative decides whether the EXIT ad is posted.
        if (diffTime >= outTime && canShow) {
            LogUtils.e(TAG, "NATIVE---时间到显示");
            BaseApplication.getMainHandler().post(() -> showByOrigin(getAdOriginByPercent(originList), type, false));
        } else {
            LogUtils.e(TAG, "NATIVE---时间未到不显示");
        }
    }

    /**
     * 到配置的时间后取消广告刷新定时器，关闭Banner广告
     */
    private void closeBannerByTiming() {
        // A times of 0 keeps the banner rotating until cancelTask; with times 30 the task runs
        // 30000 ms later, stops the rotation and clears the banner container.
        if (pageBean.getBanner_screen().getTimes() != 0) {
            long times = pageBean.getBanner_screen().getTimes();
            LogUtils.i(TAG, times + " 秒后关闭Banner广告," + pageBean.getBanner_screen().getChange_times() + "秒切换广告源" + "---" + page);
            BaseApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isRunning = false;
                    cancelTask();
                }
            }, times * 1000);
        }
    }

    /**
     * Only the first two entries are weighed; an empty list makes list.get(0) throw. For the list
     * [toutiao 70, gdt 30] built from "gdt_toutiao" and "30_70", 70 >= 30, so num 31..100 picks
     * toutiao (70 of 101 values) and num 0..30 picks gdt.
     */
    private AD.AdOrigin getAdOriginByPercent(List<OriginBean> list) {
        if (list.size() == 1) {
            return list.get(0).getOrigin();
        } else {
            OriginBean originBean0 = list.get(0);
            OriginBean originBean1 = list.get(1);
            int num = new Random().nextInt(101);//获取0-100的随机数
            return originBean0.getPrecent() < originBean1.getPrecent() ? (num < originBean0.getPrecent() ? originBean0.getOrigin() : originBean1.getOrigin()) : (num > originBean1.getPrecent() ? originBean0.getOrigin() : originBean1.getOrigin());
        }
    }

    private void showByOrigin(AD.AdOrigin origin, AD.AdType type, boolean isRetry) {
        switch (origin) {
            case gdt:
                // Each call builds a new view object, so a banner tick or a retry never reuses the
                // previous ad view.
                adView = new GDT_AD();
                ((GDT_AD) adView).setSkipVew(skipView);
                LogUtils.i(TAG, "AdManager showByOrigin   广点通- gdt - " + page + " ---" + type);
                break;
            case toutiao:
                adView = new TT_AD();
                break;
            case google:
                LogUtils.i(TAG, "AdManager showByOrigin   Google-- " + page + " ---" + type);
                // falls through: no ad source here serves google either
            default:
                // Nothing is shown for an origin that no ad source serves; a splash screen moves on.
                if (AD.AdType.SPLASH.equals(type)) goHome();
                return;
        }
        // Every setter runs before showAdView, because the view needs the activity, containers and
        // listener when it loads.
        adView.setActivity(activity);
        adView.setContainer(container);
        adView.setNativeAdLayout(nativeAdLayout);
        adView.setPage(page);
        adView.setLogo(logo);
        adView.setLoading(isLoading);
        adView.setListener(this);


        // Offline, the banner container is hidden and nothing is requested; no retry is scheduled
        // from here.
        if (!NetworkUtils.isConnected(BaseApplication.sInstance)) {
            if (container != null) {
                container.setVisibility(View.GONE);
                LogUtils.i(TAG, "关闭网络，不显示banner容器");
            }
            return;
        }
        // Other ad kinds still show after the banner has been closed; only banners are refused.
        if (!isRunning && AD.AdType.BANNER.equals(type)) {
            LogUtils.i(TAG, "已经到时间关闭了，不能展示广告~~");
            return;
        }
        // On error, a TT failure retries with gdt and a GDT failure with toutiao, passing isRetry
        // true; any other origin string ends the chain.
        adView.showAdView(type, new AbsADParent.ErrorCallback() {
            @Override
            public void onError(String origin, AD.AdType type) {
                if (origin.equals("TT")) {
                    showByOrigin(AD.AdOrigin.gdt, type, true);
                } else if (origin.equals("GDT")) {
                    showByOrigin(AD.AdOrigin.toutiao, type, true);
                }
            }
        }, isRetry);
    }

    public HashMap<AD.AdType, List<OriginBean>> getShowTypeAndOrigin() {
        // Besides building the map, this writes each kind's switch and period into preferences;
        // periods are stored in milliseconds, so times 30 becomes 30000.
        HashMap<AD.AdType, List<OriginBean>> map = new HashMap<>();

        StatusBean startBean, bannerBean, insertBean, nativeBean, nativeAdBean, settingBean;
        if (pageBean != null) {
            startBean = pageBean.getSpread_screen();
            bannerBean = pageBean.getBanner_screen();
            insertBean = pageBean.getInsert_screen();
            nativeBean = pageBean.getNative_screen();
            nativeAdBean = pageBean.getNative_advertising();
            settingBean = pageBean.getIncentive_video();
        } else {
            startBean = null;
            bannerBean = null;
            insertBean = null;
            nativeBean = null;
            nativeAdBean = null;
            settingBean = null;
        }

        // The splash status and period are global keys, not keys per page.
        if (startBean != null) {
            map.put(AD.AdType.SPLASH, getOriginBean(startBean));
            SharedPreferencesUtil.getInstance().putBoolean(ADConstants.AD_SPLASH_STATUS, startBean.getStatus());
            SharedPreferencesUtil.getInstance().putLong(ADConstants.AD_SPREAD_PERIOD, startBean.getTimes() * 1000L);
            LogUtils.i(TAG, "页面:" + page + ",闪屏广告周期:" + startBean.getTimes() * 1000L);
        }
        if (bannerBean != null) {
            map.put(AD.AdType.BANNER, getOriginBean(bannerBean));
        }
        if (insertBean != null) {
            map.put(AD.AdType.INSET, getOriginBean(insertBean));
            SharedPreferencesUtil.getInstance().putBoolean(ADConstants.AD_INSERT_STATUS, insertBean.getStatus());
            SharedPreferencesUtil.getInstance().putLong(page + ADConstants.AD_INSERT_SHOW_PERIOD, insertBean.getTimes() * 1000L);
            LogUtils.i(TAG, "页面:" + page + ",插屏广告周期:" + insertBean.getTimes() * 1000L);
        }
        // EXIT and NATIVE write the same status and period keys; NATIVE runs after EXIT, so when
        // both are configured the NATIVE values remain.
        if (nativeAdBean != null) {
            map.put(AD.AdType.EXIT, getOriginBean(nativeAdBean));
            SharedPreferencesUtil.getInstance().putBoolean(ADConstants.AD_NATIVE_STATUS, nativeAdBean.getStatus());
            SharedPreferencesUtil.getInstance().putLong(page + ADConstants.AD_NATIVE_SHOW_PERIOD, nativeAdBean.getTimes() * 1000L);
            LogUtils.i(TAG, "页面:" + page + ",原生广告周期:" + nativeAdBean.getTimes() * 1000L);
        }
        if (nativeBean != null) {
            map.put(AD.AdType.NATIVE, getOriginBean(nativeBean));
            SharedPreferencesUtil.getInstance().putBoolean(ADConstants.AD_NATIVE_STATUS, nativeBean.getStatus());
            SharedPreferencesUtil.getInstance().putLong(page + ADConstants.AD_NATIVE_SHOW_PERIOD, nativeBean.getTimes() * 1000L);
            LogUtils.i(TAG, "页面:" + page + ",原生广告周期:" + nativeBean.getTimes() * 1000L);
        }
        // Rewarded video is offered only on pages tagged TAG_VIDEO.
        if (settingBean != null && tag_ad.equals(ADConstants.TAG_VIDEO)) {
            map.put(AD.AdType.SETTING, getOriginBean(settingBean));
        }
        return map;
    }

    private List<OriginBean> getOriginBean(StatusBean bean) {
        // Splits underscore-separated source names and percents from the right, so the list comes
        // out in reverse string order.
        List<OriginBean> list = new ArrayList<>();
        String origin = bean.getAd_origin();
        String percent = bean.getAd_percent();
        // The number of underscores plus one gives the number of sources to read.
        int lengthWithoutUnderscores = origin.replace("_", "").length();
        int underscores = origin.length() - lengthWithoutUnderscores;
        for (int i = 0; i <= underscores; i++) {
            OriginBean originBean = new OriginBean();
            int index1 = origin.lastIndexOf("_");
            originBean.setOrigin(AD.AdOrigin.valueOf(origin.substring(index1 + 1, origin.length())));
            // Tracing "gdt_toutiao": the first pass finds "_" at 3, takes "toutiao" and keeps
            // "gdt"; the second pass finds no "_" (-1), so substring(0) takes all of "gdt".
            if (index1 > 0) {
                origin = origin.substring(0, index1);
            }
            int index2 = percent.lastIndexOf("_");
            originBean.setPrecent(Integer.valueOf(percent.substring(index2 + 1, percent.length())));
            // When the percent string has fewer parts than the origin string, it stops shrinking,
            // so its first value is reused: "50" paired with two sources gives both 50.
            if (index2 > 0) {
                percent = percent.substring(0, index2);
            }
            list.add(originBean);
        }
        return list;
    }

    public void destroy() {
        // cancelTask runs first so the banner timer and containers are gone before the
        // interstitial view is destroyed.
        cancelTask();
        if (adView != null) {
            adView.destroy(AD.AdType.INSET);
        }
        if (pool != null) {
            // shutdown lets queued tasks finish; with pool set to null, show() must not be called
            // after destroy().
            pool.shutdown();
            pool = null;
        }
    }

    private void cancelTask() {
        // Cleared before the shutdown, so a tick already posted to the main handler sees false and
        // cancels itself.
        isRunning = false;
        if (scheduledExecutorService != null) {
            if (!scheduledExecutorService.isShutdown() || !scheduledExecutorService.isTerminated()) {
                // shutdownNow also interrupts a running tick; the field is nulled so a later
                // executeBanner creates a new executor.
                scheduledExecutorService.shutdownNow();
                scheduledExecutorService = null;
            }
        }
        SharedPreferencesUtil.getInstance().putBoolean(page + ADConstants.AD_BANNER_IS_TIMER, false);
        LogUtils.e(TAG, "BANNER-----记录定时器已消失:" + page + ADConstants.AD_BANNER_IS_TIMER);
        if (adView != null) {
            adView.destroy(AD.AdType.BANNER);
        }
        // The containers are removed and nulled only while they are on screen; a hidden container
        // is kept for later views.
        if (container != null && container.isShown()) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
            container = null;
            LogUtils.i(TAG, page + " 关闭Banner广告");
        }
        if (nativeAdLayout != null && nativeAdLayout.isShown()) {
            nativeAdLayout.removeAllViews();
            nativeAdLayout.setVisibility(View.GONE);
            nativeAdLayout = null;
        }
    }

    @Override
    public void onNoAD(String id, String adSource, String adType) {
        // Marks when the last no-fill happened, so the next banner retry waits for the 10-second
        // gap.
        lastExecuted = System.currentTimeMillis();
        // Interstitial events are recognized by "interstitial" in the ad id, and they restart the
        // click count for the next interstitial.
        if (id.contains("interstitial")) {
            pages = 0;
        }
        dataReport("noAD", adSource, id, adType);
    }

    @Override
    public void onShowAD(String id, String adSource, String adType) {
        // A successful display ends a retry streak, so the next failure starts counting from one.
        retryCounts = 0;
        if (id.contains("interstitial")) {
            pages = 0;
        }
        dataReport("adPresent", adSource, id, adType);
    }

    @Override
    public void onFailedAD(int code, AD.AdOrigin origin) {
        // Every failure, whatever the ad kind, goes to the banner retry logic.
        retryRequest_Banner(code, origin);
    }

    @Override
    public void onClickAD(String id, String adSource, String adType) {
        if (id.contains("interstitial")) {
            pages = 0;
        }
        dataReport("adClicked", adSource, id, adType);
    }

    @Override
    public void onClosedAD() {
        // Any close restarts the click count, whatever kind of ad was closed.
        pages = 0;
    }

    private void dataReport(String event, String adSource, String location, String place) {
        Map<String, String> map = new HashMap<>();
        map.put("event", event);
        map.put("ad_source", adSource);
        map.put("action_type", "ad_report");
    }

    private void retryRequest_Banner(int code, AD.AdOrigin origin) {
        // A gdt failure is retried only for codes 604 and 102006; failures from any other origin
        // go on to the timing checks.
        if (AD.AdOrigin.gdt.name().equals(origin.name()) && code != 604 && code != 102006) {
            return;
        }
        // A retry is not made once the rotation period has passed, since the next tick picks a
        // source anyway; with change_times 30 and the last change 35000 ms ago, 35000 > 30000 and
        // the method returns.
        if ((System.currentTimeMillis() - SharedPreferencesUtil.getInstance().getLong(page + ADConstants.AD_BANNER_LAST_CHANGE)) > pageBean.getBanner_screen().getChange_times() * 1000L) {
            LogUtils.i(TAG, "到切换广告源时间，不重试~~");
            return;
        }
        retryCounts++;
        LogUtils.i(TAG, "retryRequest_Banner，重新请求广告次数==" + retryCounts);
        // The fifth consecutive failure resets the count and moves to the other source: gdt goes
        // to bd, and anything else goes to gdt.
        if (retryCounts == 5) {
            retryCounts = 0;
            AD.AdOrigin adOrigin = origin == AD.AdOrigin.gdt ? AD.AdOrigin.bd : AD.AdOrigin.gdt;
            LogUtils.i(TAG, "请求失败达到5次，切换广告源==" + adOrigin.name());
            showByOrigin(adOrigin, AD.AdType.BANNER, false);
        } else {
            long now = System.currentTimeMillis();
            // Retries at once when the last no-fill was 10 s or more ago; if it was 4000 ms ago,
            // the retry is delayed 10000 - 4000 = 6000 ms.
            if (System.currentTimeMillis() - lastExecuted >= 10000) {
                LogUtils.i(TAG, "重新请求广告==" + origin.name());
                showByOrigin(origin, AD.AdType.BANNER, false);
            } else {
                BaseApplication.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i(TAG, "延时重新请求广告==" + origin.name());
                        showByOrigin(origin, AD.AdType.BANNER, false);
                    }
                }, 10000 - (now - lastExecuted));//距上次无广告回调不足10秒时，延时到满10秒再请求
            }
        }
    }

}
