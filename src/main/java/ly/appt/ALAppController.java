package ly.appt;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ly.appt.IAB.IABSupport;
import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.AppEffectFactory;
import ly.appt.model.Effect;
import ly.appt.monsterfy.effects.BuyAll;

import prank.world.linkaadharwithpan.R;

/**
 * App-wide state and settings shared by the screens.
 */
public class ALAppController {
    private static final String TAG = ALAppController.class.getSimpleName();

    public static int currentMonsterType;
    public static String currentContentType;
    public static String currentContentName;
    /** 1 until MainActivity reads the stored count. */
    public static int numOfHorde = 1;
    public static boolean isImageCaptured;
    public static boolean shouldLaunchPhotoGallery;
    public static boolean shouldShowInterstitial;
    public static boolean didInitTapstream;

    /**
     * Works only once ApptlyApplication.onCreate has run, since the context is null before that.
     */
    public static SharedPreferences getSharedPreference() {
        return PreferenceManager.getDefaultSharedPreferences(ApptlyApplication.context());
    }

    public static String getAppName() {
        return ApptlyApplication.context().getString(R.string.app_name);
    }

    /** Whether BuyAll's SKU is bought; false while IABSupport is not initialized. */
    public static boolean didPurchaseAll() {
        // Any exception from the billing lookup, not just a missing instance, is reported as not
        // bought.
        try {
            return IABSupport.getInstance().isPurchased(new BuyAll());
        } catch (Exception e) {
            return false;
        }
    }

    /** The SKUs of the listed effects that have one. */
    public static String[] getProductArray() {
        List<String> skus = new ArrayList<>();
        // Effects without a SKU are skipped. Order follows AppEffectFactory.getEffects(), and a
        // SKU shared by two effects is listed twice.
        for (Effect effect : AppEffectFactory.getEffects()) {
            if (effect instanceof PurchasableEffect) {
                skus.add(((PurchasableEffect) effect).getSKU());
            }
        }
        // No purchasable effects gives an empty array, not null.
        return skus.toArray(new String[0]);
    }

    /** The billing public key: there is none. */
    public static String getLicens() {
        return null;
    }

    /** The engine's generation mode, 0 unless set. */
    public static int getGenMode() {
        // The key lives in the default preferences file, the same one every getSharedPreference()
        // caller uses.
        return getSharedPreference().getInt("genMode", 0);
    }

    public static boolean shouldLaunchDeviceCamera() {
        return getSharedPreference().getBoolean("shouldLaunchDeviceCamera", false);
    }

    public static boolean shouldNotUseCamera2() {
        return getSharedPreference().getBoolean("shouldNotUseCamera2", false);
    }

    public static String getAmazonSharedPreferenceName() {
        return ApptlyApplication.context().getPackageName() + ".amazon";
    }

    /** The invite link is a relative one built from the package name. */
    public static String getTapstreamPrefix() {
        return ApptlyApplication.context().getPackageName() + "/";
    }

    public static String getTapstreamWOMSuffix() {
        return "invite";
    }

    /** The analytics service is not rebuilt: this only records the conversion once. */
    public static void initTapstream(Application application) {
        didInitTapstream = true;
        // apply() writes in the background; a read in this process sees the value at once.
        getSharedPreference().edit().putBoolean("didLogConversion", true).apply();
    }

    public static void logEvent(String category, String action, String label, long value) {
        // Events go to logcat only, under this class's tag.
        Log.i(TAG, category + ", " + action + ", " + label + ", " + value);
    }

    public static void logEvent(Context context, String name, Bundle params) {
        Log.i(TAG, name + " " + params);
    }
}
