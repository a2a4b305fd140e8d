/*
 * Hosts an OpenGL ES 1 surface whose renderer hands every frame and every touch to a Model.
 * initRenderer supplies the model and starts rendering, and onSizeChanged copies the view size
 * into the renderer. Frames draw only once a size has arrived. Touches go to the model's action
 * handler and then to its pan, rotation and scale handlers.
 */
package ly.appt;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ly.appt.blazar.Model;

public class GLView extends GLSurfaceView  {

    private static String TAG = "GLView";
    private Renderer mRenderer;
    private Context context;


    /**
     * Standard View constructor. In order to render something, you
     * must call {@link #initRenderer} to register a renderer.
     */
    public GLView(Context context) {
        super(context);

        this.context = context;
        setEGLContextClientVersion(1);
    }

    public GLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setEGLContextClientVersion(1);
    }

    public GLView(Context context, boolean translucent, int depth, int stencil) {
        super(context);
        this.context = context;
        setEGLContextClientVersion(1);
    }

    /**
     * A renderer is built only on the first call, so the model passed to any later call is not
     * used.
     */
    public void initRenderer(Model model) {
        if (mRenderer == null) {
            mRenderer = new Renderer(context, model);
        }
        setRenderer(mRenderer);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (isInEditMode()) {
            return;
        }
        // The size reaches the renderer only here, so frames draw only after a size change that
        // follows initRenderer.
        if (mRenderer != null){
            mRenderer.setScreenHeight(h);
            mRenderer.setScreenWidth(w);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Expects initRenderer to have run. The event goes to handleAction with the view size,
        // then to the pan, rotation and scale handlers in that order. Returning true keeps the
        // rest of the gesture coming here.
        mRenderer.model.handleAction(context, event, this.getWidth(), this.getHeight());

        mRenderer.model.handlePanGesture(event);
        mRenderer.model.handleRotationGesture(event);
        mRenderer.model.handleScaleGesture(event);
        return true;
    }

    private static class Renderer implements GLSurfaceView.Renderer {
        private Context context;
        private Model model = null;
        public int screenHeight = 0;
        public int screenWidth = 0;

        public Renderer(Context context, Model model) {
            this.model = model;
            this.context = context;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Skips drawing while both sizes are still zero, which lasts until onSizeChanged
            // passes a size.
            if (this.screenWidth > 0 || this.screenHeight > 0)
               model.render(context, gl,this.screenWidth, this.screenHeight);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }

        public void setScreenWidth(int width) {
            this.screenWidth = width;
        }

        public void setScreenHeight(int height) {
            this.screenHeight = height;
        }

    }
}
