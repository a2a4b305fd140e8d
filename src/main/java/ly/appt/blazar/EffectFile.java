/*
 * Persists an Effect together with the isMale flag using Java serialization: writeFile stores the
 * Effect object followed by the boolean, and read restores them in that same order. When the file
 * is missing or cannot be deserialized, read builds a default from AppEffectFactory's effect list
 * and writes it back to the same path, so later reads find a file. Write failures are only logged.
 */
package ly.appt.blazar;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import ly.appt.model.AppEffectFactory;
import ly.appt.model.Effect;

public class EffectFile {

	private static final String TAG = "EffectFile";
	/**
	 * Preferred default effect position; createDefaultEffectFile falls back to the last effect
	 * when the list is shorter.
	 */
	private static final int defaultEffectIndex = 2;
	public Effect effect;
	protected boolean isMale;

	public EffectFile(Effect e, boolean male) {
		this.effect = e;
		this.isMale = male;
	}
	
	public Effect getEffect() { return effect; }
	public boolean isMale() { return isMale; }
	

	public void writeFile(String filePath) {
		File output = new File(filePath);
		if (output.exists())
			output.delete();

		ObjectOutputStream oos = null;
		try {

			oos = new ObjectOutputStream(new FileOutputStream(output));
			oos.writeObject(effect);
			// The boolean follows the object in the stream, so read must call readObject before
			// readBoolean.
			oos.writeBoolean(isMale);
			oos.flush();
		} catch (Exception e) {
			Log.e(TAG, "Could not record effect", e);
		} finally {
			if (oos != null)
				try {
					oos.close();
				} catch (Exception ex) {
					Log.e(TAG, "Could not close ObjectInputStream", ex);
				}
		}
	}

	private static EffectFile createDefaultEffectFile(String filePath) {
		Effect[] effects = AppEffectFactory.getEffects();

		int effectToUse = defaultEffectIndex;
		// For example, with 2 effects index 2 is out of range, so effects[1] is used; an empty
		// list gives index -1 and throws.
		if (effects.length <= defaultEffectIndex)
			effectToUse = effects.length - 1;
		
		EffectFile newEffect = new EffectFile(effects[effectToUse], true);
		newEffect.writeFile(filePath);
		return newEffect;
	}

	public static EffectFile read(String effectFilePath) {
		File effect = new File(effectFilePath);
		
		EffectFile effectFile;
		if (!effect.exists()) {
			Log.i(TAG, "Could not find an effect file. Setting defaults from Wolfify V1");
			effectFile = createDefaultEffectFile(effectFilePath);
			return effectFile; 
		}

		ObjectInputStream ois = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(effect);
			ois = new ObjectInputStream(in);
			effectFile = new EffectFile(
					(Effect) ois.readObject(), ois.readBoolean());

		} catch (Exception e) {
			Log.e(TAG, "Could not read effect file", e);
			// The default overwrites the unreadable file, so the next read succeeds.
			effectFile = createDefaultEffectFile(effectFilePath);
			return effectFile;
		} finally {
			try {
				// Closing ois also closes the wrapped FileInputStream; in is closed directly only
				// when the ObjectInputStream constructor failed.
				if (ois != null)
					ois.close();
				else if (in != null)
					in.close();
			} catch (Exception e) {
				Log.e(TAG, "Could not close ObjectInputStream", e);
			}
		}
		return effectFile;
	}
}
