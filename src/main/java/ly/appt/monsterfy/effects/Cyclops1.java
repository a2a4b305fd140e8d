/*
 * Supplies fixed data for a second cyclops-style entry: its own drawable button, an empty title,
 * the MonsterfyModel.CYCLOPS1 mode, a price of 0.99 and the SKU "monsterfy_cyclops". Purchase
 * state is handled by PurchasableEffect.
 */
package ly.appt.monsterfy.effects;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;

import prank.world.linkaadharwithpan.R;

public class Cyclops1 extends PurchasableEffect {

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_cyclops_02_main_button;
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * The male flag has no effect on the returned mode.
     */
    @Override
    public int getEffectMode(boolean male) {
        return MonsterfyModel.CYCLOPS1;
    }

    @Override
    public boolean isFree() {
        return true;
    }

    @Override
    public double getPrice() throws FreeEffectException {
        return 0.99;
    }

    @Override
    public String getSKU() {
        return "monsterfy_cyclops";
    }

}
