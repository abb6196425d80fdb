/*
 * Runs the ad consent flow and a notification permission step before the main part of the app. The
 * grant button starts disabled, consent gathering starts through GoogleMobileAdsConsentManager,
 * and the button is enabled once a consent outcome is known, with the Mobile Ads SDK initialised
 * at most once per screen instance when ads may be requested. Tapping the button asks for
 * POST_NOTIFICATIONS on Android 13 and later; a grant, or any earlier version, leads to
 * proceedToNextActivity, which opens LanguageScreen or MainScreen according to a stored language
 * and finishes this screen. Denials are counted across launches, and from the second one a dialog
 * points to the app's system settings.
 */
package com.app.alarm.clockapp.timer.uiScreen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.alarm.clockapp.R;
import com.app.alarm.clockapp.timer.adss.AppOpenBackground;
import com.app.alarm.clockapp.timer.application.MainApplication;
import com.app.alarm.clockapp.timer.cmp.GoogleMobileAdsConsentManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.ump.ConsentInformation;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class PermissionScreen extends AppCompatActivity {

    /**
     * Request code checked in onActivityResult, where proceeding also needs overlay permission to
     * be granted.
     */
    private static final int REQUEST_OVERLAY_PERMISSION = 1002;
    private static final int REQUEST_READ_PHONE_STATE = 1003;
    /**
     * Tags the notification request so onRequestPermissionsResult can match it.
     */
    private static final int REQUEST_NOTIFICATION = 1004;

    /**
     * Preference file where saveConsentRequirementStatus stores the consent flag.
     */
    public static final String PREF_NAME = "appds";
    private TextView grantPermissionButton, privacyTxt;
    private ConsentInformation consentInformation;
    /**
     * Passed as the sole entry of the test device list in initializeMobileAdsSdk.
     */
    public static final String TEST_DEVICE_HASHED_ID = "ABCDEF012345";
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    /**
     * Flips to true on the first initializeMobileAdsSdk call, so later calls from getConsent
     * return early.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private boolean isConsent = false;

    /**
     * Stores the flag under "user_consent_given"; the shown callers pass only true, after
     * canRequestAds succeeds.
     */
    private void saveConsentRequirementStatus(boolean isConsent) {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("user_consent_given", isConsent);
        editor.apply();
    }

    /**
     * Starts gathering consent and also checks at once for consent kept from an earlier session,
     * so both the immediate check and the callback can reach initializeMobileAdsSdk, whose guard
     * lets only the first through. In the callback the button is enabled on a consent error, when
     * ads may be requested, or when privacy options are required; a callback with none of these
     * leaves it disabled unless the immediate check already enabled it.
     */
    public void getConsent() {
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(this.getApplicationContext());
        googleMobileAdsConsentManager.gatherConsent(this, consentError -> {
            if (consentError != null) {
                // Consent not obtained in current session.
                Log.w("ContentValues", String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
                grantPermissionButton.setEnabled(true);
            }

            if (googleMobileAdsConsentManager.canRequestAds()) {
                initializeMobileAdsSdk();
                grantPermissionButton.setEnabled(true);
                saveConsentRequirementStatus(true);
            }

            if (googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
                // Regenerate the options menu.
                invalidateOptionsMenu();
                grantPermissionButton.setEnabled(true);
            }
        });

        // This sample attempts to load ads using consent obtained in the previous session.
        if (googleMobileAdsConsentManager.canRequestAds()) {
            initializeMobileAdsSdk();
            grantPermissionButton.setEnabled(true);
            saveConsentRequirementStatus(true);
        }
    }

    /**
     * getAndSet returns the previous value, so the first call sees false and continues while every
     * later call sees true and returns.
     */
    private void initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Set the test device ID in RequestConfiguration.
        RequestConfiguration requestConfiguration =
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(Arrays.asList(TEST_DEVICE_HASHED_ID))
                        .build();
        // Set before initialize so the SDK starts with the test device list already in place.
        MobileAds.setRequestConfiguration(requestConfiguration);

        // Initialize the Google Mobile Ads SDK on a background thread.
        new Thread(
                () -> {
                    // Initialisation runs on a new thread to keep it off the main thread; the
                    // completion listener and the posted UI task are both empty, so nothing here
                    // waits on the result.
                    MobileAds.initialize(this, initializationStatus -> {
                    });
                    runOnUiThread(
                            () -> {
                            });
                })
                .start();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_permission);

        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.splash_bg));
        privacyTxt = findViewById(R.id.privacyTxt);
        grantPermissionButton = findViewById(R.id.per_grant);
        // Stays disabled until getConsent's callback or its previous-session check enables it, so
        // the user cannot move on before a consent outcome.
        grantPermissionButton.setEnabled(false);
        getConsent();

        String introText = getString(R.string.intro_tc, getString(R.string.privacy_policy));
        SpannableStringBuilder spannableString = new SpannableStringBuilder(introText);
        // The span covers the first occurrence of the inserted policy text; if it starts at index
        // 9 and is 14 characters long, bold and click apply to 9 through 23. This needs intro_tc
        // to hold a format placeholder, since otherwise indexOf returns -1 and the span range is
        // invalid.
        int startIndex = introText.indexOf(getString(R.string.privacy_policy));
        int endIndex = startIndex + getString(R.string.privacy_policy).length();
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        spannableString.setSpan(boldSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacyPolicy(PermissionScreen.this);
            }
        };
        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyTxt.setText(spannableString);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
        privacyTxt.setMovementMethod(LinkMovementMethod.getInstance());

        grantPermissionButton = findViewById(R.id.per_grant);

        // On Android 13 and later a denied notification permission is requested and the result is
        // handled in onRequestPermissionsResult; if it is already granted, or on earlier versions,
        // the user moves on at once.
        grantPermissionButton.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                int notificationPermission = ContextCompat.checkSelfPermission(PermissionScreen.this, Manifest.permission.POST_NOTIFICATIONS);

                if (notificationPermission == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(PermissionScreen.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION);
                } else {
                    proceedToNextActivity();
                }
            } else {
                proceedToNextActivity();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_NOTIFICATION) {
            // A denial keeps the user here, to tap again, and goes to handlePermissionDenial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                proceedToNextActivity();
            } else {
                handlePermissionDenial();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Proceeds only if overlay drawing is allowed when the request tagged
        // REQUEST_OVERLAY_PERMISSION returns; otherwise the user stays here.
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            if (Settings.canDrawOverlays(this)) {
                proceedToNextActivity();
            }
        }
    }

    /**
     * Targets a vendor power settings screen by explicit component, passing this package's name
     * and label; any exception, such as the component not existing on the device, falls back to
     * the general Settings screen.
     */
    private void openXiaomiBatterySaverSettings() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
            intent.putExtra("package_name", getPackageName());
            intent.putExtra("package_label", getString(R.string.app_name));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // If fallback to general settings
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     * AppOpenBackground is constructed with the application and this activity before leaving. A
     * stored language goes straight to MainScreen, otherwise LanguageScreen; finish removes this
     * screen so Back does not return to it.
     */
    private void proceedToNextActivity() {
        new AppOpenBackground(MainApplication.getInstance(), this);
        if (isLanguageSelected()) {
            startActivity(new Intent(PermissionScreen.this, MainScreen.class));
            finish();
        } else {
            startActivity(new Intent(PermissionScreen.this, LanguageScreen.class));
            finish();
        }
    }

    /**
     * The count lives in "app_prefs" and is never reset in this screen, so it grows across
     * launches: the first denial shows a toast, the second and every later one show the settings
     * dialog.
     */
    private void handlePermissionDenial() {
        SharedPreferences prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        int deniedCount = prefs.getInt("denied_count", 0) + 1;

        prefs.edit().putInt("denied_count", deniedCount).apply();

        if (deniedCount >= 2) {
            showPermissionSettingsDialog();
        } else {
            Toast.makeText(this, "Permissions are required for this app", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a full-width, cancelable dialog whose confirm view opens this app's system details
     * page, where the permission can be granted by hand, and then dismisses the dialog.
     */
    private void showPermissionSettingsDialog() {
        Dialog dialog = new Dialog(this, R.style.RoundedDialogTheme);
        dialog.setContentView(R.layout.dialog_permission);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.show();

        View confirmTv = dialog.findViewById(R.id.confirmTv);

        confirmTv.setOnClickListener(view -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Catches any Throwable from opening the page, such as no app being able to view the link, and
     * only logs it, so the privacy text tap never crashes the screen.
     */
    public static void openPrivacyPolicy(Context mContext) {
        try {
            gotoPrivacyPolicy(mContext);
        } catch (Throwable th) {
            Log.i("TAG", "openPrivacyPolicy: " + th.getMessage());
        }
    }

    public static void gotoPrivacyPolicy(Context mContext) {
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/home")));
    }

    /**
     * A missing key falls back to the empty default, so only a non-empty stored value counts as a
     * chosen language.
     */
    private boolean isLanguageSelected() {
        SharedPreferences prefs = getSharedPreferences("selected_language", Context.MODE_PRIVATE);
        String language_key = prefs.getString("selected_language", "");
        return !language_key.isEmpty();
    }

}
