/*
 * Declares a single callback with no arguments and no result, for callers to implement.
 */
package ly.appt.IAB.util;

public interface IABCallback {
    void callback();
}
