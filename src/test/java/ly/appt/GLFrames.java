package ly.appt;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.function.IntBinaryOperator;

import javax.microedition.khronos.opengles.GL10;

/**
 * Test helper that plays the GL thread's part, which Robolectric never runs: it draws one frame
 * of a GLView through its renderer on a GL10 stand-in whose glReadPixels fills the buffer with
 * the pixels a test chose: pixel(x, y) at the surface's coordinates in GL's order (rows bottom-up,
 * each int as GL_RGBA bytes read little-endian).
 */
public class GLFrames {

    public static GL10 gl(final IntBinaryOperator pixel) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    // Only glReadPixels acts. Every other call returns null, which a GL call with
                    // a primitive result cannot accept.
                    if (method.getName().equals("glReadPixels")) {
                        // Arguments follow glReadPixels(x, y, width, height, format, type,
                        // pixels).
                        int width = (Integer) args[2];
                        int height = (Integer) args[3];
                        IntBuffer ints = (IntBuffer) args[6];
                        // For example, x 2, y 3, width 2 and height 1 put pixel(2, 3) and then
                        // pixel(3, 3) into the buffer.
                        for (int y = 0; y < height; y++) {
                            for (int x = 0; x < width; x++) {
                                ints.put(pixel.applyAsInt((Integer) args[0] + x, (Integer) args[1] + y));
                            }
                        }
                        // put moved the position to the end. Rewinding lets the renderer read from
                        // the first pixel.
                        ints.rewind();
                    }
                    return null;
                });
    }

    /** Calls the view's renderer onDrawFrame once with the given GL stand-in. */
    public static void draw(GLView view, GL10 gl) throws Exception {
        // mRenderer is private to GLView, so it is read by reflection; renaming the field breaks
        // this helper only at run time.
        Field field = GLView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        ((GLSurfaceView.Renderer) field.get(view)).onDrawFrame(gl);
    }
}
