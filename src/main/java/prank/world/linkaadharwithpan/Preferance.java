/*
 * Reads and writes one integer under a fixed key in the app's default shared preferences; a
 * missing value reads as 0.
 */
package prank.world.linkaadharwithpan;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The stored ad click counter that GoogleAds cycles.
 */
public class Preferance {
    private static final String ADS_CLICK_COUNT = "adsClickCount";

    public static int getAdsClickCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(ADS_CLICK_COUNT, 0);
    }

    public static void saveAdsClickCount(Context context, int count) {
        // apply() updates the in-memory value at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(ADS_CLICK_COUNT, count).apply();
    }
}
