/*
 * Walks the app as a new user would under Robolectric, printing each step rather than asserting:
 * launcher, privacy dialog, policy link, agree, then the game scripts' reward video calls. Order
 * matters: each getNextStartedActivity takes one intent off the launcher's queue, and posted work
 * such as the ad load only runs when the main looper is idled.
 */
package com.rentato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.rentato.ads.AdsUtil;
import com.rentato.ads.RewardActivity;
import com.rentato.util.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start: runs the app as a first-time user would, from its launcher to a reward video. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * Builds whatever activity class the intent names and runs it through its lifecycle, so the
     * test follows the manifest and the started intents; an intent with no component fails here.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity launcher = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("launched: " + launcher.getClass().getName());

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(Ids.getResourceId("tv_yinsi", "id"));
        System.out.println("dialog: " + ((TextView) dialog.findViewById(Ids.getResourceId("tv_title", "id"))).getText());
        System.out.println("  " + text.getText());

        Spanned spanned = (Spanned) text.getText();
        // The first clickable span is the policy link, and its intent is read off the queue before
        // agreeing starts another one.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        Activity page = start(shadowOf(launcher).getNextStartedActivity());
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("link opens " + page.getClass().getSimpleName() + ": " + shadowOf(webView).getLastLoadedUrl());

        dialog.findViewById(Ids.getResourceId("tv_agree", "id")).performClick();
        // Posted work from agreeing must run before the next started intent is there to read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("app opens: " + next.getComponent().getClassName() + (launcher.isFinishing() ? ", launcher finished" : ""));
        start(next);

        // The game's scripts: load a reward video, play it, read the result, then tap again at once.
        RewardActivity.loadVideo();
        // One second is more than the 300 ms after which MMAdRewardVideo answers a load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("reward video loaded: " + RewardActivity.AdLoadSuccess);
        RewardActivity.playVideo();
        System.out.println("adEnd after playVideo: " + AdsUtil.adEnd);
        // Coming at once, this tap falls within the click guard, so a toast is printed instead of
        // a new result.
        RewardActivity.playVideo();
        System.out.println("second tap at once: toast " + ShadowToast.getTextOfLatestToast());
    }
}
