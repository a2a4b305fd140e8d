/*
 * Supplies fixed data for one selectable effect: a drawable button, an empty title, the
 * MonsterfyModel.GHOUL mode, a price of 0.99 and a store SKU. Purchase-state handling comes from
 * PurchasableEffect.
 */
package ly.appt.monsterfy.effects;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;

import prank.world.linkaadharwithpan.R;

public class Ghoul extends PurchasableEffect {

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_ghoul_main_button;
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * The male argument does not change the returned mode.
     */
    @Override
    public int getEffectMode(boolean male) {
        return MonsterfyModel.GHOUL;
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
        return "monsterfy_ghoul";
    }

}
