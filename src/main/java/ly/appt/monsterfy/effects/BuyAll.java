/*
 * Supplies data for an entry titled "More" that reuses the shared selection_circle drawable, maps
 * to MonsterfyModel.BUYALL and reports a price of 3.99 under its own SKU. It inherits
 * purchase-state handling from PurchasableEffect.
 */
package ly.appt.monsterfy.effects;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;

import prank.world.linkaadharwithpan.R;

public class BuyAll extends PurchasableEffect {

    @Override
    public int getImageResource() {
        return R.drawable.selection_circle;
    }

    @Override
    public String getTitle() {
        return "More";
    }

    /**
     * The mode does not depend on the male argument.
     */
    @Override
    public int getEffectMode(boolean male) {
        return MonsterfyModel.BUYALL;
    }

    @Override
    public boolean isFree() {
        return true;
    }

    @Override
    public double getPrice() throws FreeEffectException {
        return 3.99;
    }

    @Override
    public String getSKU() {
        return "monsterfy_buyall";
    }

}
