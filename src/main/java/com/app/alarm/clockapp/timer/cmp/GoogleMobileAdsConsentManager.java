package com.app.alarm.clockapp.timer.cmp;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Gathers the user's ad consent through Google's User Messaging Platform.
 */
public final class GoogleMobileAdsConsentManager {
    private final ConsentInformation consentInformation;

    /** Called once consent gathering ends; the error is null when it ended without one. */
    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }

    private GoogleMobileAdsConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /** The consent information lives in the SDK, so each call may take a fresh manager over it. */
    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        return new GoogleMobileAdsConsentManager(context);
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * True only when the SDK reports that a privacy options entry point must be offered.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /** Updates the consent information, shows the consent form when one is required, then tells the listener. */
    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener listener) {
        // The listener is called once by either path: after the form when the update succeeds, or
        // with the update's error when it fails. The form is loaded only after a successful
        // update, which tells whether a form is required.
        consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener::consentGatheringComplete),
                listener::consentGatheringComplete);
    }
}
