/*
 * Describes a free entry titled "Invite" that uses a third ghost drawable and the
 * MonsterfyModel.GHOST2 mode. It reports zero price and an empty SKU and rejects purchase-state
 * calls.
 */
package ly.appt.monsterfy.effects;

import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;

import prank.world.linkaadharwithpan.R;

public class Ghost2 implements Effect {

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_ghost_main_03_button;
    }

    /**
     * The title is a hard-coded literal rather than a resource lookup, so it is not localized.
     */
    @Override
    public String getTitle() {
        return "Invite";
    }

    @Override
    public int getEffectMode(boolean male) {
        return MonsterfyModel.GHOST2;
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
     * Throws FreeEffectException on every call, as setPurchased does, so isFree must be checked
     * before either.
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
