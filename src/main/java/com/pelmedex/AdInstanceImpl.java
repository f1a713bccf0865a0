/*
 * Picks one of three ad networks (QQ, Baidu, AdMob) for banners, splash screens and interstitials,
 * and builds that network's view or request from unit ids kept in the "config" SharedPreferences.
 * Each entry point reads a mode plus a primary and a secondary network type from those
 * preferences. Each add or show method records the network it used under a "last_…_type" key, and
 * the type selectors compare against that key to alternate in switch mode or to fall back after a
 * failure. Failure state is shared through static fields: a banner failure counter, interstitial
 * and splash failover flags, and one cached AdMob interstitial. getAdConfig fills empty unit-id
 * keys with defaults; where a key is still empty, each network uses a fixed literal id instead.
 */
package com.pelmedex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AppActivity;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.pelmedex.common.ADBaseActivity;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.splash.SplashAD;

/**
 * Holds only static members, so its state is shared by every Activity in the process, together
 * with the preferences file.
 */
public class AdInstanceImpl {

    /**
     * Values stored under the ad_mode_* keys. ONLY keeps the primary type unless a request is
     * failing over; SWITCH compares the primary with the network shown last and picks the other
     * one when they match.
     */
    public static final int AD_MODE_ONLY = 1;
    public static final int AD_MODE_SWITCH = 2;

    /**
     * These ids are also stored under "last_banner_type", "last_int_type" and "last_splash_type".
     */
    public static final int QQ_ADTYPE = 1;
    public static final int BAIDU_ADTYPE = 2;
    public static final int ADMOB_ADTYPE = 3;

    /**
     * Name of the private SharedPreferences file that every method here reads and writes; all keys
     * below live in it.
     */
    public static final String CONFIG_FILE = "config";
    /**
     * Banner keys for mode, primary type and secondary type. showSplashAd also reads ADTYPE to
     * decide whether any ad is shown at all.
     */
    public static final String ADMODE_BANNER = "ad_mode_banner";
    public static final String ADTYPE = "ad_type";
    public static final String ADTYPE_1 = "ad_type_1";


    public static final String ADMODE_SPLASH = "ad_mode_splash";
    public static final String ADTYPE_SPLASH = "ad_type_splash";
    public static final String ADTYPE_SPLASH_1 = "ad_type_splash_1";


    public static final String ADMODE_INT = "ad_mode_int";
    public static final String ADTYPE_INT = "ad_type_int";
    public static final String ADTYPE_INT_1 = "ad_type_int_1";

    /**
     * Unit-id keys per network. For QQ and Baidu, an empty app key or an empty unit id makes the
     * request use fixed literal ids for both.
     */
    public static final String QQ_APP_KEY = "qq_app_key";
    public static final String QQ_BANNER_ID = "qq_banner_id";
    public static final String QQ_SPLASH_ID = "qq_splash_id";
    public static final String QQ_INT_ID = "qq_int_id";

    public static final String ADMOB_BANNER_ID = "admob_banner_id";
    public static final String ADMOB_INT_ID = "admob_int_id";

    public static final String BAIDU_APP_KEY = "bd_app_key";
    public static final String BAIDU_BANNER_ID = "bd_banner_id";
    public static final String BAIDU_SPLASH_ID = "bd_splash_id";
    public static final String BAIDU_INT_ID = "bd_int_id";

    public static final String EXTRA_AD_SHOW = "show_extra_ad";
    public static final String NO_ACTION_DELAY = "no_action_delay";

    /**
     * Package-visible flags that addAdmobBannerView clears before each AdMob banner request.
     */
    static boolean admobBannerLoaded = false;

    static boolean bannerTimedOut = false;

    /**
     * Activity seen by the latest checkToPreloadAdmobInt call; a call from a different instance
     * runs the preload check again.
     */
    private static Activity lastActivity = null;

    /**
     * Number of consecutive failover calls to getBannerAdType since the last normal call.
     */
    private static int bannerFailCount = 0;

    /**
     * The single cached AdMob interstitial: loadAdmobIntAd replaces it, and showAdmobIntAd shows
     * it when it has loaded.
     */
    static com.google.android.gms.ads.InterstitialAd admobInterstitial = null;

    /**
     * Set by a failover call to getInterstitialAdType; a second failover call while it is set
     * returns -1.
     */
    private static boolean interstitialFailover = false;

