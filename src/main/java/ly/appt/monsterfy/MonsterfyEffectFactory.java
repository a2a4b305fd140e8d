/*
 * Instantiates one Effect per class name in the effects string-array resource through each class's
 * public no-argument constructor, building a new array on every call. Classes that fail to load,
 * construct or cast are logged and skipped, so the result may be empty.
 */
package ly.appt.monsterfy;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ly.appt.ApptlyApplication;
import ly.appt.model.Effect;

import prank.world.linkaadharwithpan.R;

public class MonsterfyEffectFactory {

	private static Effect[] effects = null;
	
	public static Effect[] getEffects() {
		
		String[] implementations = ApptlyApplication.context().getResources().getStringArray(R.array.effects);
		List<Effect> eList = new ArrayList<Effect>(10);
		Effect e;
		for (String impl : implementations) {
			try {
				e = (Effect) Class.forName(impl).getConstructor().newInstance();
				eList.add(e);
			} catch(Exception ex) {
				Log.w("MonsterEffectFactory", "Implementation for Effect " + impl + " not found or is not correct", ex);
			}
		}
		
		Effect[] effects = new Effect[eList.size()];
		eList.toArray(effects);
		return effects;
	}

}
