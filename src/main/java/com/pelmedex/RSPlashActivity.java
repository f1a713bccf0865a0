/*
 * Shows a splash screen that gates entry to StartMainActivity behind runtime permissions and one
 * splash ad. On Android M and later, onCreate calls checkPermissions. That shows the ad at once
 * when nothing is missing, shows a privacy dialog on the first run, and otherwise asks for the
 * missing permissions directly. The permission result either shows the ad or opens the app's
 * settings page and finishes. Ad callbacks and a failed ad start all lead to allowJump, and the
 * jumped flag keeps the main screen from starting more than once.
 */
package com.pelmedex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmedex.hens.StartMainActivity;

import java.util.ArrayList;
import java.util.List;

public class RSPlashActivity extends Activity {
    /**
     * Root view built in onCreate; it holds the ad container and, while the privacy dialog is up,
     * the inflated splash view.
     */
    private FrameLayout rootLayout = null;
    /**
     * Non-null only while the privacy dialog is showing; showSplashAd removes it and sets it back
     * to null.
     */
    private ViewGroup splashView = null;
    private RelativeLayout adContainer = null;

    /**
     * Resolves a view id by resource name at runtime, returning 0 when the package has no such id.
     */
    private int getViewId(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {
        // Rebuilt on each call so the dialog's OK button asks for exactly the permissions found
        // missing here.
        pendingPermissions = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (pendingPermissions.size() == 0) {
            showSplashAd();
        }
        else {
            AdInstanceImpl.getAdConfig(this);
            // The rs_first flag is cleared before branching, so only the first launch with missing
            // permissions sees the privacy dialog; later launches go straight to the system
            // prompt.
            SharedPreferences settings = getSharedPreferences(getPackageName(),0);
            boolean isFirstRun = settings.getBoolean("rs_first", true);
            settings.edit().putBoolean("rs_first", false).commit();
            if (!isFirstRun) {
                String[] permissions = new String[pendingPermissions.size()];
                pendingPermissions.toArray(permissions);
                requestPermissions(permissions, 1024);
            } else {
                showPrivacyDialog();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result arrives when the request was interrupted; the ad is shown then instead
        // of sending the user to settings.
        if (permissions.length == 0) {
            showSplashAd();
            return;
        }
        if (requestCode == 1024 && allPermissionsGranted(permissions, grantResults)) {
            showSplashAd();
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            // Any denied permission other than location lands here: the user is sent to this app's
            // system settings page, and the splash finishes without reaching the main screen.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    // A denied location permission is tolerated; any other denial fails the check
    private boolean allPermissionsGranted(String[] permissions, int[] grantResults) {
        // Mismatched array lengths count as a pass. Example: storage granted and location denied
        // returns true, while a denied phone state returns false at that entry.
        if (permissions.length != grantResults.length) {
            return true;
        }
        int index = 0;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                String permission = permissions[index];
                if (!Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    return false;
                }
            }
            index++;
        }
        return true;
    }

    private boolean splashAdShown = false;
    /**
     * Set once the main screen has been started, so later ad callbacks cannot launch it again.
     */
    private boolean jumped = false;
    /**
     * Filled by checkPermissions with the permissions still missing, and read by the privacy
     * dialog's OK button.
     */
    List<String> pendingPermissions;

    private void jumpToMain()
    {
        new Exception().printStackTrace();
        Log.e("splashdev","   canJump:"+canJumpImmediately);
        // Both flags must hold: allowJump sets canJumpImmediately before calling here, and jumped
        // stops a second click or dismiss from starting another main activity.
        if (!jumped && canJumpImmediately) {
            Intent intent = new Intent(this, StartMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            Log.e("splashdev","final jump:");
            jumped = true;
        }
    }


    public boolean canJumpImmediately = false;
    private void allowJump(){
        canJumpImmediately = true;
        jumpToMain();
    }
    /**
     * Click, dismiss and failure all release the splash to the main screen; onAdShow leaves it
     * waiting for one of those.
     */
    AdInstanceImpl.AdCallback adCallback = new AdInstanceImpl.AdCallback() {
        @Override
        public void onAdClicked() {
            allowJump();
        }
        @Override
        public void onAdDismissed() {
            allowJump();
        }
        @Override
        public void onAdFailed() {
            allowJump();
        }
        @Override
        public void onAdShow() {

        }
    };
    private void showSplashAd() {
        // Removes the privacy dialog view, if one is showing, so the ad container underneath is no
        // longer covered.
        if (splashView != null) {
            splashView.setVisibility(View.INVISIBLE);
            rootLayout.removeView(splashView);
            splashView = null;
        }

        // The flag lets the ad be requested at most once per activity instance; a false return
        // jumps straight to the main screen instead of waiting for an ad callback.
        if (!splashAdShown) {
            if(!AdInstanceImpl.showSplashAd(this, adContainer, adCallback)) {
                allowJump();
            }
            splashAdShown = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void showPrivacyDialog() {
        LayoutInflater inflater = getLayoutInflater();
        // The dialog layout is added to rootLayout above the ad container, so the findViewById
        // calls below reach its views through the activity's content.
        splashView = (ViewGroup) inflater.inflate(getResources().getIdentifier("ta_splash", "layout", getPackageName()), null);
        rootLayout.addView(splashView);

        TextView titleTv = (TextView) findViewById(getViewId("ta_splashtitle"));
        titleTv.setText("感谢您使用"+getTitle()+"APP");
        TextView contentTv = (TextView) findViewById(getViewId("ta_splashcontent1"));
        SpannableString sp = new SpannableString("我们依据最新的监管要求更新了本应用的《隐私政策》和《用户协议》，请确认您进入应用前已阅读并同意其中的内容。");
        // Offsets 18 to 24 and 25 to 31 cover the two bracketed titles in the sentence, the
        // privacy policy and the user agreement; editing the text means moving these ranges. The
        // page name comes from the PRODUCT meta-data.
        sp.setSpan(new URLSpan("http://product.vendor.example/privacy/"+getProductName(RSPlashActivity.this)+".html"), 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new URLSpan("http://product.vendor.example/user/"+getProductName(RSPlashActivity.this)+".html"), 25, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTv.setText(sp);
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());

        TextView content2Tv = (TextView) findViewById(getViewId("ta_splashcontent2"));
        String contentStr = getTitle().toString()+"需要您授权一下权限来保证正常使用：";
        contentStr+="<strong><b>存储空间</b></strong>";
        contentStr+="权限，方便保存游戏的资源配置；部分手机会需要获取";
        contentStr+="<strong><b>设备信息</b></strong>";
        contentStr+="权限以及";
        contentStr+="<strong><b>位置信息</b></strong>";
        contentStr+="权限，用于为您推荐合适的内容";
        // Html.fromHtml renders the bold tags around the three permission names.
        content2Tv.setText(Html.fromHtml(contentStr));

        Button okBtn = (Button) findViewById(getViewId("ta_splashok"));
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses the same request code 1024 as checkPermissions so
                // onRequestPermissionsResult handles both paths alike.
                String[] permissions = new String[pendingPermissions.size()];
                pendingPermissions.toArray(permissions);
                requestPermissions(permissions, 1024);
            }
        });
        TextView exitTv = (TextView) findViewById(getViewId("ta_splashexit"));
        exitTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Exiting here finishes without asking for permissions or showing the ad.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashAdShown = false;
        Log.d("splashdev", "RsPlashActivity onCreate");
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(0xFF000102);
        adContainer = new RelativeLayout(this);
        // The ad container fills the root so the ad can occupy the whole screen.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(adContainer, params);
        setContentView(rootLayout);

        // Before Android M, permissions are granted at install time, so the ad is shown directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }
        else {
            showSplashAd();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    public static String getProductName(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // Any failure is logged and yields null, including a missing package entry or an
            // absent meta-data bundle.
            return appInfo.metaData.getString("PRODUCT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
