/*
 * Describes a free effect entry whose drawable is the zombie_01 button, with an empty title and
 * the MonsterfyModel.ZOMBIE2 mode. It reports zero price and an empty SKU and rejects
 * purchase-state calls.
 */
package ly.appt.monsterfy.effects;

import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;

import prank.world.linkaadharwithpan.R;

public class Zombie2 implements Effect {

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_zombie_01_main_button;
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * The male argument is ignored, so both values of it yield ZOMBIE2.
     */
    @Override
    public int getEffectMode(boolean male) {
        return MonsterfyModel.ZOMBIE2;
    }

    @Override
    public boolean isFree() {
        return true;
    }

    @Override
    public double getPrice() throws FreeEffectException {
        return 0;
    }

    @Override
    public String getSKU() {
        return "";
    }

    /**
     * Purchase-state access always throws FreeEffectException here, as it does in setPurchased, so
     * callers should check isFree before calling.
     */
    @Override
    public boolean isPurchased() throws FreeEffectException {
        throw new FreeEffectException();
    }

    @Override
    public void setPurchased(boolean isPurchased) throws FreeEffectException {
        throw new FreeEffectException();
    }

}
