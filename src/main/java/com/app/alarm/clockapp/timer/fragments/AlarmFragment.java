/*
 * Stores each alarm in its own preferences file as a boolean keyed by its "HH:mm" time, and the
 * list shows every key in that file. While the view exists, every change to the file reaches
 * onSharedPreferenceChanged and rebuilds the whole list, whether it comes from a switch, a new
 * alarm or the receiver switching a fired alarm off. Switching an alarm saves its state and
 * schedules or cancels it with the receiver, which finds it again by the same time string.
 */
package com.app.alarm.clockapp.timer.fragments;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.app.alarm.clockapp.R;
import com.app.alarm.clockapp.timer.receiver.AlarmReceiver;

import java.util.Calendar;
import java.util.Locale;
import java.util.TreeSet;

/**
 * The alarm page: the saved alarms with their on/off switches, a button that adds one and a button
 * that asks the host for the world cities. Each alarm is kept as its "HH:mm" time, mapped to
 * whether it is on.
 */
public class AlarmFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Shared with the receiver, which writes to the same file when an alarm fires.
     */
    public static final String PREFS_NAME = "alarms";

    /** The host shows the world cities when asked. */
    public interface OnCityFragmentListener {
        void onCityFragmentRequested();
    }

    private SharedPreferences alarms;
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        alarms = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        emptyText = view.findViewById(R.id.alarmEmpty);
        adapter = new ArrayAdapter<String>(requireContext(), R.layout.item_alarm, R.id.digitalClock) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                String time = getItem(position);
                Switch onOff = row.findViewById(R.id.onoff);
                // Cleared before setChecked so a recycled row's old listener does not switch the
                // alarm that row showed before.
                onOff.setOnCheckedChangeListener(null);
                onOff.setChecked(alarms.getBoolean(time, false));
                onOff.setOnCheckedChangeListener((button, on) -> setAlarm(time, on));
                return row;
            }
        };
        ((ListView) view.findViewById(R.id.alarmRecycler)).setAdapter(adapter);
        view.findViewById(R.id.addAlarm).setOnClickListener(v -> {
            Calendar now = Calendar.getInstance();
            // Locale.US keeps the key's digits ASCII whatever the app language is, because the
            // receiver parses them; 7 h 5 min gives "07:05".
            new TimePickerDialog(requireContext(),
                    (picker, hour, minute) -> setAlarm(String.format(Locale.US, "%02d:%02d", hour, minute), true),
                    now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                    DateFormat.is24HourFormat(requireContext())).show();
        });
        view.findViewById(R.id.worldCities).setOnClickListener(v ->
                ((OnCityFragmentListener) requireActivity()).onCityFragmentRequested());
        alarms.registerOnSharedPreferenceChangeListener(this);
        showAlarms();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onViewCreated, so no preference change reaches the views
        // after they are gone.
        alarms.unregisterOnSharedPreferenceChangeListener(this);
    }

    /** Saves the alarm as on or off and schedules or cancels it to match. */
    private void setAlarm(String time, boolean on) {
        // Putting a time that already exists overwrites its value, so adding a time already listed
        // just turns it on.
        alarms.edit().putBoolean(time, on).apply();
        if (on) {
            AlarmReceiver.schedule(requireContext(), time);
        } else {
            AlarmReceiver.cancel(requireContext(), time);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        showAlarms();
    }

    private void showAlarms() {
        adapter.clear();
        // A TreeSet sorts the keys, and zero-padded "HH:mm" sorts the same way time does: "07:30"
        // comes before "19:05".
        adapter.addAll(new TreeSet<>(alarms.getAll().keySet()));
        emptyText.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
