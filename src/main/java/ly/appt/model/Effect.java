/*
 * Describes a selectable effect with an image and title; price, SKU and purchase state declare
 * FreeEffectException for free effects.
 */
package ly.appt.model;

import java.io.Serializable;

public interface Effect extends Serializable {
	
	int getImageResource();
	String getTitle();
	boolean isFree();
	double getPrice() throws FreeEffectException;
	String getSKU() throws FreeEffectException;
	boolean isPurchased() throws FreeEffectException;
	void setPurchased(boolean purchased) throws FreeEffectException;
	int getEffectMode(boolean isPro);
}
