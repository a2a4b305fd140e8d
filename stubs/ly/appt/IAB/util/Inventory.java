// Stand-in for the Play billing helper's inventory: nothing is bought here, so it holds no
// purchase and no SKU details.
package ly.appt.IAB.util;

public class Inventory {

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    public Purchase getPurchase(String sku) {
        return null;
    }
}
