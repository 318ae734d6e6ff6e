// Stand-in for the Google User Messaging Platform (no network, no real form): the parameters of a consent info update.
package com.google.android.ump;

public class ConsentRequestParameters {
    final ConsentDebugSettings debug;

    private ConsentRequestParameters(ConsentDebugSettings debug) {
        this.debug = debug;
    }

    public static class Builder {
        private ConsentDebugSettings debug;

        public Builder setConsentDebugSettings(ConsentDebugSettings debug) {
            this.debug = debug;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(debug);
        }
    }
}
