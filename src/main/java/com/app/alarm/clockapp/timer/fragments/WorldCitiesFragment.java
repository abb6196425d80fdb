/*
 * Keeps the platform's time-zone ids whose region prefix is a continent or ocean and lists them
 * once when the view is made. Each row is labelled by the last part of its id, with the local time
 * read when the row is bound, so the time does not tick while the row stays on screen.
 */
package com.app.alarm.clockapp.timer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.app.alarm.clockapp.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The world cities: every time-zone id of the platform that names a city, with the city's current
 * local time.
 */
public class WorldCitiesFragment extends Fragment {
    /**
     * Matches "Europe/Paris" and, because .+ takes slashes, "America/Argentina/Buenos_Aires"; ids
     * such as "UTC" or "Etc/GMT+1" are left out.
     */
    private static final String CITY_ZONE = "(Africa|America|Antarctica|Asia|Atlantic|Australia|Europe|Indian|Pacific)/.+";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_world_cities, container, false);
        List<String> zones = new ArrayList<>();
        for (String id : TimeZone.getAvailableIDs()) {
            if (id.matches(CITY_ZONE)) {
                zones.add(id);
            }
        }
        DateFormat format = android.text.format.DateFormat.getTimeFormat(requireContext());
        ((ListView) view.findViewById(R.id.cities_list)).setAdapter(
                new ArrayAdapter<String>(requireContext(), R.layout.item_city, R.id.cityName, zones) {
                    @NonNull
                    @Override
                    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                        View row = super.getView(position, convertView, parent);
                        // The label is the text after the last slash with underscores turned to
                        // spaces, so "America/Argentina/Buenos_Aires" shows as "Buenos Aires".
                        String zone = getItem(position);
                        ((TextView) row.findViewById(R.id.cityName)).setText(
                                zone.substring(zone.lastIndexOf('/') + 1).replace('_', ' '));
                        // One format serves every row, so its zone is set before each use; it
                        // follows the device's 12- or 24-hour setting.
                        format.setTimeZone(TimeZone.getTimeZone(zone));
                        ((TextView) row.findViewById(R.id.cityTime)).setText(format.format(new Date()));
                        return row;
                    }
                });
        return view;
    }
}
