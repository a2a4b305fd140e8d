/*
 * Base class for paid effects, holding the owned flag that IABSupport sets from store and cached
 * data, plus a copy of the SKU stored under mSKU.
 */
package ly.appt.IAB;

import ly.appt.model.Effect;

public abstract class PurchasableEffect implements Effect {
    protected boolean mIsPurchased = false;
    protected String mSKU = "";

    protected PurchasableEffect(){
        mSKU = getSKU();
    }
    public boolean isPurchased() {
        return mIsPurchased;
    }

    public void setPurchased(boolean isPurchased) {
        mIsPurchased = isPurchased;
    }

    public abstract String getSKU();
}
