/*
 * Turns encoded image bytes into 512x512 bitmaps. decodeBitmapForOptions reads only the
 * dimensions, and getSourceBitmap uses them to pick a sample size and decode a smaller bitmap that
 * scaleAndCropBytes centre-crops into a square. scaleCropAndRotateBytes decodes at full size,
 * trims part of the longer side, then scales, rotates and centres the result on a 512 canvas.
 * readBytesFromInputStream drains a stream into a byte array.
 */
package ly.appt.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteImageToSquareBitmapConverter {

	private static final String TAG = ByteImageToSquareBitmapConverter.class.getSimpleName();

	private static BitmapFactory.Options decodeBitmapForOptions(byte[] inputBitmapData) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Fills outWidth and outHeight without allocating pixels; the preferred config is carried
		// into the real decode.
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeByteArray(inputBitmapData, 0, inputBitmapData.length, options);
		return options;
	}

	private static Bitmap getSourceBitmap(BitmapFactory.Options options, int ratio, byte[] inputBitmapData) {
		options.inSampleSize = 1;
		if (options.outHeight > ratio) {

			// Integer division runs before rounding, so rounding has no effect: height 3000 gives
			// 3000/512 = 5, halved below to 2, decoding at about 1500 high; height 1100 gives 2,
			// halved to 1.
			options.inSampleSize = Math.round(options.outHeight / ratio);
		}

		if (options.inSampleSize >= 2) {
			options.inSampleSize = options.inSampleSize / 2;
		}

		options.inJustDecodeBounds = false;
		// May return null for data that cannot be decoded.
		return BitmapFactory.decodeByteArray(inputBitmapData, 0, inputBitmapData.length, options);
	}

	public static Bitmap scaleAndCropBytes(byte[] inputBitmapData) {
		// extractThumbnail scales and centre-crops to 512x512 and recycles the intermediate
		// bitmap.
		return ThumbnailUtils.extractThumbnail(
				getSourceBitmap(decodeBitmapForOptions(inputBitmapData), 512, inputBitmapData),
				512, 512, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	public static Bitmap scaleCropAndRotateBytes(float rotationAngle, byte[] inputBitmapData) {
		decodeBitmapForOptions(inputBitmapData);
		Bitmap source = BitmapFactory.decodeByteArray(inputBitmapData, 0, inputBitmapData.length);
		Bitmap target = null;
		// Undecodable data leaves target null, and null is returned.
		if (source == null) {

		} else {
			// 1. crop bitmap(for Example, width:height is 16:9)
			int x = 0;
			int y = 0;
			int width = source.getWidth();
			int height = source.getHeight();
			if (source.getWidth() > source.getHeight()) {
				// Trims only a quarter of the excess from each side, so the crop is not square:
				// 1600x900 gives x = 175 and width 1250.
				x = (source.getWidth() - source.getHeight()) / 4;
				width = source.getWidth() - x * 2;
				height = source.getHeight();
				y = 0;
			} else {
				y = (source.getHeight() - source.getWidth()) / 4;
				width = source.getWidth();
				height = source.getHeight() - y * 2;
				x = 0;
			}

			// 2. rotate
			target = Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(target);
			Matrix matrix = new Matrix();
			// Scaling is set from the crop before rotating: 1250x900 becomes about 512x369 and is
			// centred with unfilled bands; at 45 degrees the rotated box exceeds 512 and the
			// canvas clips its corners.
			float prescale = 512 / (float) Math.max(width, height);
			matrix.preScale(prescale, prescale);
			matrix.preRotate(rotationAngle);
			Bitmap newSource = Bitmap.createBitmap(source, x, y, width, height, matrix, true);

			// 3. draw Bitmap to canvas, centred in the square both ways
			canvas.drawBitmap(newSource, (512 - newSource.getWidth()) / 2, (512 - newSource.getHeight()) / 2, null);
		}

		return target;
	}

	public static byte[] readBytesFromInputStream(InputStream in) {
		byte[] dataBytes = new byte[0];
		DataInputStream dataIn = null;
		try {
			dataIn = new DataInputStream(in);
			try {
				byte[] buf = new byte[1024];
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int count;
				// Reads in 1 KB chunks until end of stream.
				while ((count = dataIn.read(buf)) != -1) {
					out.write(buf, 0, count);
				}
				dataBytes = out.toByteArray();
			} catch (Exception e) {
				Log.w(TAG, e);
				// Any Exception gives null; other Throwables are printed and the empty array is
				// returned; the stream is closed in all cases.
				return null;
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				if (dataIn != null) {
					try {
						dataIn.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (Exception e) {
			Log.w(TAG, e);
			return null;
		}

		return dataBytes;
	}

	public static void saveInputStream(byte[] data) {
		getSourceBitmap(decodeBitmapForOptions(data), 512, data);
	}

}
