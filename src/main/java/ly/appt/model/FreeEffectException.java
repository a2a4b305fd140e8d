/*
 * Checked exception for paid-only Effect operations called on a free effect.
 */
package ly.appt.model;

public class FreeEffectException extends Exception {
	
	public FreeEffectException() {
		super("This function is not available for a free effect");
	}

}
