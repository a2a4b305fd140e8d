/*
 * Describes a free effect entry with a drawable button, an empty title, the MonsterfyModel.BRIDE
 * mode, a zero price and an empty SKU. It refuses any access to purchase state.
 */
package ly.appt.monsterfy.effects;

import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;

import prank.world.linkaadharwithpan.R;

public class Bride implements Effect {

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_bride_main_button;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getEffectMode(boolean male) {
        return MonsterfyModel.BRIDE;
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
     * Both purchase-state methods throw FreeEffectException on every call, so callers should test
     * isFree first or be ready to catch it.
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