    /**
     * Cleared by addSplashAd at the start of every splash request.
     */
    static boolean splashFailover = false;

    /**
     * Returns the banner network type, or -1 once failover has been tried too often. A normal call
     * resets the failure counter, and each failover call adds one.
     */
    static int getBannerAdType(Activity activity, boolean failover) {
        int adType;

        SharedPreferences preferences = activity.getSharedPreferences(CONFIG_FILE, Activity.MODE_PRIVATE);

        if (failover) {
            bannerFailCount++;
        } else {
            bannerFailCount = 0;
        }

        // With no record yet, the default BAIDU differs from the default primary QQ, so a fresh
        // install keeps QQ.
        int lastAdType = preferences.getInt("last_banner_type", BAIDU_ADTYPE);

        int adMode = preferences.getInt(ADMODE_BANNER, AD_MODE_ONLY);

        adType = preferences.getInt(ADTYPE, QQ_ADTYPE);

        // Example: ad_type 1, ad_type_1 2, last 1 gives 2. That banner then records 2, so the next
        // failover sees last 2 ≠ 1 and returns 1, which makes repeated failovers alternate between
        // the two networks.
        if (adMode == AD_MODE_SWITCH || failover) {
            if (lastAdType == adType) {
                adType = preferences.getInt(ADTYPE_1, BAIDU_ADTYPE);
            }
        }

        // The counter reaches 1 on the first failover call. The first four consecutive failovers
        // still get a network, and the fifth gets -1.
        if (failover && bannerFailCount > 4) {
            adType = -1;
        }

        return adType;
    }

    /**
     * Preloads an AdMob interstitial without showing it when AdMob is the primary interstitial
     * type, or the secondary type in switch mode. addBannerView calls this, so each change of
     * Activity gives at most one preload.
     */
    public static void checkToPreloadAdmobInt(Activity activity, AdCallback callback) {
        if (lastActivity != activity) {

            SharedPreferences preferences = activity.getSharedPreferences(CONFIG_FILE, Activity.MODE_PRIVATE);
            int mainAdMode = preferences.getInt(ADMODE_INT, AD_MODE_ONLY);
            int mainAdType = preferences.getInt(ADTYPE_INT, QQ_ADTYPE);
            int failOverAdType = preferences.getInt(ADTYPE_INT_1, ADMOB_ADTYPE);

            if (mainAdType == ADMOB_ADTYPE || (mainAdMode == AD_MODE_SWITCH && failOverAdType == ADMOB_ADTYPE)) {
                loadAdmobIntAd(activity, callback, false);
            }

            // Recorded even when nothing is preloaded, so repeated calls from the same Activity do
            // nothing until another Activity calls.
            lastActivity = activity;
        }
    }

    /**
     * Returns the interstitial network type. A failover call returns -1 if the previous call was
     * also a failover, which limits each request to one fallback.
     */
    static int getInterstitialAdType(Activity activity, boolean failover) {
        int adType;

        if (failover && interstitialFailover) {
            adType = -1;
        } else {
            // A normal call clears the flag and a failover call sets it, so a second failover in a
            // row takes the -1 branch above.
            interstitialFailover = failover;
            SharedPreferences preferences = activity.getSharedPreferences(CONFIG_FILE, Activity.MODE_PRIVATE);
            int lastAdType = preferences.getInt("last_int_type", BAIDU_ADTYPE);

            int adMode = preferences.getInt(ADMODE_INT, AD_MODE_ONLY);

            adType = preferences.getInt(ADTYPE_INT, QQ_ADTYPE);
            // Example in ONLY mode with primary 1 and secondary 3: a normal call gives 1, a
            // failover gives 3, and a second failover gives -1. In SWITCH mode a failover also
            // uses the last-shown comparison, and since the failed network was already recorded,
            // it moves to the other network.
            if (adMode == AD_MODE_SWITCH) {
                if (lastAdType == adType) {
                    adType = preferences.getInt(ADTYPE_INT_1, BAIDU_ADTYPE);
                }
            } else {
                if (failover) {
                    adType = preferences.getInt(ADTYPE_INT_1, BAIDU_ADTYPE);
                }
            }
        }

        return adType;
    }

