// Stand-in for Google Mobile Ads (play-services-ads-lite 20.6.0, not served here): the status handed
// to OnInitializationCompleteListener.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
