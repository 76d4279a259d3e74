/*
 * Loads and shows one rewarded video ad for a Unity game, keeping the loaded ad and its ready flag
 * in static fields that both entry points share. loadVideo requests an ad; a successful load
 * stores it and sets AdLoadSuccess, while a failed load publishes the error to mAdError and
 * retries 30 seconds later. showRewardAd checks a 500 ms tap guard and the ready flag, then plays
 * the ad and writes the outcome to AdsUtil.adEnd. Closing the ad clears the flag and starts the
 * next load, so each ad is shown once.
 */
package com.rentato.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.rentato.util.Ids;
import com.rentato.util.LogUtils;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class RewardActivity {

    public static MutableLiveData<MMAdError> mAdError = new MutableLiveData<>();

    /**
     * Built when the class is first used, so UnityPlayer.currentActivity must already be set by
     * then; the placement id is the resource string named REWARD_VIDEO_POS_ID.
     */
    public static MMAdRewardVideo mAdHorRewardVideo = new MMAdRewardVideo(
            UnityPlayer.currentActivity, Ids.getResourceString("REWARD_VIDEO_POS_ID"));

    public static MMRewardVideoAd mmRewardVideoAd;
    public static boolean AdLoadSuccess = false;
    static final long RELOAD_INTERVAL = 30000;

    public static void loadVideo(){
        LogUtils.log("start requestAd");
        // onCreate runs on every call, including the delayed retries and the reload after each
        // close.
        mAdHorRewardVideo.onCreate();
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        adConfig.setRewardVideoActivity(UnityPlayer.currentActivity);
        // The loaded ad is stored in the listener. showRewardAd does nothing until a load succeeds.
        mAdHorRewardVideo.load(adConfig, new MMAdRewardVideo.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
                LogUtils.log("mAdHorRewardVideo onRewardVideoAdLoaded");
                RewardActivity.mmRewardVideoAd = mmRewardVideoAd;
                RewardActivity.AdLoadSuccess = true;
            }

            @Override
            public void onRewardVideoAdLoadError(MMAdError mmAdError) {
                AdLoadSuccess = false;
                LogUtils.log("mAdHorRewardVideo onRewardVideoAdLoadError---"+mmAdError.toString());
                // The next load starts after RELOAD_INTERVAL, not at once.
                new Handler(Looper.getMainLooper()).postDelayed(RewardActivity::loadVideo, RELOAD_INTERVAL);
                // MutableLiveData.setValue may only be called on the main thread; observers get
                // the latest load error.
                mAdError.setValue(mmAdError);
            }
        });
        showLog("RewardActivity loadVideo");
    }

    private static long mLastClickTime = 0;
    private static final long CLICK_INTERVAL = 500;
    /**
     * Only a call that passes updates mLastClickTime. Example: taps at 1000, 1300 and 1600 ms give
     * false, true, false, because the third is measured against 1000, not 1300.
     */
    private static boolean isFastClick(){
        if ((System.currentTimeMillis() - mLastClickTime) < CLICK_INTERVAL){
            return true;
        }
        mLastClickTime = System.currentTimeMillis();
        return false;
    }


    public static void showRewardAd(){

        if(isFastClick()){
            // The guard runs before the ready check, so a rapid second tap shows this toast even
            // when no ad is loaded.
            Toast.makeText(UnityPlayer.currentActivity,"点击太频繁",Toast.LENGTH_LONG).show();
            return;
        }
        // Nothing is shown and no message is given until a load has succeeded. The old ad object
        // is kept after close, so AdLoadSuccess tells whether a fresh ad is ready.
        if (mmRewardVideoAd == null || !AdLoadSuccess) return;
        LogUtils.log("showRewardAd start to show");
        mmRewardVideoAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
            @Override
            public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                LogUtils.log("RewardAd1 onAdShown");
            }

            @Override
            public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                LogUtils.log("RewardAd1 onAdClicked");
                // Click, error and skip all write -49, and a reward writes -50; AdsUtil reads the
                // value elsewhere. A click after the reward overwrites -50.
                AdsUtil.adEnd = -49;
            }

            @Override
            public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
                LogUtils.log("RewardAd1 onAdError");
                AdsUtil.adEnd = -49;
            }

            @Override
            public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                //视频播放完毕回调
            }

            @Override
            public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                // Clearing the flag before loadVideo keeps a tap during the reload from replaying
                // the closed ad.
                RewardActivity.AdLoadSuccess = false;
                loadVideo();
            }

            @Override
            public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                LogUtils.log("RewardAd1 onAdReward");
                AdsUtil.adEnd = -50;
            }

            @Override
            public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                LogUtils.log("RewardAd1 onAdVideoSkipped");
                AdsUtil.adEnd = -49;
            }
        });
        mmRewardVideoAd.showAd(UnityPlayer.currentActivity);
    }




    /**
     * Same as showRewardAd, with the same tap guard and ready check.
     */
    public static void playVideo(){
        showRewardAd();
    }

    private static final String TAG = "RewardVideoActivity";
    /**
     * Logs only while AdsUtil.debug is true.
     */
    private static void showLog(String text) {
        if (AdsUtil.debug) {
            Log.i("RewardActivity", text);
        }
    }
}
