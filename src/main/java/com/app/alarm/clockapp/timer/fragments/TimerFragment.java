/*
 * Holds the end time on the monotonic clock while running and the remaining time while paused; the
 * pickers feed the start, and they feed the display while the timer is idle. A main-thread
 * runnable first runs one tick after start and reposts itself until the end time passes. It then
 * stops the timer and posts a notification through the alarm receiver's helper. Each button press
 * and picker change ends in showTime, which picks the value to show from this state.
 */
package com.app.alarm.clockapp.timer.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.app.alarm.clockapp.R;
import com.app.alarm.clockapp.timer.receiver.AlarmReceiver;

import java.util.Locale;

/**
 * The timer page: hours, minutes and seconds are set, then the remaining time counts down, and at
 * zero a "time's up" notification is posted.
 */
public class TimerFragment extends Fragment {
    private static final long TICK_MS = 100;
    private static final String CHANNEL_ID = "timer";
    /**
     * Fixed id, so a new "time's up" notification replaces one still showing.
     */
    private static final int NOTIFICATION_ID = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (SystemClock.elapsedRealtime() >= endsAt) {
                stop();
                AlarmReceiver.notify(requireContext(), CHANNEL_ID, R.string.timer_channel, NOTIFICATION_ID,
                        getString(R.string.timer_times_up));
            } else {
                handler.postDelayed(this, TICK_MS);
            }
            // After stop the display goes back to the picked time, because running is false and
            // remainingMs is 0.
            showTime();
        }
    };
    private NumberPicker hours, minutes, seconds;
    private TextView timeText, playPause;
    private long endsAt = 0;
    // Left to run while paused; 0 when the timer is neither running nor paused.
    private long remainingMs = 0;
    private boolean running = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timer, container, false);
        hours = picker(view, R.id.hour, 23);
        minutes = picker(view, R.id.min, 59);
        seconds = picker(view, R.id.sec, 59);
        timeText = view.findViewById(R.id.timer_time_text);
        playPause = view.findViewById(R.id.play_pause);
        playPause.setOnClickListener(v -> {
            if (running) {
                // Kept before running turns false; the next start adds it to the clock to get a
                // new end time.
                remainingMs = endsAt - SystemClock.elapsedRealtime();
                running = false;
                handler.removeCallbacks(tick);
            } else {
                // Takes the pickers only when not resuming a pause, so a pause keeps its remaining
                // time even if the pickers change.
                if (remainingMs == 0) {
                    remainingMs = setMs();
                }
                if (remainingMs == 0) {
                    Toast.makeText(requireContext(), "Set a time first", Toast.LENGTH_SHORT).show();
                    return;
                }
                endsAt = SystemClock.elapsedRealtime() + remainingMs;
                running = true;
                handler.postDelayed(tick, TICK_MS);
            }
            showTime();
        });
        view.findViewById(R.id.reset).setOnClickListener(v -> {
            stop();
            showTime();
        });
        showTime();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(tick);
    }

    private NumberPicker picker(View view, int id, int max) {
        NumberPicker picker = view.findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener((p, oldValue, newValue) -> showTime());
        return picker;
    }

    private long setMs() {
        // 60L makes the sum long; 1 h 2 min 3 s gives (62 * 60 + 3) * 1000 = 3723000 ms.
        return ((hours.getValue() * 60L + minutes.getValue()) * 60 + seconds.getValue()) * 1000;
    }

    private void stop() {
        running = false;
        // Clearing it makes the next start read the pickers.
        remainingMs = 0;
        handler.removeCallbacks(tick);
    }

    /** The remaining time in whole seconds, rounded up, or the set time when the timer is stopped. */
    private void showTime() {
        long ms = running ? endsAt - SystemClock.elapsedRealtime() : remainingMs == 0 ? setMs() : remainingMs;
        // Rounds up so the display shows 00:00:00 only at the end: 1500 ms gives (1500 + 999) /
        // 1000 = 2 s, 1 ms gives 1 s, and negative values count as 0.
        long totalSeconds = (Math.max(ms, 0) + 999) / 1000;
        timeText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d",
                totalSeconds / 3600, totalSeconds / 60 % 60, totalSeconds % 60));
        playPause.setText(running ? R.string.action_pause : R.string.action_start);
    }
}
