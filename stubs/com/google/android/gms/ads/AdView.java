// Stand-in for Google Mobile Ads, which is not served here: no ad ever loads.
// A banner view that layouts can hold; it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Calls no listener: no ad loads. */
    public void loadAd(AdRequest request) {}

    public void setAdListener(AdListener listener) {}
}
