/*
 * Makes a new page fragment for each position of a FragmentPagerAdapter whose page count the
 * caller fixes.
 */
package com.app.alarm.clockapp.timer.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.app.alarm.clockapp.timer.fragments.AlarmFragment;
import com.app.alarm.clockapp.timer.fragments.StopwatchFragment;
import com.app.alarm.clockapp.timer.fragments.TimerFragment;

/**
 * The main pager's pages: 0 alarm, 1 stopwatch, 2 timer.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private final int pageCount;

    public MainPagerAdapter(@NonNull FragmentManager fragmentManager, int pageCount) {
        // Only the page on screen is resumed; the others go no further than started, so off-screen
        // pages skip their resumed-state work.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pageCount = pageCount;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new AlarmFragment();
        }
        if (position == 1) {
            return new StopwatchFragment();
        }
        // Every position from 2 up gives a timer, so a count above 3 repeats the timer page.
        return new TimerFragment();
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
