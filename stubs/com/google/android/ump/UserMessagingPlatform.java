// Stand-in for Google's User Messaging Platform, which no registry here serves. It answers as the
// real SDK does for a device outside the consent regions: the update succeeds, no form is required
// and ads may then be requested. The answer is kept in the app's preferences, like the real SDK's.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static final String STATUS = "consent_status";

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
        return new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                 OnConsentInfoUpdateSuccessListener onSuccess,
                                                 OnConsentInfoUpdateFailureListener onFailure) {
                // Ignores the parameters and never calls onFailure; the real update can fail.
                new Handler(Looper.getMainLooper()).post(() -> {
                    prefs.edit().putString(STATUS, PrivacyOptionsRequirementStatus.NOT_REQUIRED.name()).apply();
                    onSuccess.onConsentInfoUpdateSuccess();
                });
            }

            @Override
            public boolean canRequestAds() {
                // False until an update has once succeeded and stored a status.
                return getPrivacyOptionsRequirementStatus() != PrivacyOptionsRequirementStatus.UNKNOWN;
            }

            @Override
            public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
                return PrivacyOptionsRequirementStatus.valueOf(
                        prefs.getString(STATUS, PrivacyOptionsRequirementStatus.UNKNOWN.name()));
            }
        };
    }

    /** No form is required here, so the listener is told at once that there is no error. */
    public static void loadAndShowConsentFormIfRequired(
            Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
