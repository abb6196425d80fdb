/*
 * Runs the app's main screen: a three-page ViewPager for alarm, stopwatch and timer, switched by
 * three tab layouts, plus a separate fragment container that shows the world cities fragment in
 * place of the pager. Tab clicks, page swipes, the launching intent's FRAGMENT_TYPE extra and Back
 * from the cities view all lead to highlightSelectedImageAndText, which brings back the pager,
 * pops the cities fragment and recolours the tabs. On creation it asks for notification permission
 * and then a battery optimization exemption, chained through onRequestPermissionsResult, and
 * places a native ad by remote config flags. Each resume counts toward a rate prompt, and Back on
 * the pager needs two presses within three seconds to finish.
 */
package com.app.alarm.clockapp.timer.uiScreen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.app.alarm.clockapp.R;
import com.app.alarm.clockapp.timer.Dialogs.RateDialogs;
import com.app.alarm.clockapp.timer.RemoteConfigHelper;
import com.app.alarm.clockapp.timer.adapter.MainPagerAdapter;
import com.app.alarm.clockapp.timer.adss.NATIVE_ID_MainScreens;
import com.app.alarm.clockapp.timer.fragments.AlarmFragment;
import com.app.alarm.clockapp.timer.fragments.WorldCitiesFragment;

public class MainScreen extends AppCompatActivity implements AlarmFragment.OnCityFragmentListener {
    /**
     * Matched in onRequestPermissionsResult; only a grant carrying this code goes on to the
     * battery exemption step.
     */
    private static final int PERMISSION_REQUEST_CODE = 100; // Arbitrary request code
    /**
     * Tags the battery exemption settings launch so onActivityResult can recognise its return.
     */
    private static final int REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 1001;
    /**
     * Preference file holding the resume counter that checkRateShow reads and increments.
     */
    private static final String PREFS_NAME = "RateUsPrefs";

    private ImageView imgAlarm, imgStopwatch, imgTimer;
    private TextView txtAlarm, txtStopwatch, txtTimer;
    private LinearLayout alarmLay, stopwatchLay, timerLay;
    private ViewPager mainView;
    private MainPagerAdapter pagerAdapter;
    /**
     * Time in ms of the last Back press that showed the exit toast; the initial 0 makes the first
     * press always fall outside the 3000 ms window.
     */
    private long exitTime = 0;

    /**
     * Does nothing unless the remote flag "isNative_MainScreen" equals "yes". Placement "up" shows
     * the upper container and hides the lower one; any other value uses the lower container. The
     * chosen container is handed to NATIVE_ID_MainScreens, and when the flag is off neither
     * container's visibility is changed here.
     */
    private void callForNativeAds() {
        if (RemoteConfigHelper.getInstance().getString("isNative_MainScreen").equals("yes")) {
            Log.d("RRR ADS Native ", "NativeAds_HomeScreenRRR");
            if (RemoteConfigHelper.getInstance().getString("main_sceen_native_show").equals("up")) {
                findViewById(R.id.native_lay_bottom).setVisibility(View.GONE);
                findViewById(R.id.native_lay_up).setVisibility(View.VISIBLE);
                new NATIVE_ID_MainScreens(false, findViewById(R.id.native_lay_up));
            } else {
                findViewById(R.id.native_lay_bottom).setVisibility(View.VISIBLE);
                findViewById(R.id.native_lay_up).setVisibility(View.GONE);
                new NATIVE_ID_MainScreens(false, findViewById(R.id.native_lay_bottom));
            }

        }
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_main);
        CheckPermission();
        callForNativeAds();

        // Initialize ImageViews and TextViews
        imgAlarm = findViewById(R.id.imgAlarm);
        imgStopwatch = findViewById(R.id.imgStopwatch);
        imgTimer = findViewById(R.id.imgTimer);
        txtAlarm = findViewById(R.id.txtAlarm);
        txtStopwatch = findViewById(R.id.txtStopwatch);
        txtTimer = findViewById(R.id.txtTimer);

        // Initialize LinearLayouts for click listeners
        alarmLay = findViewById(R.id.alarmLay);
        stopwatchLay = findViewById(R.id.stopwatchLay);
        timerLay = findViewById(R.id.timerLay);

        mainView = findViewById(R.id.mainView);

