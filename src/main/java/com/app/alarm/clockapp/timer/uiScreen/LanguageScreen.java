/*
 * Indexes two parallel arrays by the list's checked row: NAMES gives each row its label, and CODES
 * gives the language code saved to the preferences that MainApplication reads at start. Done with
 * no row checked shows a toast and stays; otherwise it saves the code, applies the locale, opens
 * the main screen and finishes.
 */
package com.app.alarm.clockapp.timer.uiScreen;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.alarm.clockapp.R;
import com.app.alarm.clockapp.timer.application.MainApplication;

/**
 * Lets the user choose the app's language, each listed by its own name. The choice is stored and
 * applied, and the main screen follows.
 */
public class LanguageScreen extends AppCompatActivity {
    private static final String[] NAMES = {"English", "العربية", "Français", "Deutsch", "हिन्दी",
            "Bahasa Indonesia", "Italiano", "Português", "Español"};
    /**
     * Same order as NAMES, so a new language must be added to both arrays at the same index.
     */
    private static final String[] CODES = {"en", "ar", "fr", "de", "hi", "id", "it", "pt", "es"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_language);
        ListView languages = findViewById(R.id.rc_view);
        languages.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, NAMES));
        findViewById(R.id.done).setOnClickListener(v -> {
            int position = languages.getCheckedItemPosition();
            if (position == ListView.INVALID_POSITION) {
                Toast.makeText(this, R.string.select_lang, Toast.LENGTH_SHORT).show();
                return;
            }
            getSharedPreferences(MainApplication.LANGUAGE_PREFS, MODE_PRIVATE).edit()
                    .putString(MainApplication.LANGUAGE_KEY, CODES[position]).apply();
            // Applied before the main screen starts, so its resources load in the new language.
            MainApplication.applyLanguage(this);
            startActivity(new Intent(this, MainScreen.class));
            // Finished so that Back from the main screen does not return here.
            finish();
        });
    }
}
