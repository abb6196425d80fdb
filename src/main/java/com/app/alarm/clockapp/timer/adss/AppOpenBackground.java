/*
 * Registers for every activity's lifecycle and loads an ad at once. It tracks the latest started
 * activity and how many activities are started, and it shows the held ad when that count climbs
 * back to 1. Dismissing the ad clears it and loads the next one, and a return with no ad loaded
 * only starts a load.
 */
package com.app.alarm.clockapp.timer.adss;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.app.alarm.clockapp.timer.application.MainApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads an app-open ad and shows it over the current activity whenever the app comes back from
 * the background, then loads the next one.
 */
public class AppOpenBackground implements Application.ActivityLifecycleCallbacks {
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/9257395921";

    private final MainApplication application;
    private Activity currentActivity;
    private AppOpenAd appOpenAd;
    /**
     * Stops a second start from showing the ad again while it is on screen.
     */
    private boolean isShowingAd = false;
    // The activity handed in is the one on screen, so the app starts out in the foreground.
    private int startedActivities = 1;

    public AppOpenBackground(MainApplication application, Activity activity) {
        this.application = application;
        this.currentActivity = activity;
        application.registerActivityLifecycleCallbacks(this);
        loadAd();
    }

    private void loadAd() {
        AppOpenAd.load(application, AD_UNIT_ID, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                // Only success is handled, so a failed load leaves the field null and the next
                // return starts another load.
                appOpenAd = ad;
            }
        });
    }

    private void showAdIfAvailable() {
        if (isShowingAd) {
            return;
        }
        if (appOpenAd == null) {
            loadAd();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Cleared first so the dismissed ad is never shown twice.
                appOpenAd = null;
                isShowingAd = false;
                loadAd();
            }
        });
        isShowingAd = true;
        appOpenAd.show(currentActivity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
        startedActivities++;
        // The count reaches 1 from 0 only after every activity had stopped, because a switch
        // between activities starts the new one before the old one stops.
        if (startedActivities == 1) {
            showAdIfAvailable();
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
