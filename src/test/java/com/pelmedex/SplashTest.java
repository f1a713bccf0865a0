/*
 * Drives the privacy-and-permission splash screen and the start screen it leads to, under
 * Robolectric. launch commits the "config" ad keys and the package's rs_first flag before setup,
 * so each test chooses a first or a later launch and ads on or off. opened idles the main looper
 * and then drains every intent that was started. The tests cover the first-run privacy view, the
 * permission request with code 1024, how grant, denial and an empty answer are routed, and the
 * start screen's two game buttons.
 */
package com.pelmedex;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.pelmedex.hens.StartMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Class name that opened() results are compared with to tell whether the start screen was
     * reached.
     */
    private static final String START = StartMainActivity.class.getName();
    /**
     * Order matters: tests pass grant results by position, with storage first.
     */
    private static final String[] ALL = {WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE, ACCESS_FINE_LOCATION};

    /**
     * adType goes into ad_type (0 for ads off, 2 for ads on) and firstRun into rs_first; both are
     * committed before setup so the activity sees them when it is created.
     */
    private RSPlashActivity launch(int adType, boolean firstRun) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", 0).edit().putInt("ad_type", adType).putInt("ad_type_splash", 1).commit();
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("rs_first", firstRun).commit();
        return Robolectric.buildActivity(RSPlashActivity.class).setup().get();
    }

    /** What the activity opened: screens by class, other intents by action and data. */
    private static List<String> opened(Activity activity) {
        // Five seconds of looper time let delayed splash steps and ad timeouts fire before the
        // started intents are collected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        List<String> opened = new ArrayList<>();
        // getNextStartedActivity pops each intent, so the list holds only what was started since
        // the last drain. Explicit intents appear by class, implicit ones as action plus data,
        // such as the settings intent with package:com.pelmedex.hens.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            opened.add(intent.getComponent() != null ? intent.getComponent().getClassName()
                    : intent.getAction() + " " + intent.getDataString());
        }
        return opened;
    }

    /**
     * Looks the view up by resource name, resolving the id at run time in the activity's package.
     */
    private static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(activity.getResources()
                .getIdentifier(id, "id", activity.getPackageName()))).getText().toString();
    }

    @Test
    public void firstLaunchShowsPrivacyViewWhoseOkAsksAndExitCloses() {
        RSPlashActivity activity = launch(2, true);
        // A first run shows the privacy view before any permission prompt, and its content text
        // carries two links: the privacy policy first, the user terms second.
        assertTrue(text(activity, "ta_splashtitle").contains("Hens"));
        Spanned content = (Spanned) ((TextView) activity.findViewById(activity.getResources()
                .getIdentifier("ta_splashcontent1", "id", activity.getPackageName()))).getText();
        URLSpan[] links = content.getSpans(0, content.length(), URLSpan.class);
        assertEquals("http://product.vendor.example/privacy/hens.html", links[0].getURL());
        assertEquals("http://product.vendor.example/user/hens.html", links[1].getURL());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // OK sends one request for all three permissions with code 1024; exit then finishes the
        // activity.
        activity.findViewById(activity.getResources().getIdentifier("ta_splashok", "id", activity.getPackageName())).performClick();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1024, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);

        activity.findViewById(activity.getResources().getIdentifier("ta_splashexit", "id", activity.getPackageName())).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchAsksAtOnceAndGrantingOpensStartScreenOnce() {
        RSPlashActivity activity = launch(2, false);
        // On a later launch the request is made during setup, and nothing opens until the result
        // arrives.
        assertEquals(1024, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(opened(activity).contains(START));
        // Storage, first in the array, is enough: with phone state and location denied, the start
        // screen still opens exactly once.
        activity.onRequestPermissionsResult(1024, ALL, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals(Arrays.asList(START), opened(activity));
    }

    @Test
    public void deniedStorageOpensSettingsAndClosesWithoutStartScreen() {
        RSPlashActivity activity = launch(2, false);
        // With storage denied there is a toast about permissions and the app-details settings
        // intent for this package, and the splash finishes without opening the start screen.
        activity.onRequestPermissionsResult(1024, ALL, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("权限"));
        List<String> opened = opened(activity);
        assertTrue(opened.contains(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.pelmedex.hens"));
        assertFalse(opened.contains(START));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyAnswerProceeds() {
        RSPlashActivity activity = launch(2, false);
        // Empty result arrays are treated as permission to go on, not as a denial.
        activity.onRequestPermissionsResult(1024, new String[0], new int[0]);
        assertTrue(opened(activity).contains(START));
    }

    @Test
    public void adsOffGoesStraightToStartScreen() {
        // With every permission already granted and ad_type 0, even a first launch opens only the
        // start screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        assertEquals(Arrays.asList(START), opened(launch(0, true)));
    }

    @Test
    public void splashAdFailsOverOnceThenOpensStartScreen() {
        // With ads on, the log shows the first splash network failing before the second, and once
        // both fail the start screen still opens exactly once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        assertEquals(Arrays.asList(START), opened(launch(2, true)));
        String log = ShadowLog.getLogsForTag("AdInstanceImpl").toString();
        assertTrue(log.indexOf("qq LoadSplashADFail") < log.indexOf("baidu splash onAdFailed"));
        assertTrue(log.contains("baidu splash onAdFailed"));
    }

    @Test
    public void startScreenButtonsOpenTheGames() {
        // The content root's first child holds the buttons: button 0 starts the chicken game,
        // button 1 the puzzle game.
        StartMainActivity activity = Robolectric.buildActivity(StartMainActivity.class).setup().get();
        android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup)
                activity.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();
        assertEquals("com.pelmedex.chicken.ChickenMainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        buttons.getChildAt(1).performClick();
        assertEquals("com.pelmedex.puzzle.PuzzleMainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
