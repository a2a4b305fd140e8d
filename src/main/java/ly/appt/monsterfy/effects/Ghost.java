/*
 * Describes a free effect entry with a drawable button, an empty title and the
 * MonsterfyModel.GHOST mode. It reports zero price and an empty SKU and refuses purchase-state
 * access.
 */
package ly.appt.monsterfy.effects;

import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;

import prank.world.linkaadharwithpan.R;

public class Ghost implements Effect {

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_ghost_main_button;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getEffectMode(boolean male) {
        return MonsterfyModel.GHOST;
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
     * Both purchase-state methods always throw FreeEffectException, so callers need to check
     * isFree before calling them or catch the exception.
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
