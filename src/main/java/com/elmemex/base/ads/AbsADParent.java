package com.elmemex.base.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elmemex.base.SplashActivity;
import com.elmemex.base.util.SharedPreferencesUtil;

/**
 * One ad request of one source (toutiao or gdt) on one page, set up by AdManager and shown by
 * showAdView. Outcomes go to the AdReportListener.
 */
public abstract class AbsADParent {

    public interface ErrorCallback {
        /**
         * origin is "TT" or "GDT": the source whose load failed, so the other one can be tried.
         */
        void onError(String origin, AD.AdType type);
    }

    public Activity mActivity;
    public boolean isLoading;
    protected FrameLayout mContainer;
    protected FrameLayout mNativeAdLayout;
    protected String mPage;
    protected ImageView mLogo;
    protected AdReportListener mListener;
    /**
     * The type this instance was asked to show, so destroy only releases an ad of that type.
     */
    protected AD.AdType mType;

    /**
     * The ad ids stored from the ad config; those it does not give stay null.
     */
    static AdKeys adKeys() {
        AdKeys keys = GsonUtils.parseObject(SharedPreferencesUtil.getInstance().getString(ADConstants.AD_KEYS), AdKeys.class);
        return keys == null ? new AdKeys() : keys;
    }

    static String idOr(String stored, String fallback) {
        return stored != null ? stored : fallback;
    }

    /**
     * Loads and shows an ad of the type; AdManager calls it on the main thread. A failed load goes
     * to loadFailed.
     */
    public void showAdView(AD.AdType type, ErrorCallback callback, boolean isRetry) {
        mType = type;
        if (mActivity != null) load(mActivity, type, callback, isRetry);
    }

    protected abstract void load(Activity activity, AD.AdType type, ErrorCallback callback, boolean isRetry);

    public abstract void destroy(AD.AdType type);

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setContainer(FrameLayout container) {
        this.mContainer = container;
    }

    public void setNativeAdLayout(FrameLayout nativeAdLayout) {
        this.mNativeAdLayout = nativeAdLayout;
    }

    public void setPage(String page) {
        this.mPage = page;
    }

    public void setLogo(ImageView logo) {
        this.mLogo = logo;
    }

    public void setLoading(boolean loading) {
        this.isLoading = loading;
    }

    void setListener(AdReportListener listener) {
        this.mListener = listener;
    }

    /**
     * Where an ad of the type goes: banner and splash into the container, the others into the
     * native layout; null when the page has no such place.
     */
    protected FrameLayout holderFor(AD.AdType type) {
        return type == AD.AdType.SPLASH || type == AD.AdType.BANNER ? mContainer : mNativeAdLayout;
    }

    protected void showIn(FrameLayout holder, View ad) {
        holder.removeAllViews();
        holder.addView(ad);
        holder.setVisibility(View.VISIBLE);
    }

    /**
     * The slot name the listener reports; an insert ad's contains "interstitial".
     */
    private String slot(AD.AdType type) {
        String name = type == AD.AdType.INSET ? "interstitial" : type.name().toLowerCase();
        return mPage + "_" + name;
    }

    protected void reportShow(AD.AdOrigin origin, AD.AdType type, String codeId) {
        if (mListener != null) mListener.onShowAD(slot(type), origin.name(), codeId);
    }

    protected void reportClick(AD.AdOrigin origin, AD.AdType type, String codeId) {
        if (mListener != null) mListener.onClickAD(slot(type), origin.name(), codeId);
    }

    protected void reportClosed() {
        if (mListener != null) mListener.onClosedAD();
    }

    /**
     * A failed load: the first failure hands over to the other source; a failure of that retry
     * ends here, going home from the start page and leaving banners to AdManager's retries.
     */
    protected void loadFailed(String originName, AD.AdOrigin origin, AD.AdType type, String codeId,
                              int code, String msg, ErrorCallback callback, boolean isRetry) {
        LogUtils.e("AbsADParent", originName + " " + type + " " + mPage + " failed: " + code + " " + msg);
        if (mListener != null) mListener.onNoAD(slot(type), origin.name(), codeId);
        if (!isRetry) {
            callback.onError(originName, type);
        } else if (type == AD.AdType.SPLASH) {
            goHome();
        } else if (type == AD.AdType.BANNER && mListener != null) {
            mListener.onFailedAD(code, origin);
        }
    }

    /**
     * Leaves a splash screen: one opened over the running app just closes, the launch one opens
     * the main screen.
     */
    protected void goHome() {
        if (mActivity == null) return;
        if (isLoading) {
            mActivity.finish();
        } else if (mActivity instanceof SplashADActivity) {
            ((SplashADActivity) mActivity).goHome();
        } else if (mActivity instanceof SplashActivity) {
            ((SplashActivity) mActivity).goHome();
        }
    }
}
