/*
 * Wires five stars to one held rating in onCreate; Rate reads that rating, showing a toast and
 * staying open when none is chosen, and otherwise opening the package's market URI and closing.
 */
package com.app.alarm.clockapp.timer.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.alarm.clockapp.R;

/**
 * Asks for a rating: the stars light up to the one tapped, Rate opens the app's store page and
 * Not now closes the dialog.
 */
public class RateDialogs extends Dialog {
    private final ImageView[] stars = new ImageView[5];
    /**
     * Stays 0 until a star is tapped, which blocks Rate; taps set it from 1 to 5.
     */
    private int rating = 0;

    public RateDialogs(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        int[] starIds = {R.id.rate_1, R.id.rate_2, R.id.rate_3, R.id.rate_4, R.id.rate_5};
        for (int i = 0; i < stars.length; i++) {
            // A fresh local on each pass, so each listener keeps its own star value.
            int starRating = i + 1;
            stars[i] = findViewById(starIds[i]);
            stars[i].setOnClickListener(v -> setRating(starRating));
        }
        findViewById(R.id.notNowTv).setOnClickListener(v -> dismiss());
        findViewById(R.id.rateTv).setOnClickListener(v -> {
            if (rating == 0) {
                Toast.makeText(getContext(), "Please choose a star rating", Toast.LENGTH_SHORT).show();
                return;
            }
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getContext().getPackageName())));
            dismiss();
        });
    }

    private void setRating(int rating) {
        this.rating = rating;
        for (int i = 0; i < stars.length; i++) {
            // Fills the stars below the rating and clears the rest, so 3 fills indexes 0 to 2, and
            // a lower tap clears stars lit before.
            stars[i].setImageResource(i < rating ? R.drawable.icn_star_fill : R.drawable.icn_star_unfilled);
        }
    }
}
