/*
 * Checks RewardActivity's reward flow against the ad SDK classes given here, where a load answers
 * on the main looper after LOAD_MILLIS and a shown ad plays straight through to its reward.
 * RewardActivity keeps its state in static fields. For that reason startGame first starts
 * FakerActivity, which sets UnityPlayer.currentActivity, and then resets that state before every
 * test.
 */
package com.rentato.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.Observer;

import com.fakerandroid.boot.FakerActivity;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardActivityTest {

    /** An ad that keeps the listener RewardActivity sets and counts how often it is shown. */
    private static class HeldAd extends MMRewardVideoAd {
        RewardVideoAdInteractionListener listener;
        int shown;

        @Override
        public void setInteractionListener(RewardVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showAd(Activity activity) {
            // Never plays, so callbacks fire only when the test calls the saved listener.
            shown++;
        }
    }

    @Before
    public void startGame() {
        // The game's activity runs before its scripts first touch RewardActivity.
        Robolectric.buildActivity(FakerActivity.class).setup();
        AdsUtil.adEnd = 0;
        RewardActivity.mmRewardVideoAd = null;
        RewardActivity.AdLoadSuccess = false;
        // mLastClickTime is private, so it is set by reflection; zero keeps the first tap of each
        // test from being taken as a repeat.
        ReflectionHelpers.setStaticField(RewardActivity.class, "mLastClickTime", 0L);
    }

    private static void waitForLoads(int loads) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(loads * MMAdRewardVideo.LOAD_MILLIS));
    }

    @Test
    public void watchedVideoRewardsAndLoadsNext() {
        RewardActivity.loadVideo();
        waitForLoads(1);
        assertTrue(RewardActivity.AdLoadSuccess);
        MMRewardVideoAd first = RewardActivity.mmRewardVideoAd;
        assertNotNull(first);

        // The ad plays through at once, so adEnd is already -50 when playVideo returns, and
        // AdLoadSuccess is already false while the next load runs.
        RewardActivity.playVideo();
        assertEquals(-50, AdsUtil.adEnd);
        assertFalse(RewardActivity.AdLoadSuccess);
        // The shown ad is not shown again while the next one loads.
        AdsUtil.adEnd = 0;
        // Clearing the click time keeps the 500 ms guard out of the way, so only the spent ad can
        // stop this tap.
        ReflectionHelpers.setStaticField(RewardActivity.class, "mLastClickTime", 0L);
        RewardActivity.playVideo();
        assertEquals(0, AdsUtil.adEnd);

        waitForLoads(1);
        assertTrue(RewardActivity.AdLoadSuccess);
        assertNotSame(first, RewardActivity.mmRewardVideoAd);
    }

    @Test
    public void skipClickAndErrorSetMinus49() {
        HeldAd ad = new HeldAd();
        RewardActivity.mmRewardVideoAd = ad;
        RewardActivity.AdLoadSuccess = true;
        RewardActivity.playVideo();
        assertEquals(1, ad.shown);

        // Callbacks go through the listener RewardActivity set on the ad, and adEnd is cleared
        // between them, so each one must set -49 by itself.
        ad.listener.onAdVideoSkipped(ad);
        assertEquals(-49, AdsUtil.adEnd);
        AdsUtil.adEnd = 0;
        ad.listener.onAdClicked(ad);
        assertEquals(-49, AdsUtil.adEnd);
        AdsUtil.adEnd = 0;
        ad.listener.onAdError(ad, new MMAdError(1, "play failed"));
        assertEquals(-49, AdsUtil.adEnd);
    }

    @Test
    public void loadErrorIsPostedAndLoadsAgain() {
        // The slot is static, so the original is saved here and restored in finally for other
        // tests.
        MMAdRewardVideo slot = RewardActivity.mAdHorRewardVideo;
        List<MMAdError> errors = new ArrayList<>();
        Observer<MMAdError> observer = errors::add;
        RewardActivity.mAdError.observeForever(observer);
        // observeForever hands a new observer the value already held, if there is one, so the list
        // is cleared after registering.
        errors.clear();
        RewardActivity.AdLoadSuccess = true;
        // An empty position id makes every load of this slot fail.
        RewardActivity.mAdHorRewardVideo = new MMAdRewardVideo(null, "");
        try {
            RewardActivity.loadVideo();
            waitForLoads(2);
            assertFalse(RewardActivity.AdLoadSuccess);
            assertEquals(1, errors.size());
            // With 300 ms loads, the first error comes at 300 ms; if the retry waits
            // RELOAD_INTERVAL, it fails at 600 ms plus RELOAD_INTERVAL, which is where this wait
            // ends.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardActivity.RELOAD_INTERVAL));
            assertEquals(2, errors.size());
        } finally {
            RewardActivity.mAdError.removeObserver(observer);
            RewardActivity.mAdHorRewardVideo = slot;
        }
    }

    @Test
    public void secondTapWithin500msShowsToastOnly() {
        HeldAd ad = new HeldAd();
        RewardActivity.mmRewardVideoAd = ad;
        RewardActivity.AdLoadSuccess = true;
        RewardActivity.playVideo();
        RewardActivity.playVideo();

        assertEquals("点击太频繁", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ad.shown);
    }

    @Test
    public void playBeforeAnyLoadDoesNothing() {
        RewardActivity.playVideo();
        assertEquals(0, AdsUtil.adEnd);
        assertNull(ShadowToast.getLatestToast());
    }
}
