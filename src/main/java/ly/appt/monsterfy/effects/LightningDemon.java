/*
 * Supplies fixed data for one selectable effect: a drawable button, an empty title, the
 * MonsterfyModel.LIGHTNINGDEMON mode, a price of 0.99 and a store SKU. This class leaves
 * purchase-state handling to PurchasableEffect.
 */
package ly.appt.monsterfy.effects;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;

import prank.world.linkaadharwithpan.R;

public class LightningDemon extends PurchasableEffect {

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_lighting_demon_main_button;
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * The male flag is ignored, so both values of it yield the same constant.
     */
    @Override
    public int getEffectMode(boolean male) {
        return MonsterfyModel.LIGHTNINGDEMON;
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
        return "monsterfy_lightningdemon";
    }

}
