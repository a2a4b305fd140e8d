package ly.appt.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.ApptlyApplication;

public class GLSnapshotHelper {

	public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl) {
		// Allocates two w*h int arrays, so memory grows with the area read; w*h must not overflow
		// int.
		int b[] = new int[w * h];
		int bt[] = new int[w * h];
		IntBuffer ib = IntBuffer.wrap(b);
		ib.position(0);
		gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

		/*
		 * The storage order of the pixel data in the IntBuffer is: -x -(h-1) ->
		 * +x +(h-1) The pixels must be arranged for output to a file: -x +(h-1)
		 * -> +x -(h-1), hence, the two nested loops below which swap R and B
		 * and vertically flip the image.
		 */
		int pix, pb, pr, pix1;
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				pix = b[i * w + j];
				pb = (pix >> 16) & 0xff;
				// Moves red from the low byte into bits 16 to 23 while pb moves blue down, keeping
				// alpha and green in place.
				pr = (pix << 16) & 0x00ff0000;
				pix1 = (pix & 0xff00ff00) | pr | pb;
				// Row i is written to row h-1-i because GL reads rows bottom-up while Bitmap
				// stores them top-down.
				bt[(h - i - 1) * w + j] = pix1;
			}
		}

		return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
	}

	public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl, Bitmap leftBitmap, Bitmap rightBitmap,
			Bitmap watermark) {
		// Output is twice as wide: leftBitmap, then rightBitmap offset by w on the right. The GL
		// arguments and x, y are unused.
		Bitmap destBitmap = Bitmap.createBitmap(w * 2, h, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(destBitmap);
		canvas.drawBitmap(leftBitmap, new Matrix(), null);
		Matrix rightMatrix = new Matrix();
		rightMatrix.preTranslate(w, 0);
		canvas.drawBitmap(rightBitmap, rightMatrix, null);
		if (watermark != null) {
			Matrix watermarkMatrix = new Matrix();
			watermarkMatrix.postTranslate(40, 40);
			canvas.drawBitmap(watermark, watermarkMatrix, null);
		}

		return destBitmap;
	}

	public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl, Bitmap bitmap, Bitmap watermark) {
		Bitmap destBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(destBitmap);
		canvas.drawBitmap(bitmap, new Matrix(), null);
		if (watermark != null) {
			Matrix m = new Matrix();
			float density = ApptlyApplication.context().getResources().getDisplayMetrics().density;
			Display display = ((WindowManager) ApptlyApplication.context().getSystemService(
					Context.WINDOW_SERVICE)).getDefaultDisplay();
		    Point p = new Point();    
		    display.getSize(p);
		    // Horizontal placement uses the display width, not w, so it lines up with the right
		    // edge only when the bitmap is screen-wide; insets are 3 and 5 dp.
		    m.postTranslate((int) (p.x - watermark.getWidth()) - density * 3, h - watermark.getHeight() - density * 5);
			canvas.drawBitmap(watermark, m, null);
		}
		return destBitmap;
	}

}
