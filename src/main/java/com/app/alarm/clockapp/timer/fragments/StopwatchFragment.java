/*
 * Keeps the elapsed time as the total from finished runs plus, while running, the time since the
 * last start on the monotonic clock. A main-thread runnable repaints every 10 ms and reposts
 * itself until pause, reset or destruction removes it.
 */
package com.app.alarm.clockapp.timer.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.app.alarm.clockapp.R;

import java.util.Locale;

/**
 * The stopwatch page: start/pause and reset, with the elapsed time shown while it runs.
 */
public class StopwatchFragment extends Fragment {
    private static final long TICK_MS = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showTime();
            handler.postDelayed(this, TICK_MS);
        }
    };
    private TextView timeText, playPause;
    private long elapsedBeforeStart = 0;
    private long startedAt = 0;
    private boolean running = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stop_watch, container, false);
        timeText = view.findViewById(R.id.stopwatch_time_text);
        playPause = view.findViewById(R.id.playPauseStopwatch);
        playPause.setOnClickListener(v -> {
            if (running) {
                // Read before running turns false, because elapsed() adds the current run only
                // while running.
                elapsedBeforeStart = elapsed();
                running = false;
                handler.removeCallbacks(tick);
            } else {
                startedAt = SystemClock.elapsedRealtime();
                running = true;
                handler.post(tick);
            }
            showTime();
        });
        view.findViewById(R.id.resetStopwatch).setOnClickListener(v -> {
            // startedAt is left as it is; it is read only while running and is set again on the
            // next start.
            running = false;
            elapsedBeforeStart = 0;
            handler.removeCallbacks(tick);
            showTime();
        });
        showTime();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the repeating post, which would otherwise keep the runnable queued on the main
        // looper.
        handler.removeCallbacks(tick);
    }

    private long elapsed() {
        // Paused at 5000 ms and restarted at clock 100000, a clock of 102500 gives 5000 + 2500 =
        // 7500 ms.
        return running ? elapsedBeforeStart + SystemClock.elapsedRealtime() - startedAt : elapsedBeforeStart;
    }

    /** Minutes, seconds and hundredths, with the hours in front once there are any. */
    private void showTime() {
        long ms = elapsed();
        long hours = ms / 3_600_000;
        String time = String.format(Locale.getDefault(), "%02d:%02d.%02d", ms / 60_000 % 60, ms / 1000 % 60, ms / 10 % 100);
        // 3725430 ms gives 1 hour, 62 % 60 = 2 minutes, 3725 % 60 = 5 seconds and 43 hundredths,
        // shown as "1:02:05.43".
        timeText.setText(hours > 0 ? hours + ":" + time : time);
        playPause.setText(running ? R.string.sw_pause_button : R.string.sw_start_button);
    }
}
