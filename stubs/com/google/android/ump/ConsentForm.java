// Stand-in for the Google User Messaging Platform (no network, no real form): holds the form-dismissed listener type.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError e);
    }
}
