// Stand-in for the Play billing helper's product details; only the price is read.
package ly.appt.IAB.util;

public class SkuDetails {
    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