        // Asks again with request code 1, which onRequestPermissionsResult does not act on, so a
        // grant from this prompt does not by itself lead to the battery exemption step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }

        // Setup ViewPager
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), 3); // 3 for ALARM, STOPWATCH, and TIMER
        mainView.setAdapter(pagerAdapter);
        mainView.setOffscreenPageLimit(0);

        // Handle fragment type from intent
        String fragmentType = getIntent().getStringExtra("FRAGMENT_TYPE");
        // The highlight is applied by hand because the page change listener is attached only
        // further down, and setCurrentItem on the page already shown (index 0 right after
        // setAdapter) reports no selection. An extra matching none of the three cases leaves the
        // pager on its first page with no highlight applied here.
        if (fragmentType != null) {
            switch (fragmentType) {
                case "ALARM":
                    mainView.setCurrentItem(0);
                    highlightSelectedImageAndText(imgAlarm, txtAlarm);
                    break;
                case "STOPWATCH":
                    mainView.setCurrentItem(1);
                    highlightSelectedImageAndText(imgStopwatch, txtStopwatch);
                    break;
                case "TIMER":
                    mainView.setCurrentItem(2);
                    highlightSelectedImageAndText(imgTimer, txtTimer);
                    break;
            }
        } else {
            mainView.setCurrentItem(0);
            highlightSelectedImageAndText(imgAlarm, txtAlarm);
        }

        // Set click listeners on the LinearLayouts
        alarmLay.setOnClickListener(v -> {
            mainView.setCurrentItem(0);
            highlightSelectedImageAndText(imgAlarm, txtAlarm);
        });

        stopwatchLay.setOnClickListener(v -> {
            mainView.setCurrentItem(1);
            highlightSelectedImageAndText(imgStopwatch, txtStopwatch);
        });

        timerLay.setOnClickListener(v -> {
            mainView.setCurrentItem(2);
            highlightSelectedImageAndText(imgTimer, txtTimer);
        });

        // Keeps the tab highlight in step with swipes, using the same indexes as the click
        // handlers: 0 alarm, 1 stopwatch, 2 timer. A tab click that changes the page also fires
        // this, so the highlight runs twice with the same result, since it resets every tab first.
        mainView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        highlightSelectedImageAndText(imgAlarm, txtAlarm);
                        break;
                    case 1:
                        highlightSelectedImageAndText(imgStopwatch, txtStopwatch);
                        break;
                    case 2:
                        highlightSelectedImageAndText(imgTimer, txtTimer);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * On Android 13 and later a missing notification grant is requested first, and the battery
     * exemption check waits for onRequestPermissionsResult; if already granted, or on earlier
     * versions, the exemption check runs at once.
     */
    private void CheckPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        PERMISSION_REQUEST_CODE);
            } else {
                if (!isIgnoringBatteryOptimizations(this)) {
                    launchIgnoreBatteryOptimizationsSettings();
                }
            }
        } else {
            if (!isIgnoringBatteryOptimizations(this)) {
                launchIgnoreBatteryOptimizationsSettings();
            }
        }
    }

    /**
     * A grant for PERMISSION_REQUEST_CODE moves on to the battery exemption screen if the app is
     * not yet exempt; a denial or an empty result (an interrupted request) only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!isIgnoringBatteryOptimizations(this)) {
                    launchIgnoreBatteryOptimizationsSettings();
                }
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the system prompt asking to exempt this package from battery optimization, and checks
     * the state again just before launching so an already exempt app opens nothing.
     */
    @SuppressLint("BatteryLife")
    private void launchIgnoreBatteryOptimizationsSettings() {
        final Intent intent = new Intent()
                .setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                .setData(Uri.fromParts("package", getPackageName(), null));

        if (!isIgnoringBatteryOptimizations(this)) {
            startActivityForResult(intent, REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        }
    }

    /**
     * Asks PowerManager whether this app's package name is on the battery optimization exemption
     * list.
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        final PowerManager powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Runs when the exemption prompt returns, recognised by REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) {
            if (!isIgnoringBatteryOptimizations(this)) {
                // Batteries Optimizations are still applied, handle the case as necessary
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the return from the permission and settings screens this
        // activity opens, advances the rate prompt counter.
        checkRateShow();
    }

    /**
     * Resets all three tabs to their unselected icons and light text, then marks only the given
     * tab, so callers never need to clear the previous selection.
     */
    private void highlightSelectedImageAndText(ImageView selectedImage, TextView selectedText) {
        mainView.setVisibility(View.VISIBLE); // Show the ViewPager
        // The world-cities fragment is popped along with hiding its container, so visits do not
        // pile up on the back stack.
        findViewById(R.id.fragment_container).setVisibility(View.GONE); // Hide the fragment container
        getSupportFragmentManager().popBackStack();

        // Reset images to unselected state
        imgAlarm.setImageResource(R.drawable.icn_alarm_us);
        imgStopwatch.setImageResource(R.drawable.icn_stopwatch_us);
        imgTimer.setImageResource(R.drawable.icn_timer_us);

        // Reset texts to default color
        txtAlarm.setTextColor(getResources().getColor(R.color.txt_light));
        txtStopwatch.setTextColor(getResources().getColor(R.color.txt_light));
        txtTimer.setTextColor(getResources().getColor(R.color.txt_light));

        // Set the selected image to the "selected" drawable
        if (selectedImage == imgAlarm) {
            selectedImage.setImageResource(R.drawable.icn_alarm_s);
        }
        if (selectedImage == imgStopwatch) {
            selectedImage.setImageResource(R.drawable.icn_stopwatch_s);
        }
        if (selectedImage == imgTimer) {
            selectedImage.setImageResource(R.drawable.icn_timer_s);
        }
        // Set the selected text color
        selectedText.setTextColor(getResources().getColor(R.color.app_color));
    }

    /**
     * Swaps the pager for the cities fragment and clears every tab highlight, so no tab appears
     * selected while the cities view is up; onBackPressed then sees the container visible and
     * returns to the pager.
     */
    @Override
    public void onCityFragmentRequested() {
        // Show the world cities fragment in place of the pager
        mainView.setVisibility(View.GONE); // Hide the ViewPager

        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE); // Show the fragment container
        // Because of addToBackStack, a transaction is pushed on each request. Choosing a tab or
        // pressing Back pops it and shows the pager again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new WorldCitiesFragment())
                .addToBackStack(null) // Add the fragment to the back stack
                .commit();

        // Reset all images and texts to unselected state
        imgAlarm.setImageResource(R.drawable.icn_alarm_us);
        imgStopwatch.setImageResource(R.drawable.icn_stopwatch_us);
        imgTimer.setImageResource(R.drawable.icn_timer_us);
        txtAlarm.setTextColor(getResources().getColor(R.color.txt_light));
        txtStopwatch.setTextColor(getResources().getColor(R.color.txt_light));
        txtTimer.setTextColor(getResources().getColor(R.color.txt_light));
    }

    /**
     * Counts resumes in RateUsPrefs and shows the rate dialog on every fifth: a stored 4 becomes 5
     * and shows it, 5 becomes 6 and does not, and 9 becomes 10 and shows it again.
     */
    private void checkRateShow() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int appOpenCount = prefs.getInt("APP_OPEN_COUNT_KEY", 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("APP_OPEN_COUNT_KEY", appOpenCount);
        editor.apply();

        if (appOpenCount % 5 == 0) {
            RateDialogs dialog = new RateDialogs(this, R.style.RoundedDialogTheme);
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the world-cities fragment returns to the pager's current tab
        if (findViewById(R.id.fragment_container).getVisibility() == View.VISIBLE) {
            // Indexes the three tab layouts by the pager's current item (0 to 2) and replays that
            // tab's click, whose handler hides the container and pops the cities fragment; this
            // relies on the pager having exactly these three pages.
            new View[]{alarmLay, stopwatchLay, timerLay}[mainView.getCurrentItem()].performClick();
        } else {
            doExitApp();
        }
    }

    /**
     * First press shows a toast and records the time; a second within 3000 ms finishes. Example:
     * presses at 10,000 and 12,000 ms differ by 2,000, so the activity finishes; a press at 14,000
     * instead differs by 4,000, shows the toast again and restarts the window.
     */
    private void doExitApp() {
        if (System.currentTimeMillis() - exitTime > 3000) {
            Toast.makeText(this, R.string.press_again_exit_app, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
