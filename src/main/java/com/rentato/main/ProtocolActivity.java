/*
 * Gates the game behind a privacy consent dialog and a phone-state permission, then starts the ad
 * SDK and hands off to FakerActivity. Consent is kept in the "pp" preferences under "agree", so
 * the dialog appears only until the user agrees once. After consent, gotoNext notifies the
 * game-center SDK and checks READ_PHONE_STATE below API 29, asking for it when it is missing. A
 * refusal is stored as "permission" = 2 together with "refuse_time", and an explanation dialog
 * offers to ask again or quit. Once the permission is in place, the ad SDK starts, and
 * FakerActivity is launched whether that init succeeds or fails.
 */
package com.rentato.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.fakerandroid.boot.FakerActivity;
import com.rentato.util.Ids;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProtocolActivity extends Activity {
    /**
     * Set in onCreate; every later method reads it, so none may run before onCreate.
     */
    public static SharedPreferences sharedPreferences;
    /**
     * Taken again from edit() before each write; commit() writes synchronously, so the value is
     * stored before the next step runs.
     */
    public static SharedPreferences.Editor editor;
    boolean isAgree;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("pp",MODE_PRIVATE);
        isAgree = sharedPreferences.getBoolean("agree",false);
        if(isAgree){
           gotoNext();

        }else{
            //弹框
            String content1 = "欢迎使用！为了保护您的隐私和使用安全，请您务必仔细阅读我们的";
            String content2 = "《隐私政策》";
            String content3 = "。在确认充分理解并同意后再开始使用此应用。感谢！";
            String content = content1+content2+content3;

            // Layout and view ids are looked up by name at run time, so the names here must match
            // resources in the package.
            View xieyi = LayoutInflater.from(this).inflate(Ids.getResourceId("ue_dialog_xieyi_yinsi_style","layout"), null);
            AlertDialog dialog = new AlertDialog.Builder(this).setView(xieyi).show();
            // With cancel off, back and outside taps do nothing; only the two buttons leave the
            // dialog.
            dialog.setCancelable(false);
            ((TextView) xieyi.findViewById(Ids.getResourceId("tv_title","id"))).setText("隐私政策");
            TextView tv_yinsi = xieyi.findViewById(Ids.getResourceId("tv_yinsi","id"));
            SpannableString ss = new SpannableString(content);
            // content1 is 30 characters long, so indices 30 to 36 cover the six characters of
            // content2; edit these if content1 changes.
            ss.setSpan(new ForegroundColorSpan(Color.BLUE),30,36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Pattern pattern = Pattern.compile("《隐私政策》");
            Matcher matcher = pattern.matcher(content);


            // The phrase occurs once in content, so the loop body runs once and attaches one
            // clickable span.
            while(matcher.find()){
                // 设置不同 text 的点击事件
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // Opens the policy page at the URL held in the PRIVACY_POLICY resource
                        // string.
                        WebViewActivity.startActivity(ProtocolActivity.this,"title", Ids.getResourceString("PRIVACY_POLICY"));
                    }
                };
                // 添加点击事件
                ss.setSpan(clickableSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_yinsi.setText(ss);
                // 开始响应点击事件
                tv_yinsi.setMovementMethod(LinkMovementMethod.getInstance());
            }
            xieyi.findViewById(Ids.getResourceId("tv_cancle","id")).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Exits without storing consent, so the dialog returns on the next launch.
                    System.exit(0);
                }
            });
            xieyi.findViewById(Ids.getResourceId("tv_agree","id")).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                    ProtocolActivity.editor = sharedPreferences.edit();
                    ProtocolActivity.editor.putBoolean("agree",true);
                    // The flag is saved before gotoNext, so leaving during the permission step
                    // still skips this dialog on the next launch.
                    ProtocolActivity.editor.commit();
                    gotoNext();
                }
            });
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            // The dialog takes the full screen width and one third of the height; on a 1080 by
            // 2340 screen it is 1080 by 780.
            attributes.width = outMetrics.widthPixels;
            attributes.height = outMetrics.heightPixels / 3;
            dialog.getWindow().setAttributes(attributes);
            // A transparent window background lets the inflated layout draw its own background and
            // corners.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

    }

    private void gotoNext(){
        // Runs on every launch after consent, before the permission check.
        MiCommplatform.getInstance().onUserAgreed(this);

        checkAndRequestPermissions();
    }

    private void initMiMoSdk(){
        String appId = Ids.getResourceString("APP_ID");
        String appKey = Ids.getResourceString("APP_NAME");
        // Debug and staging are both off.
        MiMoNewSdk.init(this, appId,appKey, new MIMOAdSdkConfig.Builder()
                .setDebug(false)
                .setStaging(false)
                .build(), new IMediationConfigInitListener() {
            @Override
            public void onSuccess() {
                // The next activity starts once init answers; on failure the game runs without ads.
                startActivity(new Intent(ProtocolActivity.this, FakerActivity.class));
                // Finishing removes this activity, so back from the game does not return to it.
                finish();
            }

            @Override
            public void onFailed(int i) {
                // Failure takes the same path as success, so the game starts without waiting for a
                // working ad SDK.
                onSuccess();
            }
        });
    }



    /////////////权限获取//////////////////////////////////////////////////////////


    private static final String TAG = "Permission";

    private static final int REQUEST_PERMISSIONS_CODE = 100;

    /**
     * Filled once per activity; AlertPermission asks again for this same list.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();

    /**
     * Only READ_PHONE_STATE is requested, and only below API 29. On 29 and up the list stays empty
     * and the code goes straight to initAdsSdk.
     */
    private void checkAndRequestPermissions() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
            }
        }

        if (mNeedRequestPMSList.size() == 0) {

            Log.d(TAG, "IInitListener 权限都已经有了。");
            initAdsSdk();
        } else {
            // "permission" equal to 2 marks an earlier refusal. After a refusal, the explanation
            // dialog is shown again only within 30 minutes (1,800,000 ms) of it. Later than that,
            // the permission is requested again.
            int permissionState = sharedPreferences.getInt("permission", 0);
            if (permissionState == 2) {
                long now = System.currentTimeMillis();
                long refuseTime = sharedPreferences.getLong("refuse_time", 0);
                // Example: with a refusal recorded 10 minutes ago, 600000 is below 1800000, so the
                // explanation dialog opens; after 40 minutes the system prompt is shown directly.
                if ((now - refuseTime) < 1800000) {
                    AlertPermission();
                } else {
                    ActivityCompat.requestPermissions(this, mNeedRequestPMSList.toArray(new String[0]), REQUEST_PERMISSIONS_CODE);
                }
            } else {
                Log.d(TAG, "IInitListener 没有权限 开始主动申请。");
                ActivityCompat.requestPermissions(this, mNeedRequestPMSList.toArray(new String[0]), REQUEST_PERMISSIONS_CODE);
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            if (hasNecessaryPMSGranted()) {


                initAdsSdk();
                Log.d(TAG, "onRequestPermissionsResult 申请权限成功，初始化广告sdk。");

            } else {

                // Each refusal shows the dialog again, and its confirm button asks again, so the
                // user stays here until they grant or quit.
                AlertPermission();

                Log.d(TAG, "onRequestPermissionsResult 申请权限失败 进入游戏。");
                editor = sharedPreferences.edit();
                // refuse_time is rewritten on every refusal, so the 30-minute window restarts from
                // the latest one.
                editor.putInt("permission", 2).putLong("refuse_time", System.currentTimeMillis()).commit();
            }
        }
    }


    private boolean hasNecessaryPMSGranted() {
        // On API 29 and up the permission is not needed, matching checkAndRequestPermissions,
        // which adds nothing to the list there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    private void initAdsSdk(){
        initMiMoSdk();
    }

    /**
     * Explains why the permission is needed; confirm asks for the list again and the other button
     * ends the process.
     */
    private void AlertPermission(){
        new AlertDialog.Builder(this)
                .setMessage("应用缺少SDK运行必须的READ_PHONE_STATE权限！请同意此权限后继续游戏。")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(ProtocolActivity.this, mNeedRequestPMSList.toArray(new String[0]), REQUEST_PERMISSIONS_CODE);
                    }
                })
                .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Ends the process at once, so the finish call after it is not reached.
                        System.exit(0);
                        finish();
                    }
                })
                .create()
                .show();
    }



}
