/*
 * Receives the outcome of a purchase flow started through IABSupport.
 */
package ly.appt.IAB;

public interface IABSupportCallback {
    public void success();
    public void error();
    public void restore();
}
