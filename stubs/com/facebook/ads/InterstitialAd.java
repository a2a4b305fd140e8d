// Stand-in for the Facebook Audience Network SDK, which is not served here: no ad ever loads.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {}

    /** Calls no listener: no ad loads. */
    public void loadAd() {}

    public void setAdListener(InterstitialAdListener listener) {}

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {}
}
