/*
 * Keeps one shared billing object that wraps the in-app billing helper and tracks which paid
 * effects the user owns. initialize() collects every non-free effect as a candidate, starts helper
 * setup asynchronously and reloads the owned list cached in private preferences. When setup
 * succeeds, an inventory query runs, and its listener rebuilds the owned list from the store's
 * purchases and saves it. Purchase and consume flows are launched through the helper; their
 * listeners update the same shared mInventory list, persist it through saveData and then invoke
 * the caller's callback. isPurchased, purchaseEffect and purchase throw until initialize has run.
 */
package ly.appt.IAB;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.IAB.util.IABCallback;
import ly.appt.IAB.util.IabHelper;
import ly.appt.IAB.util.IabResult;
import ly.appt.IAB.util.Inventory;
import ly.appt.IAB.util.Purchase;
import ly.appt.IAB.util.SkuDetails;
import ly.appt.model.AppEffectFactory;
import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;

public class IABSupport {
    protected String TAG = IABSupport.class.getSimpleName();
    /**
     * initialize replaces this with the package name plus ".iab"; saveData and loadData use it as
     * the preferences file name and as the prefix of the inventory key, e.g. package "a.b" gives
     * file "a.b.iab" and key "a.b.iab.INVENTORY".
     */
    protected static String SHARED_PREFERENCES_NAME = "ly.appt";
    /**
     * Key handed to the billing helper; initialize only logs when the controller returns null and
     * still creates the helper with it.
     */
    private static String mBase64EdPublicKey = null;
    public static final int RC_REQUEST = 10001;
    private IabHelper mHelper;
    /**
     * Latest store inventory from a successful query; while it is null, getPrice falls back to its
     * label and consume does nothing.
     */
    private Inventory mHelperInventory;
    /**
     * Every non-free effect from the factory; loadData and the listeners pick owned entries from
     * this array, so mInventory shares these same objects and their flags.
     */
    private PurchasableEffect[] mPurchasableEffects;

    private Gson gson = new Gson();

    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new ConsumeListener();
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new InventoryListener();
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new PurchaseListener();
    /**
     * Owned effects only: loadData and the inventory listener rebuild it, and the purchase
     * listener appends to it.
     */
    private List<PurchasableEffect> mInventory = new ArrayList<>();
    /**
     * Each of these is overwritten per call, so overlapping purchases or consumptions report only
     * to the latest callback.
     */
    private IABSupportCallback mPurchaseItemCompleteIABCallback;
    private IABCallback mInventoryRefreshCompleteIABCallback = null;
    private IABCallback mConsumptionCompleteIABCallback;
    /**
     * Set at the end of initialize, while store setup may still be pending.
     */
    private boolean mIsInitialized = false;

    private static IABSupport sIABSupport;

    private IABSupport() {

    }

    /**
     * Creates the single instance on first call; initialize must still run before the guarded
     * methods are used.
     */
    public static IABSupport getInstance() {
        if (sIABSupport == null) {
            sIABSupport = new IABSupport();
        }
        return sIABSupport;
    }

    /**
     * The order matters: the preferences name is set before loadData reads the cache, and
     * mPurchasableEffects is filled before loadData and the setup listener match SKUs against it.
     */
    public void initialize() {
        Log.d(TAG, "TAG: " + TAG);
        mBase64EdPublicKey = ALAppController.getLicens();
        if (mBase64EdPublicKey == null) {
            Log.e(TAG, "ERROR: mBase64EdPublicKey is null");
        }
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(ApptlyApplication.context(), mBase64EdPublicKey);
        SHARED_PREFERENCES_NAME = ApptlyApplication.context().getPackageName() + ".iab";
        Effect[] allEffects = AppEffectFactory.getEffects();
        List<PurchasableEffect> effects = new ArrayList<>(10);
        for (Effect effect : allEffects) {
            // The cast requires every non-free effect to extend PurchasableEffect; any other type
            // throws ClassCastException here.
            if (!effect.isFree()) {
                effects.add((PurchasableEffect) effect);
            }
        }
        mPurchasableEffects = new PurchasableEffect[effects.size()];
        effects.toArray(mPurchasableEffects);

        Log.d(TAG, "Starting setup.");
        // Setup finishes asynchronously and its listener then starts the inventory query, so the
        // cached list loaded next is what callers see until that query returns.
        mHelper.startSetup(new SetupListener());
        loadData();
        mIsInitialized = true;
    }

