package com.mirebex.WriteNameOnBirthdayCake;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {
    private final ConsentInformation consentInformation;

    // Static instance for the singleton pattern
    private static ConsentManager instance;

    // Private constructor to initialize the consentInformation instance
    private ConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    // Method to get the singleton instance of ConsentManager
    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    // Callback interface to handle the consent form result
    public interface ConsentFormCallback {
        void onResult(@Nullable FormError formError);
    }

    // Callback when the consent form is loaded, call the provided callback with the result of showing the form
    private static void invokeCallback(ConsentFormCallback callback, @Nullable FormError formError) {
        callback.onResult(formError);
    }

    // Method to load the consent form and show it, and then invoke the provided callback with the result
    private static void showConsentForm(Activity activity, ConsentFormCallback callback) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, (@Nullable FormError formError) -> invokeCallback(callback, formError)
        );
    }

    // Callback when the consent form request fails, call the provided callback with the error
    private static void invokeCallbackOnError(ConsentFormCallback callback, FormError requestConsentError) {
        callback.onResult(requestConsentError);
    }

    /**
     * Check if a privacy options entry point is required.
     * If requiresPrivacyOptionsEntryPoint() returns true, a privacy options entry point must be presented to users.
     * Either as a link on your app's settings, or as a button that launches the privacy options form.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Helper variable to determine if the app can request ads.
     */
    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * Requests consent information update from the ConsentInformation object and call the provided callback with the result.
     *
     * @param activity The activity where the consent form will be shown.
     * @param callback The callback to handle the consent form result.
     */
    public void requestConsent(Activity activity, ConsentFormCallback callback) {
        // Debug geography 1 is the EEA
        ConsentDebugSettings params = new ConsentDebugSettings.Builder(activity).setDebugGeography(1).build();
        ConsentRequestParameters consentRequestParameters = new ConsentRequestParameters.Builder().setConsentDebugSettings(params).build();

        consentInformation.requestConsentInfoUpdate(
                activity,
                consentRequestParameters,
                () -> showConsentForm(activity, callback),
                (@NonNull FormError requestConsentError) -> invokeCallbackOnError(callback, requestConsentError));
    }
}
