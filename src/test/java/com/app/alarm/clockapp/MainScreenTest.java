/*
 * Checks MainScreen's own behavior: tab highlighting by click, swipe and intent extra; the
 * notification prompt followed by the battery-optimization exemption request; the rating dialog
 * every fifth resume; double back to exit; and which slot shows the native ad. Helpers drain
 * Robolectric's queue of started intents and compare text colors and drawable resource IDs.
 * Toasts, dialogs and FirebaseRemoteConfig defaults are process-wide records, so the remote-config
 * test puts the XML defaults back in finally.
 */
package com.app.alarm.clockapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.alarm.clockapp.timer.Dialogs.RateDialogs;
import com.app.alarm.clockapp.timer.RemoteConfigHelper;
import com.app.alarm.clockapp.timer.uiScreen.MainScreen;
import com.app.alarm.clockapp.timer.uiScreen.PermissionScreen;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppFlow {

    /**
     * Checks the pager page, that only the selected label uses app_color while the other two use
     * txt_light, and that the selected icon was inflated from its _s drawable.
     */
    private static void assertTab(MainScreen screen, int page, int selectedText, int selectedIcon) {
        assertEquals(page, ((ViewPager) screen.findViewById(R.id.mainView)).getCurrentItem());
        for (int text : new int[]{R.id.txtAlarm, R.id.txtStopwatch, R.id.txtTimer}) {
            assertEquals(screen.getColor(text == selectedText ? R.color.app_color : R.color.txt_light),
                    ((TextView) screen.findViewById(text)).getCurrentTextColor());
        }
        ImageView icon = screen.findViewById(selectedIcon);
        // Picks the expected drawable by which image view selectedIcon names; anything that is
        // neither the alarm nor the stopwatch icon is expected to show the timer drawable.
        int selected = icon == screen.findViewById(R.id.imgAlarm) ? R.drawable.icn_alarm_s
                : icon == screen.findViewById(R.id.imgStopwatch) ? R.drawable.icn_stopwatch_s : R.drawable.icn_timer_s;
        assertEquals(selected, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tabsAndSwipesChangeThePageAndTheHighlight() {
        MainScreen screen = openMain().get();
        assertTab(screen, 0, R.id.txtAlarm, R.id.imgAlarm);
        screen.findViewById(R.id.stopwatchLay).performClick();
        assertTab(screen, 1, R.id.txtStopwatch, R.id.imgStopwatch);
        ((ViewPager) screen.findViewById(R.id.mainView)).setCurrentItem(2);
        assertTab(screen, 2, R.id.txtTimer, R.id.imgTimer);

        // A new activity given FRAGMENT_TYPE=TIMER must open directly on page 2 with the timer tab
        // highlighted.
        Intent timer = new Intent(app(), MainScreen.class).putExtra("FRAGMENT_TYPE", "TIMER");
        assertTab(Robolectric.buildActivity(MainScreen.class, timer).setup().get(), 2, R.id.txtTimer, R.id.imgTimer);
    }

    /**
     * Each getNextStartedActivity call removes one intent from the shadow's queue, so the loop
     * empties it and a later call sees only intents started since.
     */
    private static List<Intent> started(Activity activity) {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            intents.add(intent);
        }
        return intents;
    }

    /**
     * Empties the started queue as a side effect, so each call only sees requests made after the
     * previous drain.
     */
    private static boolean askedForBatteryExemption(Activity activity) {
        return started(activity).stream().anyMatch(
                intent -> Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(intent.getAction()));
    }

    @Test
    public void notificationsAreAskedForThenTheBatteryExemptionUnlessExempt() {
        // With a language already stored, Continue leads to MainScreen instead of the language
        // screen.
        app().getSharedPreferences("selected_language", 0).edit().putString("selected_language", "en").apply();
        String[] notifications = {Manifest.permission.POST_NOTIFICATIONS};
        PermissionScreen permissionScreen = launch().get();
        permissionScreen.findViewById(R.id.per_grant).performClick();
        shadowOf(permissionScreen).getNextStartedActivity(); // the system's permission prompt
        // Answers with the request code the screen actually used.
        permissionScreen.onRequestPermissionsResult(shadowOf(permissionScreen).getLastRequestedPermission().requestCode,
                notifications, new int[]{PackageManager.PERMISSION_GRANTED});
        MainScreen screen = follow(permissionScreen, MainScreen.class).get();
        // On arrival the screen starts something, but the exemption request must wait until
        // notifications are answered.
        List<Intent> prompts = started(screen);
        assertTrue(prompts.stream().noneMatch(intent -> Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(intent.getAction())));
        assertFalse(prompts.isEmpty());

        // Request code 100 is passed straight to the handler; a denial shows a toast and must not
        // lead to the exemption request.
        screen.onRequestPermissionsResult(100, notifications, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertFalse(askedForBatteryExemption(screen));

        screen.onRequestPermissionsResult(100, notifications, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(askedForBatteryExemption(screen));

        // Once the shadow PowerManager reports this package exempt, a further grant must not ask
        // again.
        shadowOf(screen.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(screen.getPackageName(), true);
        screen.onRequestPermissionsResult(100, notifications, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(askedForBatteryExemption(screen));
    }

    @Test
    public void everyFifthResumeAsksForARating() {
        ActivityController<MainScreen> main = openMain();
        // The count starts at 2, taking the opening as resume 1; no dialog may appear until the
        // fifth.
        for (int resume = 2; resume <= 5; resume++) {
            assertNull(ShadowDialog.getLatestDialog());
            main.pause().resume();
        }
        RateDialogs dialog = (RateDialogs) ShadowDialog.getLatestDialog();
        // Drains what was started so far, so the next check sees only what the rate tap starts.
        started(main.get());
        // Rate with no stars chosen keeps the dialog open and starts nothing.
        dialog.findViewById(R.id.rateTv).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(started(main.get()).isEmpty());

        // Choosing the third star fills stars 1 to 3 and leaves 4 and 5 unfilled, as the loop
        // checks with i < 3.
        dialog.findViewById(R.id.rate_3).performClick();
        int[] stars = {R.id.rate_1, R.id.rate_2, R.id.rate_3, R.id.rate_4, R.id.rate_5};
        for (int i = 0; i < stars.length; i++) {
            assertEquals(i < 3 ? R.drawable.icn_star_fill : R.drawable.icn_star_unfilled,
                    shadowOf(((ImageView) dialog.findViewById(stars[i])).getDrawable()).getCreatedFromResId());
        }
        dialog.findViewById(R.id.rateTv).performClick();
        // With a rating chosen, rate opens the store page through a market: URI and closes the
        // dialog.
        assertEquals("market://details?id=com.app.alarm.clockapp", started(main.get()).get(0).getDataString());
        assertFalse(dialog.isShowing());

        // Five more resumes reach the tenth, the next multiple of five, which must show a new
        // dialog instance.
        for (int resume = 6; resume <= 10; resume++) {
            main.pause().resume();
        }
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        again.findViewById(R.id.notNowTv).performClick();
        assertFalse(again.isShowing());
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() {
        MainScreen screen = openMain().get();
        // The clock is not advanced between presses: the first only shows the toast, the second
        // finishes the activity.
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.press_again_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /**
     * The named slot must be visible with a non-empty ad headline; the other slot must be GONE.
     */
    private static void assertAdIn(MainScreen screen, int shown, int hidden) {
        ViewGroup slot = screen.findViewById(shown);
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertFalse(((TextView) slot.findViewById(R.id.ad_headline)).getText().toString().isEmpty());
        assertEquals(View.GONE, screen.findViewById(hidden).getVisibility());
    }

    @Test
    public void nativeAdShowsInTheSlotThatRemoteConfigNames() {
        // Under the XML defaults the ad goes in the bottom slot.
        assertAdIn(openMain().get(), R.id.native_lay_bottom, R.id.native_lay_up);
        RemoteConfigHelper.getInstance();
        // Setting the main_sceen_native_show default to up must move the ad to the top slot on the
        // next MainScreen.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("main_sceen_native_show", "up"));
        try {
            assertAdIn(openMain().get(), R.id.native_lay_up, R.id.native_lay_bottom);
        } finally {
            // Runs even when the assertion fails, so the up override does not outlive this test.
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        }
    }
}