    /**
     * Fails an interstitial request over once, to the network getInterstitialAdType gives. A second
     * failure in the same request gives -1, and the callback gets onAdFailed.
     */
    static void showFailoverInterstitialAd(Activity activity, AdCallback callback) {
        int adType = getInterstitialAdType(activity, true);

        if (adType == ADMOB_ADTYPE) {
            showAdmobIntAd(activity, callback);
        } else if (adType == BAIDU_ADTYPE) {
            showBaiduInterstitialAd(activity, callback);
        } else if (adType == QQ_ADTYPE) {
            showQQInterstitialAd(activity, callback);
        } else {
            // Reached for -1 and for any stored type other than the three networks, which ends the
            // request.
            callback.onAdFailed();
        }
    }

    /**
     * Creates a new AdMob interstitial and replaces the static one. With forceDisplay the listener
     * shows it as soon as it loads; otherwise it is kept for showAdmobIntAd.
     */
    public static void loadAdmobIntAd(final Activity activity, final AdCallback callback, final boolean forceDisplay) {
        Log.d("AdInstanceImpl", "loadAdmobIntAd");
        SharedPreferences preferences = activity.getSharedPreferences(CONFIG_FILE, Activity.MODE_PRIVATE);
        String key = preferences.getString(ADMOB_INT_ID, "");
        // An empty configured id falls back to a fixed literal unit id.
        if (key.isEmpty()) {
            key = "ADMOB_INT_UNIT_ID";
            Log.d("AdInstanceImpl", "addAdmobIntAd key not set");
        } else {
            Log.d("AdInstanceImpl", "addAdmobIntAd key set " + key);
        }

        // Replaces any earlier instance, so showAdmobIntAd can show only the most recent load.
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(activity);
        admobInterstitial.setAdUnitId(key);

        admobInterstitial.setAdListener(new AdmobInterstitialListener(activity, forceDisplay, callback));
        AdRequest adRequest = new AdRequest.Builder().build();
        admobInterstitial.loadAd(adRequest);
    }

    /**
     * Records AdMob as the last interstitial before it is known to load, so a following
     * switch-mode failover compares against AdMob. A cached ad that has loaded is shown at once;
     * otherwise a new one is loaded with forceDisplay so it appears when it arrives.
     */
    public static void showAdmobIntAd(final Activity activity, final AdCallback callback) {
        Log.d("AdInstanceImpl", "showAdmobIntAd");
        SharedPreferences preferences = activity.getSharedPreferences(CONFIG_FILE, Activity.MODE_PRIVATE);
        preferences.edit().putInt("last_int_type", ADMOB_ADTYPE).commit();

        if (admobInterstitial != null && admobInterstitial.isLoaded()) {
            admobInterstitial.show();
        } else {
            loadAdmobIntAd(activity, callback, true);
        }
    }

    public static View addAdmobBannerView(Activity activity, ViewGroup group, AdCallback callback) {
        Log.d("AdInstanceImpl", "addAdmobBannerView");
        SharedPreferences preferences = activity.getSharedPreferences(CONFIG_FILE, Activity.MODE_PRIVATE);
        // Recorded before the request, so a failover triggered by this banner sees AdMob as the
        // last type.
        preferences.edit().putInt("last_banner_type", ADMOB_ADTYPE).commit();

        String bannerKey = preferences.getString(ADMOB_BANNER_ID, "");
        if (bannerKey.isEmpty()) {
            bannerKey = "ADMOB_BANNER_UNIT_ID";
            Log.d("AdInstanceImpl", "addAdmobBannerView key not set");
        }

        // Both flags are reset so that values left by an earlier AdMob banner don't affect this
        // request.
        admobBannerLoaded = false;
        bannerTimedOut = false;

        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerKey);

