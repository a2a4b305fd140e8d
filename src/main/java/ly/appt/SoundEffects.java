package ly.appt;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

import prank.world.linkaadharwithpan.R;

/**
 * Static pool of MediaPlayer slots indexed by player number. The array is shared by every instance
 * and context.
 */
public class SoundEffects {
	public static final int NUM_PLAYER = 200;
	static MediaPlayer[] mediaPlayer = new MediaPlayer[NUM_PLAYER];

	// Override these functions to play sounds.
	public void playLaunchSound() {
	}

	public void stopLaunchSound() {
	}

	/**
	 * playerNum must be within 0 to NUM_PLAYER - 1. Any earlier player in the slot is released
	 * first, so a slot plays one sound at a time. A failed prepare leaves the failed player, reset
	 * to idle, in its slot.
	 */
	public static void playSound(Context context, int sound, int playerNum,
			boolean loop) {
		Uri uri = Uri.parse("android.resource://" + context.getPackageName()
				+ "/" + sound);

		if (mediaPlayer[playerNum] != null) {
			mediaPlayer[playerNum].release();
			mediaPlayer[playerNum] = null;
		}

		// Looping must be set before start. prepare() is synchronous and blocks the caller.
		mediaPlayer[playerNum] = new MediaPlayer();
		if (mediaPlayer[playerNum] != null) {
		    mediaPlayer[playerNum].setLooping(loop);
			try {
				mediaPlayer[playerNum].setDataSource(context, uri);
				mediaPlayer[playerNum].prepare();
				mediaPlayer[playerNum].start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				mediaPlayer[playerNum].reset();
			} catch (SecurityException e) {
				e.printStackTrace();
				mediaPlayer[playerNum].reset();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				mediaPlayer[playerNum].reset();
			} catch (IOException e) {
				e.printStackTrace();
				mediaPlayer[playerNum].reset();
			}
		}
	}

	public static void stopSound() {
		for (int i = 0; i < NUM_PLAYER; i++) {
			stopSound(i);
		}

	}

	public static void stopSound(int playerNum) {
		if (mediaPlayer[playerNum] != null) {
			try {
				// stop() on a player in the wrong state throws. That error is swallowed, and the
				// player stays allocated until the slot is reused.
				mediaPlayer[playerNum].stop();
			} catch (Exception e) {
			}
		}
	}
	
	private static Class<?> getModelImplementation(Context context) throws Exception {
	    return Class.forName(context.getResources().getString(R.string.soundeffect_implementation));
	}
	
	/**
	 * Builds the subclass named by the soundeffect_implementation string resource. It needs a
	 * public (Context) constructor.
	 */
	public static SoundEffects create(Context context) throws Exception {
	    return (SoundEffects)getModelImplementation(context).getConstructor(Context.class).newInstance(context);
	}
	
}
