package com.app.alarm.clockapp.timer.adss;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.alarm.clockapp.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Loads a native ad for the main screen and shows it in the given container. Every caller passes
 * false for the flag, and nothing tells what true would mean, so it is not used.
 */
public class NATIVE_ID_MainScreens {
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/2247696110";

    /**
     * The container must be a ViewGroup, because it is cast to one. It keeps whatever it holds
     * until an ad loads.
     */
    public NATIVE_ID_MainScreens(boolean flag, View container) {
        new AdLoader.Builder(container.getContext(), AD_UNIT_ID)
                .forNativeAd(nativeAd -> {
                    // Inflated against the container for its layout params but not attached to it,
                    // so that the ad view can replace the container's content.
                    NativeAdView adView = (NativeAdView) LayoutInflater.from(container.getContext())
                            .inflate(R.layout.ad_google_native, (ViewGroup) container, false);
                    ((TextView) adView.findViewById(R.id.ad_headline)).setText(nativeAd.getHeadline());
                    ((TextView) adView.findViewById(R.id.ad_body)).setText(nativeAd.getBody());
                    ((TextView) adView.findViewById(R.id.ad_call_to_action)).setText(nativeAd.getCallToAction());
                    // Set after the headline, body and call to action are filled in, which ties
                    // the filled view to this ad.
                    adView.setNativeAd(nativeAd);
                    ((ViewGroup) container).removeAllViews();
                    ((ViewGroup) container).addView(adView);
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }
}