    public Inventory getHelperInventory(){
        return mHelperInventory;
    }

    /**
     * Nulling the helper makes later listener calls return early and makes handleActivityResult
     * report true.
     */
    public void destroy() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    private void populateInventory(List<PurchasableEffect> effects) {
        mInventory.addAll(effects);
    }

    private String getInventoryKey() {
        return SHARED_PREFERENCES_NAME + ".INVENTORY";
    }

    private PurchasableEffect getInventoryItemBySKU(String SKU) {
        for (PurchasableEffect effect : mInventory) {
            if (effect.getSKU().equals(SKU)) {
                return effect;
            }
        }
        return null;
    }

    /**
     * mInventory holds only owned effects, so a SKU match there decides the answer; otherwise the
     * app-wide preference flag keyed by the SKU is used.
     */
    public boolean isPurchased(Effect effect) throws Exception {
        if(!mIsInitialized){throw new Exception("IAB not initialized");}
        // For a free effect, getSKU here throws out of the method whenever mInventory is
        // non-empty; with an empty list the fallback below catches it and returns false, since sku
        // stays "".
        for (PurchasableEffect inventoryEffect : mInventory) {
            if (effect.getSKU().equals(inventoryEffect.getSKU())) {
                return inventoryEffect.isPurchased();
            }
        }
        // Not in the inventory: fall back to the flag stored in the app preferences
        SharedPreferences app_preferences = ALAppController.getSharedPreference();
        String sku = "";
        try {
            sku = effect.getSKU();
        } catch (FreeEffectException e) {
            e.printStackTrace();
        }
        if(!sku.equals("")){
            Log.d("IABSupport", sku + ": " + app_preferences.getBoolean(sku, false));
            return app_preferences.getBoolean(sku, false);
        }
        return false;
    }

    /**
     * Returns the position in mInventory, or -1 when absent; e.g. SKUs [a, b] with "b" give 1.
     */
    private int findInventoryItemBySKU(String SKU) {
        int index = 0;
        for (PurchasableEffect effect : mInventory) {
            if (effect.getSKU().equals(SKU)) {
                return index;
            }
            index += 1;
        }
        return -1;
    }

    /**
     * Gson writes each owned effect's fields, including mSKU. The synchronous commit is followed
     * by loadData, which rebuilds mInventory from that JSON and marks every stored SKU as
     * purchased.
     */
    private void saveData() {
        SharedPreferences.Editor spe = ApptlyApplication.context().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        spe.putString(getInventoryKey(), gson.toJson(mInventory));
        spe.commit();
        loadData();
    }

    /**
     * Each saved entry is read only for its mSKU and matched against mPurchasableEffects, so SKUs
     * no longer among the paid effects are dropped; with no saved JSON, mInventory is left as it
     * was.
     */
    private void loadData() {
        SharedPreferences sharedPreferences = ApptlyApplication.context().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        String inventoryJSON = sharedPreferences.getString(getInventoryKey(), null);

        Log.d(TAG, inventoryJSON == null ? "NO INVENTORY JSON" : inventoryJSON);

        if (inventoryJSON != null) {
            SerializedEffect[] serializedEffects = gson.fromJson(inventoryJSON, SerializedEffect[].class);
            mInventory = new ArrayList<>();
            for(SerializedEffect serializedEffect: serializedEffects){
                for (PurchasableEffect purchasableEffect: mPurchasableEffects){
                    if(purchasableEffect.getSKU().equals(serializedEffect.mSKU)){
                        purchasableEffect.setPurchased(true);
                        mInventory.add(purchasableEffect);
                    }
                }
            }

        }
    }

