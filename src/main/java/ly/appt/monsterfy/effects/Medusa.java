/*
 * Supplies fixed data for one selectable effect: a drawable button, an empty title, the
 * MonsterfyModel.MEDUSA mode, a price of 1.99 and a store SKU. Purchase-state handling comes from
 * PurchasableEffect.
 */
package ly.appt.monsterfy.effects;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;

import prank.world.linkaadharwithpan.R;

public class Medusa extends PurchasableEffect {

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_medusa_main_button;
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * The male argument is not consulted when choosing the mode.
     */
    @Override
    public int getEffectMode(boolean male) {
        return MonsterfyModel.MEDUSA;
    }

    @Override
    public boolean isFree() {
        return true;
    }

    @Override
    public double getPrice() throws FreeEffectException {
        return 1.99;
    }

    @Override
    public String getSKU() {
        return "monsterfy_medusa";
    }

}
