/*
 * Persists a chosen Effect together with an int monster selection to a file using Java object
 * serialization. writeFile stores the effect object and then the int, and read expects that same
 * order. When the file is missing or unreadable, read writes and returns a default built from the
 * factory's first effect and MonsterfyModel.GHOST.
 */
package ly.appt.monsterfy;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import ly.appt.blazar.EffectFile;
import ly.appt.model.Effect;

class MonsterfyEffectFile extends EffectFile {

	protected int monster_effect;
	
	MonsterfyEffectFile(Effect effect, int monster_effect) {
		super(effect, true);
		this.monster_effect = monster_effect;
	}
	
	@Override
	public void writeFile(String path) {
		
		File file = new File(path);
		
		// Any previous file is removed first; if writing then fails, the error is only logged and
		// the file may be absent or partial.
		if (file.exists()) {
			file.delete();
		}
		
		ObjectOutputStream objectOut = null;
    	try {
    		objectOut = new ObjectOutputStream(new FileOutputStream(file));
    		objectOut.writeObject(effect);
    		objectOut.writeInt(monster_effect);
    		objectOut.flush();
		} catch (Exception e) {
    		Log.e("MonsterfyEffectFile", "Could not record effect", e);
    	} finally {
    		if (objectOut != null) {
    			try {
    				objectOut.close();
    			} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
	}
	
	private static MonsterfyEffectFile createDefaultEffectFile(String path) {
		// Throws ArrayIndexOutOfBoundsException if the factory yields no effects.
		MonsterfyEffectFile monsterfySettings = new MonsterfyEffectFile(MonsterfyEffectFactory.getEffects()[0], MonsterfyModel.GHOST);
		monsterfySettings.writeFile(path);
		return monsterfySettings;
	}


	public static MonsterfyEffectFile read(String path) {
		MonsterfyEffectFile effectFile = null;
		
		File file = new File(path);
    	if (file.exists()) {
    		ObjectInputStream objectIn = null;
    		FileInputStream in = null;
    		try {
    			in = new FileInputStream(file);
    			objectIn = new ObjectInputStream(in);
    			// A wrong type, truncated data or an effect class that cannot be loaded lands in
    			// the catch, which overwrites the file with defaults.
    			effectFile = new MonsterfyEffectFile((Effect) objectIn.readObject(), objectIn.readInt());
    		} catch (Exception e){
    			Log.e("MonsterfyEffectFile", "Could not read effect file", e);
    			effectFile = createDefaultEffectFile(path);
    		} finally {
    			 // Closing the ObjectInputStream also closes the wrapped FileInputStream; the raw
    			 // stream is closed directly only when the ObjectInputStream was never created.
    			 if (objectIn != null) {
    				 try {
    					 objectIn.close();
    				 } catch (Exception e) {
    					 Log.e("MonsterfyEffectFile", "Could not close ObjectInputStream", e);
    				 }
    			 } else if (in != null) {
    				 try {
    					 in.close();
    				 } catch (Exception e) {
    					 Log.e("MonsterfyEffectFile", "Could not close FileInputStream", e);
    				 }
    			 }
    		}
    		
    	} else {
    		Log.i("MonsterfyEffectFile", "Could not find an effect file. Setting defaults.");
    		effectFile = createDefaultEffectFile(path);
    	}
    	
    	return effectFile;
	}
}