        adView.setAdListener(new AdmobBannerListener(activity, group, callback));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Any earlier banner in the group is removed, so the group holds only the new view, which
        // is attached while its ad is still loading.
        group.removeAllViews();
        group.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        //检查Admob广告的超时状态 5秒无返回即切换到备用广告
        group.postDelayed(new AdmobBannerTimeout(activity, group, callback), 5000);
        return adView;
    }


    public static View addBaiduBannerView(final Activity activity, final ViewGroup group, final AdCallback callback) {
        SharedPreferences preferences = activity.getSharedPreferences(CONFIG_FILE, Activity.MODE_PRIVATE);
        preferences.edit().putInt("last_banner_type", BAIDU_ADTYPE).commit();

        // HTTPS support and the action bar theme are set through static setters before the view is
        // created.
        AdSettings.setSupportHttps(true);
        AppActivity.setActionBarColorTheme(AppActivity.ActionBarColorTheme.ACTION_BAR_WHITE_THEME);
        String bannerKey = preferences.getString(BAIDU_APP_KEY, "");
        String bannerId = preferences.getString(BAIDU_BANNER_ID, "");
        // Both values must be non-empty. Otherwise both are replaced together, so a configured key
        // is never paired with a literal id.
        if (bannerId.isEmpty() || bannerKey.isEmpty()) {
            bannerKey = "BAIDU_APP_SID";
            bannerId = "BAIDU_BANNER_PLACE_ID";
            Log.d("AdInstanceImpl", "getBaiduBannerView key not set");
        } else {
            Log.d("AdInstanceImpl", "getBaiduBannerView key set");
        }
        // The app sid is set before the AdView is constructed with the banner id.
        AdView.setAppSid(activity, bannerKey);
        AdView adView = new AdView(activity, bannerId);
        adView.setListener(new BaiduBannerListener(activity, callback, group));

        group.removeAllViews();
        group.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return adView;
    }

    /**
     * Banner entry point: runs the preload check, then asks for a non-failover type, which resets
     * the banner failure counter. A stored type other than 1, 2 or 3, such as 0 or -1, adds
     * nothing and leaves the group unchanged.
     */
    public static void addBannerView(Activity activity, ViewGroup group, final AdCallback callback) {
        checkToPreloadAdmobInt(activity, callback);

        int adType = getBannerAdType(activity, false);

        if (adType == QQ_ADTYPE) {
            addQQBannerView(activity, group, callback);
        } else if (adType == ADMOB_ADTYPE) {
            addAdmobBannerView(activity, group, callback);
        } else if (adType == BAIDU_ADTYPE) {
            addBaiduBannerView(activity, group, callback);
        }
    }

    public static View addQQBannerView(final Activity activity, final ViewGroup group, final AdCallback callback) {
        SharedPreferences preferences = activity.getSharedPreferences(CONFIG_FILE, Activity.MODE_PRIVATE);
        // Recorded first so that getBannerAdType sees QQ as the last banner if this one fails
        // over.
        preferences.edit().putInt("last_banner_type", QQ_ADTYPE).commit();

        String bannerKey = preferences.getString(QQ_APP_KEY, "");
        String bannerId = preferences.getString(QQ_BANNER_ID, "");
        if (bannerId.isEmpty() || bannerKey.isEmpty()) {
            bannerKey = "QQ_APP_ID";
            bannerId = "QQ_BANNER_POS_ID";
            Log.d("AdInstanceImpl", "getQQBannerView key not set");
        }

        Log.d("AdInstanceImpl", "getQQBannerView "+bannerKey+"   "+bannerId);

        BannerView view = new BannerView(activity, ADSize.BANNER, bannerKey, bannerId);

        // 设置广告轮播时间，单位为s
        view.setRefresh(30);

        view.setADListener(new QQBannerListener(activity, group, callback));
        // The request starts before the view is added to the group, and the group's earlier views
        // are removed.
        view.loadAD();

        group.removeAllViews();
        group.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        return view;
    }

    /**
     * QQ splash request. The same group is passed as both container arguments and also goes to the
     * listener.
     */
    public static void addQQSplashAd(final Activity activity, final ViewGroup group, final AdCallback callback) {
        SharedPreferences preferences = activity.getSharedPreferences(CONFIG_FILE, Activity.MODE_PRIVATE);
        String bannerKey = preferences.getString(QQ_APP_KEY, "");
        String bannerId = preferences.getString(QQ_SPLASH_ID, "");
        if (bannerId.isEmpty() || bannerKey.isEmpty()) {
            bannerKey = "QQ_APP_ID";
            bannerId = "QQ_SPLASH_POS_ID";
            Log.d("AdInstanceImpl", "addQQSplashAd key not set");
        }

        Log.d("AdInstanceImpl", "addQQSplashAd "+bannerKey+"   "+bannerId);

        new SplashAD(activity, group, group, bannerKey, bannerId, new QQSplashListener(activity, callback, group), 0);
    }

    public static void addBaiduSplashAd(final Activity activity, final ViewGroup group, AdCallback callback) {
        Log.d("AdInstanceImpl", "addBaiduSplashAd");
        AdSettings.setSupportHttps(true);

        // The listener is created before the keys are read. The app sid is then set before the
        // SplashAd is constructed.
        SplashAdListener listener = new BaiduSplashListener(callback, activity, group);

        SharedPreferences preferences = activity.getSharedPreferences(CONFIG_FILE, Activity.MODE_PRIVATE);
        String bannerKey = preferences.getString(BAIDU_APP_KEY, "");
        String bannerId = preferences.getString(BAIDU_SPLASH_ID, "");
        if (bannerId.isEmpty() || bannerKey.isEmpty()) {
            bannerKey = "BAIDU_APP_SID";
            bannerId = "BAIDU_SPLASH_PLACE_ID";
            Log.d("AdInstanceImpl", "addBaiduSplashAd key not set");
        } else {
            Log.d("AdInstanceImpl", "addBaiduSplashAd key set");
        }
        SplashAd.setAppSid(activity, bannerKey);
        new SplashAd(activity, group, listener, bannerId, true);
    }

    public static void addSplashAd(Activity activity, ViewGroup group, AdCallback callback) {
        SharedPreferences preferences = activity.getSharedPreferences(CONFIG_FILE, Activity.MODE_PRIVATE);
        // Cleared so that each splash request starts with no failover recorded.
        splashFailover = false;

        int lastAdType = preferences.getInt("last_splash_type", BAIDU_ADTYPE);
        int adMode = preferences.getInt(ADMODE_SPLASH, AD_MODE_ONLY);

        int adType = preferences.getInt(ADTYPE_SPLASH, QQ_ADTYPE);
        // 轮换模式下与上次展示的开屏广告交替
        if (adMode == AD_MODE_SWITCH) {
            // Example: last 2 gives 1, and last 1 or 3 gives 2. In this mode ad_type_splash is
            // ignored and AdMob is never chosen.
            adType = lastAdType == BAIDU_ADTYPE ? QQ_ADTYPE : BAIDU_ADTYPE;
        }

        // In ONLY mode any primary other than QQ, including AdMob (3), goes to Baidu. The choice
        // is recorded before the request is made.
        if (adType == QQ_ADTYPE) {
            preferences.edit().putInt("last_splash_type", QQ_ADTYPE).commit();
            addQQSplashAd(activity, group, callback);
        } else {
            preferences.edit().putInt("last_splash_type", BAIDU_ADTYPE).commit();
            addBaiduSplashAd(activity, group, callback);
        }
    }

    /**
     * Interstitial entry point for a normal request; getInterstitialAdType(false) has already
     * cleared the failover flag.
     */
    public static void showInterstitialAd(Activity activity, AdCallback callback) {
        int adType = getInterstitialAdType(activity, false);

        interstitialFailover = false;

        if (adType == ADMOB_ADTYPE) {
            showAdmobIntAd(activity, callback);
        } else if (adType == BAIDU_ADTYPE) {
            showBaiduInterstitialAd(activity, callback);
        } else {
            // Every type other than AdMob or Baidu, including unknown values, goes to QQ, so this
            // path never calls onAdFailed itself.
            showQQInterstitialAd(activity, callback);
        }
    }

    public static void showQQInterstitialAd(final Activity activity, final AdCallback callback) {
        SharedPreferences preferences = activity.getSharedPreferences(CONFIG_FILE, Activity.MODE_PRIVATE);
        // Records QQ before loading, so a failover from this ad compares against QQ.
        preferences.edit().putInt("last_int_type", QQ_ADTYPE).commit();

        String bannerKey = preferences.getString(QQ_APP_KEY, "");
        String bannerId = preferences.getString(QQ_INT_ID, "");
        if (bannerId.isEmpty() || bannerKey.isEmpty()) {
            bannerKey = "QQ_APP_ID";
            bannerId = "QQ_INT_POS_ID";
        }

        Log.d("AdInstanceImpl", "showQQInterstitialAd "+bannerKey+"   "+bannerId);

        final InterstitialAD iad = new InterstitialAD(activity, bannerKey, bannerId);
        // The listener receives the ad instance itself, together with the Activity and the
        // callback.
        iad.setADListener(new QQInterstitialListener(activity, callback, iad));
        iad.loadAD();
    }

    public static void showBaiduInterstitialAd(final Activity activity, final AdCallback callback) {
        Log.d("AdInstanceImpl", "showBaiduInterstitialAd");
        AdSettings.setSupportHttps(true);

        SharedPreferences preferences = activity.getSharedPreferences(CONFIG_FILE, Activity.MODE_PRIVATE);
        // Records Baidu before loading, so a failover from this ad compares against Baidu.
        preferences.edit().putInt("last_int_type", BAIDU_ADTYPE).commit();

        String bannerKey = preferences.getString(BAIDU_APP_KEY, "");
        String bannerId = preferences.getString(BAIDU_INT_ID, "");
        if (bannerId.isEmpty() || bannerKey.isEmpty()) {
            bannerKey = "BAIDU_APP_SID";
            bannerId = "BAIDU_INT_PLACE_ID";
            Log.d("AdInstanceImpl", "showBaiduInterstitialAd key not set");
        } else {
            Log.d("AdInstanceImpl", "showBaiduInterstitialAd key set");
        }

        // The app sid is set before the ad is constructed with the placement id.
        InterstitialAd.setAppSid(activity, bannerKey);

        final InterstitialAd ad = new InterstitialAd(activity, bannerId);

        ad.setListener(new BaiduInterstitialListener(activity, ad, callback));

        ad.loadAd();
    }

    /**
     * Requests a splash ad unless ads are off (ad_type -1 or 0); returns whether one was requested.
     */
    public static boolean showSplashAd(Activity activity, ViewGroup group, AdCallback callback) {
        SharedPreferences preferences = activity.getSharedPreferences(CONFIG_FILE, Activity.MODE_PRIVATE);
        // This on/off check reads the banner key ad_type, not ad_type_splash. When the key is
        // unset, ADBaseActivity.defaultAdType is used.
        int adType = preferences.getInt(ADTYPE, ADBaseActivity.defaultAdType);
        if (adType == -1 || adType == 0) {
            return false;
        }
        addSplashAd(activity, group, callback);
        return true;
    }

    /**
     * Stores each AdInstanceConfig default under its key where that key holds nothing yet.
     */
    public static void getAdConfig(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(CONFIG_FILE, Activity.MODE_PRIVATE);
        String[][] defaults = {
                {QQ_APP_KEY, AdInstanceConfig.DEFAULT_QQ_APP_ID}, {QQ_BANNER_ID, AdInstanceConfig.DEFAULT_QQ_BANNER_ID},
                {QQ_SPLASH_ID, AdInstanceConfig.DEFAULT_QQ_SPLASH_ID}, {QQ_INT_ID, AdInstanceConfig.DEFAULT_QQ_INT_ID},
                {ADMOB_BANNER_ID, AdInstanceConfig.DEFAULT_ADMOB_BANNER_ID}, {ADMOB_INT_ID, AdInstanceConfig.DEFAULT_ADMOB_INT_ID},
                {BAIDU_APP_KEY, AdInstanceConfig.DEFAULT_BAIDU_APP_ID}, {BAIDU_BANNER_ID, AdInstanceConfig.DEFAULT_BAIDU_BANNER_ID},
                {BAIDU_SPLASH_ID, AdInstanceConfig.DEFAULT_BAIDU_SPLASH_ID}, {BAIDU_INT_ID, AdInstanceConfig.DEFAULT_BAIDU_INT_ID}};
        SharedPreferences.Editor editor = preferences.edit();
        // Only missing or empty keys are written, and one editor commits them all together.
        // Example: a stored qq_app_key keeps its value, while a missing qq_banner_id gets its
        // default.
        for (String[] entry : defaults) {
            if (preferences.getString(entry[0], "").isEmpty()) {
                editor.putString(entry[0], entry[1]);
            }
        }
        editor.commit();
    }

    /**
     * Shows a banner in the layout with a callback that ignores every result.
     */
    public static void addPromoteView(Activity activity, FrameLayout layout) {
        addBannerView(activity, layout, new NoCallback());
    }

    /**
     * Starts a normal interstitial request with a callback that ignores every result.
     */
    public static void doShowIntAd(Activity activity) {
        showInterstitialAd(activity, new NoCallback());
    }

    /**
     * What an ad request reports back to its caller.
     */
    public interface AdCallback {
        void onAdShow();

        /**
         * showFailoverInterstitialAd calls this when failover has no network left to try.
         */
        void onAdFailed();

        void onAdClicked();

        void onAdDismissed();
    }

    /**
     * For the requests that nobody waits on.
     */
    private static final class NoCallback implements AdCallback {
        public void onAdShow() {
        }

        public void onAdFailed() {
        }

        public void onAdClicked() {
        }

        public void onAdDismissed() {
        }
    }
}
