// Stand-in for the Google User Messaging Platform (no network, no real form): consent state kept in SharedPreferences; updates always succeed and the form, when required, counts as consent given; callbacks on the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus;

/**
 * Unlike the real platform, no consent form ever appears and the update's failure listener is
 * never called; the requirement comes only from the debug geography, so requests without a
 * geography of 1 mark consent as not required, wherever the device is.
 */
public final class UserMessagingPlatform {
    private static Info info;

    private UserMessagingPlatform() {}

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        Context app = context.getApplicationContext();
        if (info == null || info.app != app) info = new Info(app);
        return info;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener l) {
        Info i = (Info) getConsentInformation(activity);
        post(() -> {
            if (i.getPrivacyOptionsRequirementStatus() == PrivacyOptionsRequirementStatus.REQUIRED) {
                i.prefs.edit().putBoolean("obtained", true).apply();
            }
            l.onConsentFormDismissed(null);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static final class Info implements ConsentInformation {
        final Context app;
        final SharedPreferences prefs;

        Info(Context app) {
            this.app = app;
            prefs = app.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
            boolean eea = params != null && params.debug != null && params.debug.geography == 1;
            post(() -> {
                prefs.edit().putString("status", (eea ? PrivacyOptionsRequirementStatus.REQUIRED
                        : PrivacyOptionsRequirementStatus.NOT_REQUIRED).name()).apply();
                onSuccess.onConsentInfoUpdateSuccess();
            });
        }

        @Override
        public boolean canRequestAds() {
            return prefs.getBoolean("obtained", false)
                    || getPrivacyOptionsRequirementStatus() == PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return PrivacyOptionsRequirementStatus.valueOf(prefs.getString("status", "UNKNOWN"));
        }
    }
}
