// Stand-in for the Facebook Audience Network SDK, which is not served here: no ad ever loads.
// A banner view that stays empty.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /** An empty banner takes no height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    /** Calls no listener: no ad loads. */
    public void loadAd() {}

    public void setAdListener(AdListener listener) {}
}
