/*
 * Walks the first-run path from the permission screen into the language screen, then checks what
 * confirming on that screen does with and without a chosen row. Both tests enter through
 * firstContinue and reuse the same app-wide shared preferences that later launches read. The first
 * test follows the result across two launches: the stored code, the locale of the next screen, and
 * a second start that bypasses the language screen. The second test checks the toast and that the
 * screen neither moves on nor closes.
 */
package com.app.alarm.clockapp;

import android.Manifest;
import android.widget.ListView;

import com.app.alarm.clockapp.timer.uiScreen.LanguageScreen;
import com.app.alarm.clockapp.timer.uiScreen.MainScreen;
import com.app.alarm.clockapp.timer.uiScreen.PermissionScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LanguageScreenTest extends AppFlow {

    /** A first start with notifications allowed: Continue leads to the language screen. */
    private static LanguageScreen firstContinue() {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PermissionScreen permissionScreen = launch().get();
        permissionScreen.findViewById(R.id.per_grant).performClick();
        return follow(permissionScreen, LanguageScreen.class).get();
    }

    @Test
    public void chosenLanguageIsStoredAppliedAndSkippedNextTime() {
        LanguageScreen languageScreen = firstContinue();

        ListView languages = languageScreen.findViewById(R.id.rc_view);
        // Position 2 is both asserted here and clicked below, so a reordered list fails on this
        // line instead of silently storing another code.
        assertEquals("Français", languages.getAdapter().getItem(2));
        // performItemClick takes a null view, position 2 and row id 2, which is enough to fire the
        // list's item-click listener.
        languages.performItemClick(null, 2, 2);
        languageScreen.findViewById(R.id.done).performClick();

        // File and key share the name selected_language; mode 0 is MODE_PRIVATE, and the empty
        // default makes an unsaved choice fail the assertion instead of throwing.
        assertEquals("fr", app().getSharedPreferences("selected_language", 0).getString("selected_language", ""));
        MainScreen mainScreen = follow(languageScreen, MainScreen.class).get();
        // Both the new activity's configuration and the JVM default locale are checked, since
        // either one can change without the other.
        assertEquals("fr", mainScreen.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertTrue(languageScreen.isFinishing());

        // A second launch in the same test sees the stored code, so after Continue the expected
        // next screen is MainScreen, not LanguageScreen.
        PermissionScreen nextStart = launch().get();
        nextStart.findViewById(R.id.per_grant).performClick();
        follow(nextStart, MainScreen.class);
    }

    @Test
    public void confirmingWithNoLanguageChosenAsksAndStays() {
        LanguageScreen languageScreen = firstContinue();

        languageScreen.findViewById(R.id.done).performClick();
        assertEquals(languageScreen.getString(R.string.select_lang), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(languageScreen).getNextStartedActivity());
        assertFalse(languageScreen.isFinishing());
    }
}
