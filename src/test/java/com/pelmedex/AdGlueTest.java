/*
 * Checks, under Robolectric, how the ad helpers read and write the shared "config" preferences:
 * which defaults app start stores, how banner and interstitial networks are chosen and failed
 * over, how splash mode alternates, how empty ad IDs are filled, and how the package-name guard
 * behaves. Every test uses the same plain Activity's "config" file, so each one first sets the
 * keys it depends on and then calls the static helpers.
 */
package com.pelmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Looper;

import com.pelmedex.common.ADBaseActivity;
import com.pelmedex.common.ARHelper;
import com.pelmedex.common.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdGlueTest {
    /**
     * Only a Context is needed for the static helpers, so the activity is built but never set up.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final SharedPreferences config = activity.getSharedPreferences("config", 0);

    @Test
    public void appStartStoresDefaultTypesOnlyWhenNoneIsStored() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Resetting defaultAdType to -1 lets the test see whether onCreate assigned it; with an
        // empty config onCreate writes ad_type 2 and ad_type_splash_1 1.
        ADBaseActivity.defaultAdType = -1;
        config.edit().clear().commit();
        app.onCreate();
        assertEquals(2, config.getInt("ad_type", 0));
        assertEquals(1, config.getInt("ad_type_splash_1", 0));
        assertEquals(2, ADBaseActivity.defaultAdType);

        ADBaseActivity.defaultAdType = -1;
        // Any stored ad_type, even 0, counts as present: onCreate then writes no interstitial key
        // and leaves defaultAdType at -1.
        config.edit().clear().putInt("ad_type", 0).commit();
        app.onCreate();
        assertEquals(0, config.getInt("ad_type", 9));
        assertFalse(config.contains("ad_type_int"));
        assertEquals(-1, ADBaseActivity.defaultAdType);
    }

    @Test
    public void bannerSwitchesAndFailsOverUntilFiveInARow() {
        config.edit().putInt("ad_type", 1).putInt("ad_type_1", 3).putInt("last_banner_type", 1).commit();
        // With ad_mode_banner unset, the result is the last banner type 1; mode 2 gives the
        // alternate 3 from ad_type_1.
        assertEquals(1, AdInstanceImpl.getBannerAdType(activity, false));
        config.edit().putInt("ad_mode_banner", 2).commit();
        assertEquals(3, AdInstanceImpl.getBannerAdType(activity, false));
        config.edit().putInt("ad_mode_banner", 1).commit();
        // In mode 1 a failed call moves to 3, and four failures in a row still return 3. The fifth
        // returns -1, and a following non-failure call starts again at 1.
        for (int i = 0; i < 4; i++) {
            assertEquals(3, AdInstanceImpl.getBannerAdType(activity, true));
        }
        assertEquals(-1, AdInstanceImpl.getBannerAdType(activity, true));
        assertEquals(1, AdInstanceImpl.getBannerAdType(activity, false));
    }

    @Test
    public void interstitialTriesAtMostTwoNetworks() {
        // Starts at last_int_type 1; one failure moves to ad_type_int_1, which is 2, and a second
        // failure gives -1. Mode 2 makes 2 the starting network.
        config.edit().putInt("ad_type_int", 1).putInt("ad_type_int_1", 2).putInt("last_int_type", 1).commit();
        assertEquals(1, AdInstanceImpl.getInterstitialAdType(activity, false));
        assertEquals(2, AdInstanceImpl.getInterstitialAdType(activity, true));
        assertEquals(-1, AdInstanceImpl.getInterstitialAdType(activity, true));
        config.edit().putInt("ad_mode_int", 2).commit();
        assertEquals(2, AdInstanceImpl.getInterstitialAdType(activity, false));

        final int[] failed = {0};
        AdInstanceImpl.showInterstitialAd(activity, new AdInstanceImpl.AdCallback() { // Baidu, then QQ: both answer no ad
            public void onAdShow() {
            }

            public void onAdFailed() {
                failed[0]++;
            }

            public void onAdClicked() {
            }

            public void onAdDismissed() {
            }
        });
        // Running the posted callbacks lets both network attempts finish; the caller hears one
        // onAdFailed for the whole chain, and last_int_type is back at 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failed[0]);
        assertEquals(1, config.getInt("last_int_type", 0));
    }

    @Test
    public void splashSwitchModeAlternatesAndAdsOffRequestsNone() {
        // ad_type 0 turns ads off, so showSplashAd returns false even with null containers.
        config.edit().putInt("ad_type", 0).commit();
        assertFalse(AdInstanceImpl.showSplashAd(activity, null, null));
        // In mode 2 each splash request flips last_splash_type: showing turns 2 into 1, and
        // addSplashAd turns it back into 2.
        config.edit().putInt("ad_type", 2).putInt("ad_mode_splash", 2).putInt("last_splash_type", 2).commit();
        assertTrue(AdInstanceImpl.showSplashAd(activity, null, null));
        assertEquals(1, config.getInt("last_splash_type", 0));
        AdInstanceImpl.addSplashAd(activity, null, null);
        assertEquals(2, config.getInt("last_splash_type", 0));
    }

    @Test
    public void adConfigFillsOnlyEmptyKeys() {
        // Only qq_app_key is preset; getAdConfig must keep it and fill the missing IDs with the
        // AdInstanceConfig defaults.
        config.edit().clear().putString("qq_app_key", "mine").commit();
        AdInstanceImpl.getAdConfig(activity);
        assertEquals("mine", config.getString("qq_app_key", ""));
        assertEquals(AdInstanceConfig.DEFAULT_BAIDU_INT_ID, config.getString("bd_int_id", ""));
        assertEquals(AdInstanceConfig.DEFAULT_ADMOB_BANNER_ID, config.getString("admob_banner_id", ""));
    }

    @Test
    public void packageCheckStopsForeignPackages() {
        // The app's own package passes without an exception; a wrapper that reports any other
        // package name must make the check throw SecurityException.
        ARHelper.checkPackageValidaty(activity);
        Context foreign = new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return "com.other.hens";
            }
        };
        try {
            ARHelper.checkPackageValidaty(foreign);
            fail();
        } catch (SecurityException expected) {
        }
    }
}
