// Stand-in for Google Mobile Ads (play-services-ads-lite 20.6.0, not served here): an ad request
// that carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
