/*
 * Builds Model instances by reflection, taking the class name from the string resource
 * blazar_model_implementation, so the concrete class can change through that resource alone. Both
 * factory methods resolve that class first, then call a public constructor whose parameter types
 * must match exactly.
 */
package ly.appt.blazar;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.reflect.Constructor;

import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;

import prank.world.linkaadharwithpan.R;

public class AppModelFactory {


	// looks up the model class named in blazar_model_implementation
	private static Class<?> getModelImplementation(Context c) throws Exception {
		return Class.forName(c.getResources().getString(R.string.blazar_model_implementation));
	}

	public static Model load(Context c, String modelPath) throws Exception {


		Class<?> clazz = getModelImplementation(c);
		// getConstructor needs a public (Context, String) constructor, or NoSuchMethodException
		// reaches the caller; the cast throws ClassCastException if the class is not a Model.
		Constructor<?> constructor = clazz.getConstructor(Context.class, String.class);
		return (Model) constructor.newInstance(c, modelPath);
	}

	public static Model create(
			Context c,
			String path,
			Bitmap selfieBmp,
			FaceVectors vectors,
			Effect effect,
			boolean isMale
	) throws Exception {

		Class<?> clazz = getModelImplementation(c);
		// boolean.class matches only a primitive boolean parameter, not Boolean; newInstance
		// unboxes the autoboxed isMale to fill it.
		Constructor<?> constructor = clazz.getConstructor(Context.class, String.class, Bitmap.class, FaceVectors.class, Effect.class, boolean.class);
		return (Model) constructor.newInstance(c, path, selfieBmp, vectors, effect, isMale);
	}
}
