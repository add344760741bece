/*
 * Reacts to reward-video ad events, but only video completion does anything. On completion it
 * reads the stored show count, adds one, and works out the wait before the next video. It hands
 * the new count and the wait in milliseconds to ttAd.saveVideoShowTime, and passes a seconds value
 * through ttAd.getInterval into BaseApplication.leftVideoTimeStr.
 */
package com.elmemex.base.ads

import android.os.Bundle
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.elmemex.base.BaseApplication
import com.elmemex.base.util.SharedPreferencesUtil

class RewardVideoInteractionListener constructor(private val ttAd: TT_AD): TTRewardVideoAd.RewardAdInteractionListener {
    override fun onAdShow() {
    
    }

    override fun onAdVideoBarClick() {

    }

    override fun onAdClose() {

    }

    override fun onVideoComplete() {
        val ad_count: Long = SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_SHOW_COUNT, 0)
        val last_origin: Long = SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_LAST_SHOW, 0)
        val ad_video_times: Long = SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_SHOW_TIMES,0)
        val new_ad_count: Long = ad_count + 1
        // With no stored last-show time, the wait is one hour per video watched: a stored count of
        // 2 gives a new count of 3, a wait of 10,800,000 ms and 10,800 seconds for the text.
        if (last_origin == 0L) {
            val delay_time: Long = 60 * 60 * new_ad_count *1000
            ttAd.saveVideoShowTime( new_ad_count,delay_time)
            BaseApplication.leftVideoTimeStr =ttAd.getInterval( 60 * 60 * new_ad_count)
        } else {
            //看广告间隔1小时
            val current_millis: Long = System.currentTimeMillis()
            val last_time: Long = current_millis - SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_LAST_SHOW)
            // Otherwise the wait is one hour plus the stored AD_VIDEO_SHOW_TIMES minus the time
            // since the last show: 0 stored and 20 minutes elapsed give 2,400,000 ms, so 2,400
            // seconds.
            val delay_time: Long = (60 * 60 * 1000 + ad_video_times - last_time)
            val leftTime: Long = delay_time / 1000
            BaseApplication.leftVideoTimeStr =ttAd.getInterval( leftTime)
            ttAd.saveVideoShowTime( new_ad_count,delay_time)
        }

    }

    override fun onVideoError() {

    }

    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String, errorCode: Int, errorMsg: String) {
    
    }

    override fun onSkippedVideo() {

    }

    override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {

    }

}
