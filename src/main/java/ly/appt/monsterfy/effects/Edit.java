/*
 * Describes a free entry that reuses the shared selection_circle drawable, maps to
 * MonsterfyModel.EDIT and takes its title from a string resource. It has zero price and an empty
 * SKU, and it rejects purchase-state calls.
 */
package ly.appt.monsterfy.effects;

import ly.appt.ApptlyApplication;
import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;

import prank.world.linkaadharwithpan.R;

public class Edit implements Effect {

    @Override
    public int getImageResource() {
        return R.drawable.selection_circle;
    }

    /**
     * The title is looked up through the application context on each call, so it follows the
     * current locale and needs ApptlyApplication.context() to be available at that point.
     */
    @Override
    public String getTitle() {
        return ApptlyApplication.context().getString(R.string.action_edit);
    }

    @Override
    public int getEffectMode(boolean male) {
        return MonsterfyModel.EDIT;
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
     * Throws FreeEffectException on every call, as setPurchased does.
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
