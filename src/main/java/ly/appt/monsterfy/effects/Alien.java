/*
 * Supplies fixed data for one selectable effect: a drawable button, an empty title, the
 * MonsterfyModel.ALIEN mode, a price of 0.99 and a store SKU. Purchase-state handling comes from
 * PurchasableEffect, because this class does not override it.
 */
package ly.appt.monsterfy.effects;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;

import prank.world.linkaadharwithpan.R;

public class Alien extends PurchasableEffect {

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_alien_main_button;
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * The male flag is ignored, so both values of it yield ALIEN.
     */
    @Override
    public int getEffectMode(boolean male) {
        return MonsterfyModel.ALIEN;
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
        return "monsterfy_alien";
    }

}
