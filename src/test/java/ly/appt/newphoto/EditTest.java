/*
 * Robolectric tests of the effects screen's edit tool. Each test opens a new face through
 * EffectsScreen, taps the edit tile and checks that the share button and the edit controls swap
 * visibility as edit mode starts and ends. A drag over the GL view counts as an edit. Applying a
 * drag starts a face load and leaves edit mode only after the next frame is drawn. Applying with
 * no move, or pressing back, cancels in place. Frames are drawn by hand through a fake GL10 in
 * place of a GL thread.
 */
package ly.appt.newphoto;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.EngineCalls;
import ly.appt.GLFrames;
import ly.appt.Idle;

import prank.world.linkaadharwithpan.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EngineCalls.class)
@RunWith(RobolectricTestRunner.class)
public class EditTest {
    /**
     * Index of the edit tile in the effect strip, counted in R.array.effects order, as
     * EffectsScreen.tap takes it.
     */
    static final int EDIT = 22;

    /**
     * Every frame these tests draw goes through this GL, built from a pixel function that returns
     * 0 for any point; only the screen state after a frame is checked.
     */
    final GL10 gl = GLFrames.gl((x, y) -> 0);
    NewPhotoActivity activity;
    View share, controls;

    @Before
    public void openEffects() throws Exception {
        // load keeps drawing frames until the load progress bar hides and the model stops
        // processing, so the edit tile and the GL view take input when each test starts.
        activity = EffectsScreen.openNewFace();
        EffectsScreen.load(activity, gl);
        share = activity.findViewById(R.id.shareButton);
        controls = activity.findViewById(R.id.edit_control_view);
    }

    /** A finger drags a point across the face. */
    static void drag(NewPhotoActivity activity) {
        // One stroke: down at (100, 100), a move 20 ms later to (130, 110), then up at the same
        // point at 40 ms.
        View glView = activity.findViewById(R.id.glTestView);
        long t = SystemClock.uptimeMillis();
        glView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        glView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 130, 110, 0));
        glView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 130, 110, 0));
    }

    /**
     * In edit mode the share button is invisible and the controls visible; outside it the two
     * swap, so one call checks both views.
     */
    void assertEditing(boolean editing) {
        assertEquals(editing ? View.INVISIBLE : View.VISIBLE, share.getVisibility());
        assertEquals(editing ? View.VISIBLE : View.INVISIBLE, controls.getVisibility());
    }

    @Test
    public void appliedEditLeavesEditModeAfterTheNextFrame() throws Exception {
        EffectsScreen.tap(activity, EDIT);
        assertEditing(true);
        drag(activity);
        assertTrue(activity.mEffectsFragment.getModel().didEditEnough());

        activity.findViewById(R.id.edit_apply_button).performClick();
        // Apply starts a face load, yet the controls stay up until a frame is drawn, so edit mode
        // is asserted again before that frame and its end only after it.
        assertTrue(Idle.until(() -> activity.mEffectsFragment.getModel().isLoadingFace, 5));
        assertEditing(true);
        EffectsScreen.frames(activity, 1, gl);
        assertTrue(Idle.until(() -> controls.getVisibility() != View.VISIBLE, 5));
        assertEditing(false);
    }

    @Test
    public void applyWithoutAMoveAndBackBothCancelAndStay() throws Exception {
        EffectsScreen.tap(activity, EDIT);
        // Applying right after entering, with no drag, leaves edit mode at once.
        activity.findViewById(R.id.edit_apply_button).performClick();
        assertEditing(false);

        EffectsScreen.tap(activity, EDIT);
        drag(activity);
        // Back after a real drag cancels the edit rather than finishing the activity, and no face
        // load is started.
        activity.onBackPressed();
        Idle.idle(2000);
        assertEditing(false);
        assertFalse(activity.isFinishing());
        assertFalse(activity.mEffectsFragment.getModel().isLoadingFace);
    }
}
