/*
 * Robolectric test that runs with native graphics and the EngineCalls shadow, and opens the
 * new-face effects screen. It checks the state billing is left in: the package's ".iab"
 * preferences store an empty JSON list as inventory, BuyAll counts as not bought, every product
 * SKU reports the price "Buy", and neither badge shows on the first 24 effect tiles.
 */
package ly.appt.IAB;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ly.appt.ALAppController;
import ly.appt.EngineCalls;
import ly.appt.effectpicker.EffectView;
import ly.appt.newphoto.EffectsScreen;
import ly.appt.newphoto.NewPhotoActivity;

import prank.world.linkaadharwithpan.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EngineCalls.class)
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @Test
    public void startSetsUpBillingQueriesTheInventoryAndFindsNothingBought() throws Exception {
        NewPhotoActivity activity = EffectsScreen.openNewFace();

        String store = activity.getPackageName() + ".iab";
        // The key is the store name followed by ".INVENTORY". The null default makes a missing
        // entry fail the check instead of passing.
        assertEquals("[]", activity.getSharedPreferences(store, Context.MODE_PRIVATE).getString(store + ".INVENTORY", null));
        assertFalse(ALAppController.didPurchaseAll());
        for (String sku : ALAppController.getProductArray()) {
            // The SKU is the assertion message, so a failure names the product.
            assertEquals(sku, "Buy", IABSupport.getInstance().getPrice(sku));
        }
        // Each of the 24 tiles must itself be visible, so a hidden tile can't pass the badge
        // checks.
        for (int i = 0; i < 24; i++) {
            EffectView tile = EffectsScreen.tile(activity, i);
            assertEquals(View.VISIBLE, tile.getVisibility());
            assertEquals(View.GONE, tile.findViewById(R.id.effect_image_badge).getVisibility());
            assertEquals(View.GONE, tile.findViewById(R.id.effect_image_badge_topleft).getVisibility());
        }
    }
}
