// Stand-in for Google Mobile Ads (play-services-ads-lite 20.6.0, not served here): a banner view
// that stays empty, since there is no ad network here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        Log.d("AdView", "no ad network here, nothing loaded: " + adUnitId + " " + adSize);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
