// Stand-in for the Google Mobile Ads initialisation status (not served by any registry here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
