// Stand-in for the Facebook Audience Network SDK, which is not served here: no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    public enum Type {
        HEIGHT_120, HEIGHT_400
    }

    /** An empty view: there is never an ad to show in it. */
    public static View render(Context context, NativeAd nativeAd, Type type) {
        return new View(context);
    }
}
