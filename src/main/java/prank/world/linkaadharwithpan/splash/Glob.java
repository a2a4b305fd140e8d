/*
 * Public static bitmaps and a string, readable and writable from anywhere.
 */
package prank.world.linkaadharwithpan.splash;

import android.graphics.Bitmap;

public class Glob {
	public static Bitmap original;
	 public static Bitmap txtBitmap;
	 public static String pass_st1; 
}
