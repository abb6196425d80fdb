package com.app.alarm.clockapp.timer.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.google.firebase.FirebaseApp;

import java.util.Locale;

/**
 * The application: it gives the screens the running instance and applies the language that the
 * user chose on the language screen.
 */
public class MainApplication extends Application {
    /**
     * The preferences file and the key in it use the same string. LanguageScreen writes the value
     * and applyLanguage reads it.
     */
    public static final String LANGUAGE_PREFS = "selected_language";
    public static final String LANGUAGE_KEY = "selected_language";

    /**
     * Set in onCreate, and null before the application is created.
     */
    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Without manifest merging, Firebase's own start-up provider is not registered.
        FirebaseApp.initializeApp(this);
        applyLanguage(this);
    }

    /** Makes the stored language, if any, the locale of the app's resources and the default. */
    public static void applyLanguage(Context context) {
        String code = context.getSharedPreferences(LANGUAGE_PREFS, MODE_PRIVATE).getString(LANGUAGE_KEY, "");
        // When no language is stored yet, the system language stays.
        if (code.isEmpty()) {
            return;
        }
        Locale locale = new Locale(code);
        // The default locale is set too, so formatting with Locale.getDefault() follows the
        // choice.
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
