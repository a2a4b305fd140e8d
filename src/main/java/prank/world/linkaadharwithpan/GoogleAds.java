package prank.world.linkaadharwithpan;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import prank.world.linkaadharwithpan.splash.Cons;

public class GoogleAds {
    static int count=0;
static int threshold=4;

    Context context;
    InterstitialAd interstitial;
    public GoogleAds(Context context)
    {
        this.context=context;

    }



    /**
     * Counts calls in a stored counter and requests an interstitial only when it reaches
     * threshold. With threshold 4 the stored count runs 0,1,2,3,4, so the fifth call loads an
     * ad and resets the count to 0.
     */
    public void calculateInterstitialAds()
    {
        // The count is read back from preferences on every call, so the cycle continues across
        // instances and app restarts.
        count= Preferance.getAdsClickCount(context);
        if(count==threshold)
        {
            count=0;
            Preferance.saveAdsClickCount(context,count);
            loadInterstitial();
        }else
        {
            count++;
            Preferance.saveAdsClickCount(context,count);
        }
    }


    /**
     * Builds a new ad object on each call, replacing the field, and shows the ad as soon as it
     * loads.
     */
    public void loadInterstitial()
    {

        interstitial = new InterstitialAd(context);

        interstitial.setAdUnitId(Cons.Interstitial);
        AdRequest adRequest = new AdRequest.Builder()

                .build();
        interstitial.loadAd(adRequest);
        // Prepare an Interstitial Ad Listener
        interstitial.setAdListener(new InterstitialLoadListener());
    }



    /**
     * Throws if called before loadInterstitial() has set the field. An ad that is not loaded yet is
     * skipped silently.
     */
    public  void displayInterstitial() {
        // If Ads are loaded, show Interstitial else show nothing.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    class InterstitialLoadListener extends AdListener {
        @Override
        public void onAdLoaded() {
            displayInterstitial();
        }
    }
}
