/*
 * Checks the launcher PermissionScreen: its layout, theme and status-bar color; the consent step
 * that enables Continue, saves consent and sets test device IDs for ads; the bold privacy-policy
 * link; the notification request with a toast on the first denial, a Settings dialog on later ones
 * and LanguageScreen once granted; and the ad shown as a dialog when MainScreen comes back from
 * the background. The MobileAds and AdLoader classes shown here finish initialization at once and
 * post ad loads to the main looper, so idle is needed before loaded ads appear.
 */
package com.app.alarm.clockapp;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.app.alarm.clockapp.timer.uiScreen.LanguageScreen;
import com.app.alarm.clockapp.timer.uiScreen.MainScreen;
import com.app.alarm.clockapp.timer.uiScreen.PermissionScreen;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionScreenTest extends AppFlow {

    @Test
    public void launcherOpensWithItsLayoutThemeAndStatusBar() throws Exception {
        PermissionScreen screen = launch().get();
        assertEquals("Continue", ((TextView) screen.findViewById(R.id.per_grant)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.privacyTxt)).getText().toString().contains("Privacy Policy"));
        // theme is read from the manifest's application entry, not from the activity.
        assertEquals(R.style.Theme_ClockApp, screen.getPackageManager().getApplicationInfo(screen.getPackageName(), 0).theme);
        assertEquals(screen.getColor(R.color.splash_bg), screen.getWindow().getStatusBarColor());
    }

    @Test
    public void continueWaitsForConsentWhichIsSavedAndStartsAds() {
        // create without resume shows the state before consent is answered: Continue starts
        // disabled and becomes enabled after idle.
        ActivityController<PermissionScreen> first = Robolectric.buildActivity(PermissionScreen.class).create();
        assertFalse(first.get().findViewById(R.id.per_grant).isEnabled());
        idle();
        assertTrue(first.get().findViewById(R.id.per_grant).isEnabled());
        assertTrue(app().getSharedPreferences("appds", 0).getBoolean("user_consent_given", false));
        // MobileAds keeps the last configuration set in a static field, so this reads what the
        // screen set.
        assertTrue(MobileAds.getRequestConfiguration().getTestDeviceIds().contains(PermissionScreen.TEST_DEVICE_HASHED_ID));

        // The next start uses the consent already given, before the consent flow answers again.
        ActivityController<PermissionScreen> next = Robolectric.buildActivity(PermissionScreen.class).setup();
        assertTrue(next.get().findViewById(R.id.per_grant).isEnabled());
    }

    @Test
    public void boldPrivacyPolicyLinkOpensThePolicyInABrowser() {
        PermissionScreen screen = launch().get();
        TextView intro = screen.findViewById(R.id.privacyTxt);
        Spanned text = (Spanned) intro.getText();
        // The first clickable span must cover exactly the words Privacy Policy.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        // The bold span must start where the link starts.
        assertEquals(text.getSpanStart(link), text.getSpanStart(bold));

        // Calls the span's onClick directly, as a tap on that text would.
        link.onClick(intro);
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://policy.example/home", browser.getDataString());
    }

    @Test
    public void continueAsksForNotificationsAndStaysOnDenial() {
        PermissionScreen screen = launch().get();
        screen.findViewById(R.id.per_grant).performClick();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        String[] asked = {Manifest.permission.POST_NOTIFICATIONS};
        int requestCode = shadowOf(screen).getLastRequestedPermission().requestCode;
        shadowOf(screen).getNextStartedActivity(); // the system's permission prompt

        // The first denial only toasts: no dialog, nothing started, and the screen stays.
        screen.onRequestPermissionsResult(requestCode, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permissions are required for this app", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // From the second denial on, a dialog leads to the app's page in Settings.
        screen.onRequestPermissionsResult(requestCode, asked, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirm opens this app's details page in Settings through a package: URI and closes the
        // dialog, while the screen stays open.
        dialog.findViewById(R.id.confirmTv).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.app.alarm.clockapp", settings.getDataString());
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());

        // With no language stored, a grant moves on to LanguageScreen and finishes this screen.
        screen.onRequestPermissionsResult(requestCode, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(LanguageScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void returningFromTheBackgroundShowsAnAppOpenAdAndLoadsTheNext() {
        ActivityController<PermissionScreen> permission = launch();
        // The language and the grant are set after launch but before Continue, so Continue goes
        // straight to MainScreen.
        app().getSharedPreferences("selected_language", 0).edit().putString("selected_language", "en").apply();
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        permission.get().findViewById(R.id.per_grant).performClick();
        ActivityController<MainScreen> main = follow(permission.get(), MainScreen.class);
        // No dialog so far: the first opening of MainScreen shows no ad.
        permission.pause().stop().destroy();
        assertNull(ShadowDialog.getLatestDialog());

        // Stop then restart and resume stand for a return from the background; idle lets the
        // posted load and the show run.
        main.pause().stop();
        main.restart().resume();
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Dismissing and idling lets the next ad load before the following return.
        ad.dismiss();
        idle();

        main.pause().stop();
        main.restart().resume();
        idle();
        // The second return shows a different dialog instance, so a new ad was loaded and used.
        assertNotSame(ad, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
