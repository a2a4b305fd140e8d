package ly.appt.newphoto;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: photos whose quadrants differ in colour, so a turn shows, and a gallery that serves them. */
final class Photos {
    /**
     * Order matches the letters "RGBY" that read returns.
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    /** A w x h JPEG: red, green on top, blue, yellow below. Photos.read gives "RGBY" for it. */
    static byte[] jpeg(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(COLOURS[i]);
            // i % 2 picks the column, i / 2 the row; for 480 x 800, i = 3 fills (240, 400, 480,
            // 800) yellow.
            canvas.drawRect(i % 2 * w / 2, i / 2 * h / 2, (i % 2 + 1) * w / 2, (i / 2 + 1) * h / 2, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** The colours at the quadrants' centres (top left, top right, bottom left, bottom right) as letters of RGBY. */
    static String read(Bitmap bitmap) {
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Samples quadrant centres; for 512 x 512 these are (128,128), (384,128), (128,384),
            // (384,384).
            int pixel = bitmap.getPixel(bitmap.getWidth() / 4 + i % 2 * bitmap.getWidth() / 2,
                    bitmap.getHeight() / 4 + i / 2 * bitmap.getHeight() / 2);
            // Nearest of the four colours by summed channel difference, so JPEG noise does not
            // change the letter.
            int best = 0;
            for (int c = 1; c < 4; c++) {
                if (distance(pixel, COLOURS[c]) < distance(pixel, COLOURS[best])) {
                    best = c;
                }
            }
            letters.append("RGBY".charAt(best));
        }
        return letters.toString();
    }

    private static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    /** Writes the JPEG to a file and gives its file Uri, which has no MediaStore ORIENTATION row. */
    static Uri file(byte[] jpeg) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Files.write(file.toPath(), jpeg);
        return Uri.fromFile(file);
    }

    /** Serves the JPEG at a gallery Uri whose MediaStore ORIENTATION column holds the given degrees. */
    static Uri serve(ContentResolver resolver, byte[] jpeg, final int orientation) {
        Uri uri = Uri.parse("content://gallery.photos/images/7");
        ShadowContentResolver shadow = shadowOf(resolver);
        shadow.registerInputStream(uri, new ByteArrayInputStream(jpeg));
        shadow.setCursor(uri, new BaseCursor() {
            @Override public int getCount() { return 1; }
            @Override public boolean moveToFirst() { return true; }
            // Every column reads as the orientation, so the ORIENTATION query gets it whatever its
            // index.
            @Override public int getInt(int column) { return orientation; }
            @Override public void close() { }
        });
        return uri;
    }
}
