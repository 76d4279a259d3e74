// Stand-in for the ad SDK's reward video slot: no network; a load answers on the main looper
// after a delay, failing when the position id is empty.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdRewardVideo {
    public static final long LOAD_MILLIS = 300;
    private static final int ERROR_NO_POSITION_ID = -100;

    private final String posId;

    public MMAdRewardVideo(Context context, String posId) {
        this.posId = posId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onRewardVideoAdLoadError(new MMAdError(ERROR_NO_POSITION_ID, "no position id"));
            } else {
                listener.onRewardVideoAdLoaded(new MMRewardVideoAd());
            }
        }, LOAD_MILLIS);
    }

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }
}
