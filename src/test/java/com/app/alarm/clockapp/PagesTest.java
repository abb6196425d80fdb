/*
 * Drives the pages inside MainScreen: alarms added through the time picker and scheduled with
 * AlarmManager, the world-cities fragment, the stopwatch and the countdown timer. Checks that
 * depend on time move the main looper's clock by exact amounts through tick, so the shown digits
 * are known in advance. Row views are built fresh from the adapter each time, so they always
 * reflect the current data, and the alarm test compares AlarmManager's shadow record with trigger
 * times it computes itself.
 */
package com.app.alarm.clockapp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.app.alarm.clockapp.timer.uiScreen.MainScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppFlow {

    /**
     * Opens the picker from addAlarm, sets the time and presses the given button by calling the
     * dialog's own onClick, which for the positive button hands the time to the app's listener.
     */
    private static void pickTime(MainScreen screen, int hour, int minute, int button) {
        screen.findViewById(R.id.addAlarm).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowTimePickerDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.onClick(picker, button);
        idle();
    }

    /**
     * A null convertView makes the adapter inflate a new row each call, so after a change the row
     * must be fetched again, as the switch clicks below do.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * idleFor moves the looper's clock forward by ms and runs everything that falls due within
     * that span.
     */
    private static void tick(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(MainScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void addedAlarmsAreListedScheduledSwitchedAndFired() throws Exception {
        MainScreen screen = openMain().get();
        ListView alarms = screen.findViewById(R.id.alarmRecycler);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alarmEmpty).getVisibility());
        // Cancel must add nothing.
        pickTime(screen, 22, 15, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, alarms.getCount());

        // Added out of order; the list must still show 07:30 first and 22:15 second.
        pickTime(screen, 22, 15, DialogInterface.BUTTON_POSITIVE);
        pickTime(screen, 7, 30, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, screen.findViewById(R.id.alarmEmpty).getVisibility());
        assertEquals("07:30", ((TextView) row(alarms, 0).findViewById(R.id.digitalClock)).getText().toString());
        assertEquals("22:15", alarms.getAdapter().getItem(1));
        ShadowAlarmManager alarmManager = shadowOf(screen.getSystemService(AlarmManager.class));
        List<Long> triggers = new ArrayList<>();
        alarmManager.getScheduledAlarms().forEach(alarm -> triggers.add(alarm.getTriggerAtMs()));
        // Expected trigger is today at that time with seconds and millis zeroed, or tomorrow if
        // that is not after now: at 23:00, 22:15 has passed and tomorrow's 22:15 is expected,
        // while 07:30 is tomorrow as well; at 06:00 both are today.
        for (int[] time : new int[][]{{7, 30}, {22, 15}}) {
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, time[0]);
            next.set(Calendar.MINUTE, time[1]);
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            // An exactly equal time counts as passed, since after is strict.
            if (!next.after(Calendar.getInstance())) {
                next.add(Calendar.DAY_OF_YEAR, 1);
            }
            assertTrue(triggers.contains(next.getTimeInMillis()));
        }

        Switch first = row(alarms, 0).findViewById(R.id.onoff);
        assertTrue(first.isChecked());
        // Turning 07:30 off leaves one scheduled alarm, turning it on gives two again, and the
        // third click turns it off, so only 22:15 is left scheduled.
        first.performClick();
        assertEquals(1, alarmManager.getScheduledAlarms().size());
        ((Switch) row(alarms, 0).findViewById(R.id.onoff)).performClick();
        assertEquals(2, alarmManager.getScheduledAlarms().size());
        ((Switch) row(alarms, 0).findViewById(R.id.onoff)).performClick();

        // Sends the pending intent as AlarmManager would at trigger time; idle then runs what it
        // posts.
        alarmManager.getNextScheduledAlarm().operation.send();
        idle();
        List<Notification> notifications = shadowOf(screen.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals("22:15", notifications.get(0).extras.getString(Notification.EXTRA_TEXT));
        // After firing, the 22:15 alarm in row 1 shows as switched off.
        assertFalse(((Switch) row(alarms, 1).findViewById(R.id.onoff)).isChecked());
    }

    @Test
    public void worldCitiesButtonShowsCitiesWithTheirTimeUntilATabOrBackIsChosen() {
        MainScreen screen = openMain().get();
        screen.findViewById(R.id.worldCities).performClick();
        idle();
        // Opening cities hides the pager and shows the fragment container.
        assertEquals(View.GONE, screen.findViewById(R.id.mainView).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fragment_container).getVisibility());
        ListView cities = screen.findViewById(R.id.cities_list);
        int found = 0;
        for (int i = 0; i < cities.getCount(); i++) {
            View row = row(cities, i);
            String name = ((TextView) row.findViewById(R.id.cityName)).getText().toString();
            if (name.equals("Tokyo") || name.equals("Paris") || name.equals("New York")) {
                // getTimeFormat follows the device's 12- or 24-hour setting; only the zone is set
                // per city.
                DateFormat format = android.text.format.DateFormat.getTimeFormat(screen);
                format.setTimeZone(TimeZone.getTimeZone(name.equals("Tokyo") ? "Asia/Tokyo"
                        : name.equals("Paris") ? "Europe/Paris" : "America/New_York"));
                assertEquals(format.format(new Date()), ((TextView) row.findViewById(R.id.cityTime)).getText().toString());
                found++;
            }
            // No row may show a raw zone label: names starting with GMT or holding a slash, such
            // as a region/city ID, fail.
            assertFalse(name.startsWith("GMT") || name.contains("/"));
        }
        // Three matches in all among Tokyo, Paris and New York.
        assertEquals(3, found);

        // Any tab click closes the cities fragment, shows the pager again and leaves no back-stack
        // entry.
        screen.findViewById(R.id.timerLay).performClick();
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mainView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fragment_container).getVisibility());
        assertEquals(0, screen.getSupportFragmentManager().getBackStackEntryCount());

        screen.findViewById(R.id.alarmLay).performClick();
        screen.findViewById(R.id.worldCities).performClick();
        idle();
        // Back with cities open must close the fragment, not start the double-back exit, so
        // neither a toast nor finishing happens, and the alarm tab chosen before stays
        // highlighted.
        screen.onBackPressed();
        idle();
        assertFalse(screen.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mainView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fragment_container).getVisibility());
        assertEquals(0, screen.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(screen.getColor(R.color.app_color), ((TextView) screen.findViewById(R.id.txtAlarm)).getCurrentTextColor());
    }

    @Test
    public void stopwatchRunsWhileStartedAndResetsToZero() {
        MainScreen screen = openMain().get();
        screen.findViewById(R.id.stopwatchLay).performClick();
        idle();
        // Format is minutes:seconds.hundredths.
        assertEquals("00:00.00", text(screen, R.id.stopwatch_time_text));
        screen.findViewById(R.id.playPauseStopwatch).performClick();
        assertEquals("Pause", text(screen, R.id.playPauseStopwatch));
        // 61,250 ms is 1 min 1.25 s, shown as 01:01.2 followed by a digit the check leaves open.
        tick(61_250);
        screen.findViewById(R.id.playPauseStopwatch).performClick();
        String paused = text(screen, R.id.stopwatch_time_text);
        assertTrue(paused.startsWith("01:01.2"));
        // While paused, 2 s of clock time must not change the display.
        tick(2_000);
        assertEquals(paused, text(screen, R.id.stopwatch_time_text));
        screen.findViewById(R.id.playPauseStopwatch).performClick();
        // Resuming and adding 1 s gives 62.25 s, so 01:02.2.
        tick(1_000);
        assertTrue(text(screen, R.id.stopwatch_time_text).startsWith("01:02.2"));
        screen.findViewById(R.id.resetStopwatch).performClick();
        assertEquals("00:00.00", text(screen, R.id.stopwatch_time_text));
        assertEquals("Start", text(screen, R.id.playPauseStopwatch));
    }

    private static MainScreen openTimer() {
        MainScreen screen = openMain().get();
        screen.findViewById(R.id.timerLay).performClick();
        idle();
        return screen;
    }

    @Test
    public void timerCountsDownPausesAndPostsTimesUpAtZero() {
        // 1 min 5 s is 65 s, shown as hh:mm:ss: after 1 s it is 00:01:04, a 10 s pause keeps that,
        // 63 s more leaves 00:00:01 with no notification, and the last second posts times-up and
        // shows 00:01:05, the time that was set, again.
        MainScreen screen = openTimer();
        ((NumberPicker) screen.findViewById(R.id.min)).setValue(1);
        ((NumberPicker) screen.findViewById(R.id.sec)).setValue(5);
        screen.findViewById(R.id.play_pause).performClick();
        tick(1_000);
        assertEquals("00:01:04", text(screen, R.id.timer_time_text));
        screen.findViewById(R.id.play_pause).performClick();
        tick(10_000);
        assertEquals("00:01:04", text(screen, R.id.timer_time_text));
        screen.findViewById(R.id.play_pause).performClick();
        NotificationManager notifications = screen.getSystemService(NotificationManager.class);
        tick(63_000);
        assertEquals("00:00:01", text(screen, R.id.timer_time_text));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        tick(1_000);
        assertEquals(screen.getString(R.string.timer_times_up),
                shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("00:01:05", text(screen, R.id.timer_time_text));
    }

    @Test
    public void timerStartedAtZeroOnlyHints() {
        MainScreen screen = openTimer();
        // Starting at zero only toasts; the button stays Start and 2 s later the display still
        // reads zero.
        screen.findViewById(R.id.play_pause).performClick();
        assertEquals("Set a time first", ShadowToast.getTextOfLatestToast());
        assertEquals("Start", text(screen, R.id.play_pause));
        tick(2_000);
        assertEquals("00:00:00", text(screen, R.id.timer_time_text));
    }
}