    /**
     * The helper's async flag is reset only after launchPurchaseFlow throws IllegalStateException,
     * when the user is asked to retry; with no helper, nothing is launched and the stored callback
     * is never reached.
     */
    public void purchaseEffect(Activity activity, Effect effect, IABSupportCallback done) throws Exception{
        if(!mIsInitialized){throw new Exception("IAB not initialized");}
        Log.d(TAG, "Launching purchase flow.");
        mPurchaseItemCompleteIABCallback = done;
        String sku = effect.getSKU();
        if (mHelper != null) {
            try {
                mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, mPurchaseFinishedListener, "");
            } catch (IllegalStateException e) {
                Toast.makeText(activity, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
                mHelper.flagEndAsync();
            }
        }
    }

    /**
     * Takes a raw SKU instead of an effect and resets the helper's async flag before launching,
     * where purchaseEffect does so only after a failed launch.
     */
    public void purchase(Activity activity, String sku, IABSupportCallback done) throws Exception {
        if(!mIsInitialized){throw new Exception("IAB not initialized");}
        Log.d(TAG, "Launching purchase flow.");
        mPurchaseItemCompleteIABCallback = done;
        if (mHelper != null) {
            mHelper.flagEndAsync();
            try {
                mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, mPurchaseFinishedListener, "");
            } catch (IllegalStateException e) {
                Toast.makeText(activity, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
                mHelper.flagEndAsync();
            }
        }
    }

    /**
     * Returns the store-formatted price from the queried SKU details, or the label "Buy" before
     * any successful query or for an unknown SKU.
     */
    public String getPrice(String sku) {
        if (mHelperInventory != null) {
            SkuDetails skuDetails = mHelperInventory.getSkuDetails(sku);
            if (skuDetails != null) {
                return skuDetails.getPrice();
            }
        }
        return "Buy";
    }

    /**
     * Returns true once the helper is gone, so the caller treats the result as handled; otherwise
     * the helper's answer decides.
     */
    public boolean handleActivityResult(int request, int result, Intent data) {
        if (mHelper == null) return true;
        return mHelper.handleActivityResult(request, result, data);
    }

