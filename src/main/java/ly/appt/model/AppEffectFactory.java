/*
 * Builds one Effect per class name listed in the effects string-array resource, creating each
 * through its public no-argument constructor by reflection. A name that fails to load, construct
 * or cast is logged and skipped, so the array can be shorter than the list, or empty.
 */
package ly.appt.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ly.appt.ApptlyApplication;

import prank.world.linkaadharwithpan.R;

public class AppEffectFactory {

	private static Effect[] effects = null;
	
	
	public static Effect[] getEffects() {
		
		if (effects != null) return effects;
		
		String[] implementations = ApptlyApplication.context().getResources().getStringArray(R.array.effects);
		List<Effect> eList = new ArrayList<Effect>(10);
		Effect e;
		for (String impl : implementations) {
			try {
				e = (Effect) Class.forName(impl).getConstructor().newInstance();
				eList.add(e);
			} catch(Exception ex) {
				Log.w("AppEffectFactory", "Implementation for Effect " + impl + " not found or is not correct", ex);
			}
		}
		
		 Effect[] result = new Effect[eList.size()];
		 eList.toArray(result);
		 return result;
	}
	
}
