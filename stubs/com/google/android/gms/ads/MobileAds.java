// Stand-in for the Google Mobile Ads entry point (not served by any registry here): there is no
// ad network, so initialisation completes at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Listener runs before initialize returns.
        listener.onInitializationComplete(new InitializationStatus() { });
    }
}
