/*
 * Checks the launcher's privacy flow in ProtocolActivity. The first launch shows a dialog whose
 * policy link opens WebViewActivity, agreeing stores agree in the pp preferences and starts
 * FakerActivity, and a later launch skips the dialog. The tests also cover an ad SDK whose init
 * fails and, below API 29, the READ_PHONE_STATE request made before the SDK, with its refusal
 * alert and retry timing. The main looper is idled after agreeing or launching, so posted work
 * such as MiMoNewSdk.init's answer runs before the started intent is read.
 */
package com.rentato.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fakerandroid.boot.FakerActivity;
import com.rentato.util.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest {

    /**
     * Robolectric gives each test a fresh application, so the pp preferences start empty every
     * time.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Finds a dialog view by its resource name through Ids, so no R class is needed.
     */
    private static TextView view(Dialog dialog, String id) {
        return dialog.findViewById(Ids.getResourceId(id, "id"));
    }

    @Test
    public void firstLaunchAgreeOpensGame() {
        ProtocolActivity activity = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("隐私政策", view(dialog, "tv_title").getText().toString());

        view(dialog, "tv_agree").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Agreement is stored as agree=true in pp, the value a later launch reads to skip the
        // dialog.
        assertTrue(app.getSharedPreferences("pp", 0).getBoolean("agree", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FakerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void policyLinkIsBlueAndOpensPolicyPage() {
        ProtocolActivity activity = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        TextView text = view(ShadowDialog.getLatestDialog(), "tv_yinsi");
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan link = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0];
        ForegroundColorSpan blue = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)[0];
        // The link covers exactly the bracketed title, and the blue colour span starts and ends
        // with it.
        assertEquals("《隐私政策》", spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString());
        assertEquals(spanned.getSpanStart(link), spanned.getSpanStart(blue));
        assertEquals(spanned.getSpanEnd(link), spanned.getSpanEnd(blue));

        link.onClick(text);
        Intent page = shadowOf(activity).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The page loads the URL held in the PRIVACY_POLICY string resource.
        assertEquals(Ids.getResourceString("PRIVACY_POLICY"), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void laterLaunchSkipsDialogAndOpensGameEvenIfAdSdkFails() {
        app.getSharedPreferences("pp", 0).edit().putBoolean("agree", true).commit();
        Resources res = app.getResources();
        // A Resources copy that returns an empty APP_ID string, which MiMoNewSdk.init answers with
        // onFailed.
        Resources noAppId = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public String getString(int id) {
                return getResourceEntryName(id).equals("APP_ID") ? "" : super.getString(id);
            }
        };
        // From here on, lookups by name through Ids go through that copy.
        Ids.init(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return noAppId;
            }
        });
        ProtocolActivity activity = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        // Idling lets the SDK post its failure before the started intent is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowDialog.getLatestDialog());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FakerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void belowApi29PhoneStateIsAskedForBeforeTheAdSdk() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set by reflection to act as Android 9, and finally puts the real level back
        // for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            ProtocolActivity activity = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
            view(ShadowDialog.getLatestDialog(), "tv_agree").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            String[] asked = {Manifest.permission.READ_PHONE_STATE};
            // Request code 100 is the one onRequestPermissionsResult is later called with.
            assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
            assertEquals(asked[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // The first queued intent is the permission request that Activity.requestPermissions
            // starts; an empty queue after it shows that the game has not been opened.
            shadowOf(activity).getNextStartedActivity();
            assertNull(shadowOf(activity).getNextStartedActivity());

            activity.onRequestPermissionsResult(100, asked, new int[] {PackageManager.PERMISSION_DENIED});
            assertEquals("应用缺少SDK运行必须的READ_PHONE_STATE权限！请同意此权限后继续游戏。",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            SharedPreferences pp = app.getSharedPreferences("pp", 0);
            assertEquals(2, pp.getInt("permission", 0));
            assertNotEquals(0, pp.getLong("refuse_time", 0));
            // Launched again more than 30 minutes after the refusal, it asks again.
            pp.edit().putLong("refuse_time", 0).commit();
            // This launch shows no dialog, because the first one stored agree, and it asks for the
            // permission at once.
            ProtocolActivity later = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
            assertEquals(asked[0], shadowOf(later).getLastRequestedPermission().requestedPermissions[0]);

            // The permission is also granted on the app so that later permission checks see it,
            // since the result array alone changes nothing Robolectric reports.
            shadowOf(app).grantPermissions(asked);
            activity.onRequestPermissionsResult(100, asked, new int[] {PackageManager.PERMISSION_GRANTED});
            shadowOf(Looper.getMainLooper()).idle();
            // Only after the grant and idling is FakerActivity started.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(FakerActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
