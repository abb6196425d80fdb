package com.app.alarm.clockapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.app.alarm.clockapp.timer.uiScreen.MainScreen;
import com.app.alarm.clockapp.timer.uiScreen.PermissionScreen;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the launcher does and follows it from screen to screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs what the main looper has queued, so work posted during setup is done before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher activity that the manifest names, set up. */
    static ActivityController<PermissionScreen> launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The manifest's launcher must be PermissionScreen.
        assertEquals(PermissionScreen.class.getName(), launch.getComponent().getClassName());
        ActivityController<PermissionScreen> controller = Robolectric.buildActivity(PermissionScreen.class, launch).setup();
        idle();
        return controller;
    }

    /** Checks that the activity started the given one next, and sets that one up. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> next) {
        // Takes the started intent off the queue, so each call checks the next one. The intent is
        // passed on so its extras are kept.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(next, intent).setup();
        idle();
        return controller;
    }

    /** A returning user with notifications allowed: the launcher's Continue leads to the main screen. */
    static ActivityController<MainScreen> openMain() {
        // Uses the same file and key as MainApplication's LANGUAGE_PREFS and LANGUAGE_KEY, and 0
        // is MODE_PRIVATE. A stored language marks a returning user.
        app().getSharedPreferences("selected_language", 0).edit().putString("selected_language", "en").apply();
        // Granted before launch, so the screen sees the permission when it is created.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PermissionScreen permissionScreen = launch().get();
        permissionScreen.findViewById(R.id.per_grant).performClick();
        return follow(permissionScreen, MainScreen.class);
    }
}
