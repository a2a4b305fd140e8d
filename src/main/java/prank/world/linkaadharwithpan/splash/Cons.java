/*
 * Holds ad unit and placement identifiers and static interstitial slots, with helpers that check
 * connectivity and start interstitial loads. Each Load method puts a new ad object in its static
 * field, replacing any earlier one, starts the request, then attaches a listener. The Google
 * variants request again whenever loading fails, while the Facebook variant leaves every callback
 * empty. The ad fields start out null and stay null until the matching Load method runs.
 */
package prank.world.linkaadharwithpan.splash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class Cons {
    /**
     * Google interstitial set by LoadGoogleinterstitial; each call to that method replaces the
     * instance held here.
     */
    public static com.google.android.gms.ads.InterstitialAd interstitial_google;

    /**
     * Facebook interstitial set by LoadFBInterstitial and replaced on each call to it.
     */
    public static InterstitialAd interstitial_fb;

    /**
     * Second Google slot, filled only by LoadGoogleinterstitial2, so two Google interstitials can
     * load side by side.
     */
    public static com.google.android.gms.ads.InterstitialAd interstitial_google2;
    public static String service_link = "http://www.services.example/services/pw.php";


    /**
     * GoogleAds reads Interstitial as the unit id for its own loads.
     */
    public static String Interstitial ="YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static String Interstitial2 ="YOUR_ADMOB_INTERSTITIAL_UNIT_ID_2";

    /**
     * Exit_Activity builds its native ad from fb_Native4.
     */
    public static String fb_Native1="YOUR_FB_NATIVE_PLACEMENT_ID_1";
    public static String fb_Native2="YOUR_FB_NATIVE_PLACEMENT_ID_2";
    public static String fb_Native3="YOUR_FB_NATIVE_PLACEMENT_ID_3";
    public static String fb_Native4="YOUR_FB_NATIVE_PLACEMENT_ID_4";
    public static String fb_Interstitial="YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public static String fb_Interstitial2="YOUR_FB_INTERSTITIAL_PLACEMENT_ID_2";
    public static String fb_Banner="YOUR_FB_BANNER_PLACEMENT_ID";




    /**
     * Returns true only when an active network exists and reports connected; a connecting network
     * counts as offline here, unlike Exit_Activity.isOnline, and nothing is caught if the service
     * lookup fails.
     */
    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Creates a new ad for adUnitId in interstitial_google and starts its first request before the
     * listener is attached.
     */
    public static void LoadGoogleinterstitial(Context ctx,String adUnitId) {
        // set google interstitial.
        interstitial_google = new com.google.android.gms.ads.InterstitialAd(ctx);
        // Set Interstitial Default Id.
        interstitial_google.setAdUnitId(adUnitId);
        // Create Ad Request for loading Add
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading Interstitial ad.
        interstitial_google.loadAd(adRequest);
        // Retry loading when the ad fails to load.

        interstitial_google.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {


            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // Sends a fresh request after each failure, with no retry count and no delay.
                interstitial_google.loadAd(new AdRequest.Builder().build());

            }
        });

    }

    /**
     * Same flow as LoadGoogleinterstitial, but it writes to and retries on interstitial_google2
     * only.
     */
    public static void LoadGoogleinterstitial2(Context ctx,String adUnitId) {
        // set google interstitial.
        interstitial_google2 = new com.google.android.gms.ads.InterstitialAd(ctx);
        // Set Interstitial Default Id.
        interstitial_google2.setAdUnitId(adUnitId);
        // Create Ad Request for loading Add
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading Interstitial ad.
        interstitial_google2.loadAd(adRequest);
        // Retry loading when the ad fails to load.

        interstitial_google2.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {


            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                interstitial_google2.loadAd(new AdRequest.Builder().build());

            }
        });

    }


    /**
     * Creates the Facebook interstitial for placementId and starts loading it; because every
     * listener callback is empty, errors, loads and dismissals cause no action here.
     */
    public static void LoadFBInterstitial(Context ctx,String placementId) {
        interstitial_fb = new InterstitialAd(ctx, placementId);
        interstitial_fb.loadAd();
        interstitial_fb.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

    }
}
