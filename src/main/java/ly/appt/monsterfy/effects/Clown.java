/*
 * Supplies fixed data for one selectable effect: a drawable button, an empty title, the
 * MonsterfyModel.CLOWN mode, a price of 0.99 and a store SKU. Purchase-state handling is not
 * overridden here, so it comes from PurchasableEffect.
 */
package ly.appt.monsterfy.effects;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;

import prank.world.linkaadharwithpan.R;

public class Clown extends PurchasableEffect {

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_joker_main_button;
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * The same constant is returned whether male is true or false.
     */
    @Override
    public int getEffectMode(boolean male) {
        return MonsterfyModel.CLOWN;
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
        return "monsterfy_clown";
    }

}