    /**
     * Starts one asynchronous consumption per owned effect that the store inventory holds a
     * purchase for; ConsumeListener then calls done once for each finished consumption.
     */
    public void consumeAllPurchases(IABCallback done) {
        mConsumptionCompleteIABCallback = done;
        int purchaseCount = 0;
        for (Effect effect : mInventory) {
            try {
                Purchase purchase = mHelperInventory.getPurchase(effect.getSKU());
                if (purchase != null) {
                    purchaseCount += 1;
                    Log.d(TAG, "Requesting consume for Effect " + effect.getTitle());
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
            } catch (FreeEffectException ex) {
                Log.w(TAG, "Attempting to consume a free effect", ex);
            }
        }

        // No consumption was started, so no listener will call done; it is called here instead.
        if (purchaseCount < 1) {
            done.callback();
        }
    }

    /**
     * Does nothing before a successful inventory query or when the store has no purchase for the
     * SKU; the result goes to ConsumeListener, which calls the callback left by the last
     * consumeAllPurchases.
     */
    public void consume(String sku){
        if (mHelperInventory != null) {
            Purchase purchase = mHelperInventory.getPurchase(sku);
            if (purchase != null) {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    }

    public void consumeDebug(Activity activity) {
    }

    /**
     * Clears the owned flag of the effect whose SKU was consumed and persists the list, then
     * signals the stored consumption callback whether or not consumption succeeded.
     */
    class ConsumeListener implements IabHelper.OnConsumeFinishedListener {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // After destroy, the result is dropped and no callback runs.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                for (Effect effect : mInventory) {
                    try {
                        if (effect.getSKU().equals(purchase.getSku())) {
                            effect.setPurchased(false);
                            Log.d(TAG, "Marked Effect " + effect.getTitle() + " as un-purchased.");
                        }
                    } catch (FreeEffectException ex) {
                        Log.w(TAG, "Attempting to consume a free effect", ex);
                    }
                }

                saveData();
            } else {
                Log.d(TAG, "Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
            if (mConsumptionCompleteIABCallback != null) {
                mConsumptionCompleteIABCallback.callback();
            }
        }
    }

    /**
     * On success the store inventory decides ownership: mInventory is replaced by the paid effects
     * that have a store purchase, flagged owned and saved.
     */
    class InventoryListener implements IabHelper.QueryInventoryFinishedListener {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                // The callback still runs on failure so a waiting caller is released, and the
                // cache loaded earlier stays in place.
                if (mInventoryRefreshCompleteIABCallback != null) {
                    mInventoryRefreshCompleteIABCallback.callback();
                }
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            Log.d(TAG, "Syncing inventory payload with local cache.");
            mHelperInventory = inventory;
            mInventory = new ArrayList<>();

            for (PurchasableEffect purchasableEffect: mPurchasableEffects){
                if(mHelperInventory.getPurchase(purchasableEffect.getSKU()) != null){
                    purchasableEffect.setPurchased(true);
                    mInventory.add(purchasableEffect);
                }
            }

            saveData();

            if (mInventoryRefreshCompleteIABCallback != null) {
                mInventoryRefreshCompleteIABCallback.callback();
            }
            Log.d(TAG, "Local cache updated.");
        }
    }

    // Callback for when a purchase is finished
    class PurchaseListener implements IabHelper.OnIabPurchaseFinishedListener {
        /**
         * A failed result maps to restore or error on the purchase callback, and a success marks
         * the bought effect as owned, saves, and reports success.
         */
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (mHelper == null) {
                mPurchaseItemCompleteIABCallback.error();
                return;
            }

            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
                // 7: item already owned
                if (result.getResponse() == 7){
                    mPurchaseItemCompleteIABCallback.restore();
                } else {
                    mPurchaseItemCompleteIABCallback.error();
                }
                return;
            }

            int fmIndex;
            if(mHelperInventory != null && purchase != null && purchase.getSku() == null){
                Log.d(TAG, "Purchase successful.");
                fmIndex = findInventoryItemBySKU(purchase.getSku());
            } else {
                Log.d(TAG, "Purchase successful.");
                fmIndex = findInventoryItemBySKU(purchase.getSku());
            }

            // A known effect has its flag set in place; otherwise the paid effect with the same
            // SKU is appended, and a SKU with no such effect adds nothing while success is still
            // reported.
            if (fmIndex > -1) {
                mInventory.get(fmIndex).setPurchased(true);
            } else {
                for (PurchasableEffect purchasableEffect: mPurchasableEffects){
                    if(purchasableEffect.getSKU().equals(purchase.getSku())){
                        purchasableEffect.setPurchased(true);
                        mInventory.add(purchasableEffect);
                    }
                }
            }

            saveData();

            if (mPurchaseItemCompleteIABCallback != null) {
                mPurchaseItemCompleteIABCallback.success();
            }
        }
    }

    /**
     * A failed setup ends the flow here: no inventory query runs, so mHelperInventory stays null
     * and only the cached list is used.
     */
    class SetupListener implements IabHelper.OnIabSetupFinishedListener {
        @Override
        public void onIabSetupFinished(IabResult result) {
            Log.d(TAG, "Setup finished.");

            if (!result.isSuccess()) {
                Log.e(TAG, "Problem setting up in-app billing: " + result);
                return;
            }

            if (mHelper == null) return;

            Log.d(TAG, "Setup successful. Querying inventory.");

            List<String> moreSkus = new ArrayList<>();
            String[] products = ALAppController.getProductArray();
            // With no product array, no query runs; the true flag asks for item details too, so
            // getPrice can read prices for these SKUs.
            if(products != null){
                for(String sku: products){
                    moreSkus.add(String.valueOf(sku));
                }
                mHelper.queryInventoryAsync(true, moreSkus, mGotInventoryListener);
            }
        }
    }

    /**
     * Read-side shape for the saved JSON: only the mSKU field of each saved effect is taken.
     */
    private class SerializedEffect implements Serializable {
        public String mSKU;
    }
}
