package ly.appt;

import android.view.MotionEvent;

/**
 * Detects a two-finger rotation. While two or more pointers are down, every move reports the angle
 * of the line from pointer 0 to pointer 1 turned since the last move, with the midpoint as focus.
 */
public class RotateGestureDetector {

    public interface OnRotateListener {
        boolean onRotate(float degrees, float focusX, float focusY);
    }

    /** A listener that does nothing, to override only what is needed. */
    public static class SimpleOnRotateGestureDetector implements OnRotateListener {
        @Override
        public boolean onRotate(float degrees, float focusX, float focusY) {
            return false;
        }
    }

    private final OnRotateListener mListener;
    private boolean mRotating = false;
    private float mLastAngle;

    public RotateGestureDetector(OnRotateListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A single pointer gives no line to measure. mRotating is left as it is.
                if (event.getPointerCount() < 2) {
                    break;
                }
                // atan2 gives -180..180 degrees. Screen y grows downward, so a rising angle means
                // a clockwise turn on screen.
                float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
                        event.getX(1) - event.getX(0)));
                // The first move after a pointer change only records the angle. This keeps a new
                // pair of fingers from reporting the jump between the old line and the new one.
                if (mRotating) {
                    float degrees = angle - mLastAngle;
                    // Wraps the step into -180..180: going from 170 to -170 is a turn of 20, not
                    // -340.
                    if (degrees > 180) {
                        degrees -= 360;
                    } else if (degrees < -180) {
                        degrees += 360;
                    }
                    // Only pointers 0 and 1 count; a third finger does not move the focus.
                    mListener.onRotate(degrees, (event.getX(0) + event.getX(1)) / 2,
                            (event.getY(0) + event.getY(1)) / 2);
                }
                mLastAngle = angle;
                mRotating = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The pointers change: the next move starts a new measure.
                mRotating = false;
                break;
        }
        // Every event is consumed, whatever the listener returns.
        return true;
    }
}
