// Stand-in for the Google consent SDK's status lookup (not served by any registry here): there is
// no consent server, and nothing was ever consented here, so the status is always UNKNOWN.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation();
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Calls back synchronously, unlike the SDK.
        listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
    }
}
