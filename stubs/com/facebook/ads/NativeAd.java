// Stand-in for the Facebook Audience Network SDK, which is not served here: no ad ever loads.
package com.facebook.ads;

import android.content.Context;

public class NativeAd {
    public NativeAd(Context context, String placementId) {}

    /** Calls no listener: no ad loads. */
    public void loadAd() {}

    public void setAdListener(AdListener listener) {}
}
