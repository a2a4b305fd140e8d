// Stand-in for the Play billing helper's purchase record; only its SKU is read.
package ly.appt.IAB.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
