package ly.appt;

import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test helper: a shadow of the native ad stand-in (which never loads) that keeps the listener last
 * set, so that a test can load the ad when it chooses.
 */
@Implements(NativeAd.class)
public class LoadableAd {

    public static AdListener listener;

    @Implementation
    protected void setAdListener(AdListener adListener) {
        listener = adListener;
    }
}
