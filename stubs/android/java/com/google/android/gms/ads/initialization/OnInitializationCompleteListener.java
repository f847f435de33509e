// Stand-in for Google Mobile Ads (play-services-ads-lite 20.6.0, not served here).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
