/*
 * Lets the user drag markers for two eyes, a mouth and two optional ears over a preview photo, and
 * reports where they are as points. Setting a bitmap can run the platform face detector. The
 * detected eye midpoint and eye distance give starting positions in bitmap pixels, which are
 * scaled to the view and applied after layout. Dragging runs through a ViewDragHelper whose
 * callback enlarges the held marker, keeps eyes, ears and mouth in face order, tilts the mouth to
 * the eye line and moves the loupe with the marker. The child views are looked up in
 * onFinishInflate, so the layout must supply all seven ids.
 */
package ly.appt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;

import ly.appt.model.FaceVectors;
import ly.appt.newphoto.EyesAndMouthFragment;
import ly.appt.newphoto.LoupeView;

import prank.world.linkaadharwithpan.R;

public class EyesAndMouthView extends FrameLayout {
    private static final String TAG = EyesAndMouthView.class.getSimpleName();
    /**
     * Added to both scale axes when a marker is picked up and taken off on release, so a marker at
     * 1.0 shows at 1.275 while held and goes back to 1.0.
     */
    private static final float SCALE = 0.275f;

    private ViewDragHelper mViewDragHelper;
    private ViewDragHelper.Callback mViewDragHelperCallback = new DragHelperCallback();

    private ImageView mPreviewImage;
    private ImageView mLeftEyeView;
    private ImageView mRightEyeView;
    private ImageView mMouthView;
    private ImageView mLeftEar;
    private ImageView mRightEar;
    /**
     * Starts false in each constructor. While it is false, ear points read as null and dragging an
     * ear does not move the loupe.
     */
    private boolean mEarsEnabled;

    private LoupeView mLoupeView;

    public EyesAndMouthView(Context context) {
        super(context);
        mEarsEnabled = false;
        // The drag helper is created only outside layout-editor previews.
        if (!isInEditMode()) {
            init();
        }
    }

    public EyesAndMouthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEarsEnabled = false;
        if (!isInEditMode()) {
            init();
        }
    }

    public EyesAndMouthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mEarsEnabled = false;
        if (!isInEditMode()) {
            init();
        }
    }

    private void init() {
        // A sensitivity of 1f leaves the helper's touch slop unscaled. The callback is the inner
        // DragHelperCallback created with its field.
        mViewDragHelper = ViewDragHelper.create(this, 1f, mViewDragHelperCallback);
    }

    public void setEarsEnabled(boolean enabled) {
        // Acts only on a change, so passing the current value leaves visibility untouched. Because
        // mEarsEnabled starts false, a first call with false keeps whatever visibility the layout
        // gave the ears. The method needs onFinishInflate to have found both ear views.
        if (enabled != mEarsEnabled) {
            mEarsEnabled = enabled;
            mLeftEar.setVisibility(enabled ? VISIBLE : GONE);
            mRightEar.setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    public Point getLeftEarPoint() {
        // Null while ears are off; otherwise the point on the ear's inner edge, the one facing the
        // face.
        return mEarsEnabled ? getViewAsPointHorizontal(mLeftEar, false) : null;
    }

    public Point getRightEarPoint() {
        return mEarsEnabled ? getViewAsPointHorizontal(mRightEar, true) : null;
    }

    public Point getRightEyePoint() {
        // Centre of the marker in this layout's coordinates, using the position read through
        // ViewHelper.
        return getViewAsPointCentered(mRightEyeView);
    }

    public Point getLeftEyePoint() {
        return getViewAsPointCentered(mLeftEyeView);
    }

    public Point getMouthPoint() {
        return getViewAsPointCentered(mMouthView);
    }

    /**
     * rightSide picks which edge is reported. For the right ear it is the left edge plus its left
     * padding; for the left ear it is the right edge minus its right padding. Both give the image
     * edge that faces the face, with y at the vertical centre. Example: a left ear at x 50, width
     * 40 and right padding 5 gives x 85.
     */
    private Point getViewAsPointHorizontal(View view, boolean rightSide) {
        if (view == null) {
            return null;
        }
        Point point = new Point();
        point.x = (int) ViewHelper.getX(view);
        point.x += rightSide ? view.getPaddingLeft() : view.getWidth() - view.getPaddingRight();
        point.y = (int) (ViewHelper.getY(view) + view.getHeight() / 2);
        return point;
    }

    private Point getViewAsPointCentered(View view) {
        if (view == null) {
            return null;
        }
        Point point = new Point();
        // Halves use integer division, so a width of 41 adds 20.
        point.x = (int) (ViewHelper.getX(view) + view.getWidth() / 2);
        point.y = (int) (ViewHelper.getY(view) + view.getHeight() / 2);
        return point;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once after inflation. Every later method reads these fields and expects them to
        // have been found.
        mPreviewImage = (ImageView) findViewById(R.id.preview_image);
        mLeftEyeView = (ImageView) findViewById(R.id.eye_left);
        mLeftEar = (ImageView) findViewById(R.id.ear_left);
        mRightEyeView = (ImageView) findViewById(R.id.eye_right);
        mRightEar = (ImageView) findViewById(R.id.ear_right);
        mMouthView = (ImageView) findViewById(R.id.mouth);
        mLoupeView = (LoupeView) findViewById(R.id.loupe_view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event goes to the helper, and true is returned so this view keeps receiving the
        // rest of a gesture once it has it.
        mViewDragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        // An up or cancel ends any capture in progress and lets the event pass on. Every other
        // event is intercepted only when the helper decides a drag should start.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mViewDragHelper.cancel();
            return false;
        }
        return mViewDragHelper.shouldInterceptTouchEvent(ev);
    }

    public void setPreviewImageBitmap(Bitmap bitmap) {
        setPreviewImageBitmap(bitmap, true);
    }

    /**
     * Shows the bitmap and gives it, with the image view, to the loupe. When updatePosition is
     * true it runs face detection on the calling thread and moves the markers to the result. If no
     * face is found, the markers stay where they are.
     */
    public void setPreviewImageBitmap(final Bitmap bitmap, boolean updatePosition) {
        mPreviewImage.setImageBitmap(bitmap);
        mLoupeView.setPreviewImage(bitmap, mPreviewImage);

        if (updatePosition) {
            final FaceVectors facePoint = FaceRecognition.getFirstFacePoint(bitmap);
            if (facePoint != null) {
                setViewPosition(mLeftEyeView, facePoint.leftEye, bitmap);
                setViewPosition(mRightEyeView, facePoint.rightEye, bitmap);
                setViewPosition(mMouthView, facePoint.mouth, bitmap);
                setViewPosition(mLeftEar, facePoint.leftEar, bitmap);
                setViewPosition(mRightEar, facePoint.rightEar, bitmap);

                // Each ear gets a second queued pass. The first positioning runnable, queued
                // earlier on the same view, runs with the detected y. This one then adds 10 bitmap
                // pixels and queues a third placement, so the ears end slightly below eye height.
                // The shared Point in facePoint is changed in place.
                if (mEarsEnabled) {
                    mLeftEar.post(new Runnable() {
                        @Override
                        public void run() {
                            facePoint.leftEar.y += 10;
                            setViewPosition(mLeftEar, facePoint.leftEar, bitmap);
                        }
                    });
                    mRightEar.post(new Runnable() {
                        @Override
                        public void run() {
                            facePoint.rightEar.y += 10;
                            setViewPosition(mRightEar, facePoint.rightEar, bitmap);
                        }
                    });
                }
            }
        }
    }

    private void setViewPosition(final View view, final Point point, final Bitmap bitmap) {
        // Posting waits until the marker has been laid out, so getWidth and getHeight are known
        // for centring.
        view.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                // With no gravity, the margins act as offsets from this layout's top-left corner.
                layoutParams.gravity = Gravity.NO_GRAVITY;

                // Bitmap pixels map to view pixels through the ratio of
                // EyesAndMouthFragment.blazarViewHeight to the bitmap height, and the same ratio
                // is used for x. Example: a bitmap 1000 pixels high shown 500 high gives 0.5, so a
                // point at x 400 with a 60-wide marker gives a left margin of 200 - 30 = 170.
                float scale = EyesAndMouthFragment.blazarViewHeight / (float) bitmap.getHeight();
                layoutParams.leftMargin = (int) (point.x * scale);
                layoutParams.leftMargin -= view.getWidth() / 2;
                layoutParams.topMargin = (int) (point.y * scale);
                layoutParams.topMargin -= view.getHeight() / 2;
                view.setLayoutParams(layoutParams);
            }
        });
    }

    class DragHelperCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the five face markers can be picked up; the preview image and the loupe are
            // never dragged.
            switch (child.getId()) {
                case R.id.eye_left:
                case R.id.eye_right:
                case R.id.mouth:
                case R.id.ear_left:
                case R.id.ear_right:
                    return true;
            }
            return false;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
            // Enlarges the held marker and points the loupe at it with the matching reticule. Ears
            // get the loupe only while ears are enabled.
            setScale(capturedChild, SCALE);
            switch (capturedChild.getId()) {
                case R.id.eye_left:
                    mLoupeView.attachTo(capturedChild, R.drawable.ic_eye_reticule);
                    break;
                case R.id.eye_right:
                    mLoupeView.attachTo(capturedChild, R.drawable.ic_eye_reticule);
                    break;
                case R.id.mouth:
                    mLoupeView.attachTo(capturedChild, R.drawable.ic_mouth_reticule);
                    break;
                case R.id.ear_left:
                    if (mEarsEnabled) {
                        mLoupeView.attachTo(capturedChild, R.drawable.ic_left_ear);
                    }
                    break;
                case R.id.ear_right:
                    if (mEarsEnabled) {
                        mLoupeView.attachTo(capturedChild, R.drawable.ic_right_ear);
                    }
                    break;
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // Undoes the enlargement from capture by the same amount and detaches the loupe.
            setScale(releasedChild, -SCALE);
            mLoupeView.release();
        }

        private void setScale(View view, float diff) {
            // Adds diff to the current scale rather than setting it, so capture and release must
            // pair up for the marker to return to its first size.
            ViewHelper.setScaleX(view, ViewHelper.getScaleX(view) + diff);
            ViewHelper.setScaleY(view, ViewHelper.getScaleY(view) + diff);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            switch (changedView.getId()) {
                case R.id.eye_left:
                case R.id.eye_right:
                    // Calculate angle based on eyes.
                    float newAngle = (float) Math.atan2(ViewHelper.getY(mRightEyeView)-ViewHelper.getY(mLeftEyeView),
                            ViewHelper.getX(mRightEyeView)-ViewHelper.getX(mLeftEyeView));
                    // atan2 of the eye offsets gives the slope of the eye line. After conversion
                    // it is clamped to -90..90 degrees and applied as the mouth's rotation.
                    // Example: a right eye 20 px right of and 20 px below the left eye gives 45
                    // degrees.
                    newAngle = (float) Math.toDegrees(newAngle);
                    if (newAngle < -90) {
                        newAngle = -90;
                    } else if (newAngle > 90) {
                        newAngle = 90;
                    }
                    ViewHelper.setRotation(mMouthView, newAngle);
                    break;
            }
            // Keeps the loupe on the marker while it moves. A moved ear while ears are off returns
            // without calling invalidate; every other case ends by calling invalidate to redraw.
            switch (changedView.getId()) {
                case R.id.eye_left:
                    mLoupeView.attachTo(changedView, R.drawable.ic_eye_reticule);
                    break;
                case R.id.eye_right:
                    mLoupeView.attachTo(changedView, R.drawable.ic_eye_reticule);
                    break;
                case R.id.mouth:
                    mLoupeView.attachTo(changedView, R.drawable.ic_mouth_reticule);
                    break;
                case R.id.ear_left:
                    if (mEarsEnabled) {
                        mLoupeView.attachTo(changedView, R.drawable.ic_left_ear);
                        break;
                    }
                    return;
                case R.id.ear_right:
                    if (mEarsEnabled) {
                        mLoupeView.attachTo(changedView, R.drawable.ic_right_ear);
                        break;
                    }
                    return;
                default:
                    break;
            }
            invalidate();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Horizontal limits keep the face in order. The left eye stays between the left
            // padding and the right eye's x, and the right eye between the left eye's x and the
            // right edge. The left ear stays left of the left eye and the right ear right of the
            // right eye. The mouth may cross the full width, overhanging by its own padding.
            // Example: dragging the left eye to 500 while the right eye is at 400 returns 400.
            float maxLeft;
            float maxRight;
            switch (child.getId()) {
                case R.id.eye_left:
                    maxLeft = getPaddingLeft();
                    maxRight = ViewHelper.getX(mRightEyeView);
                    break;
                case R.id.eye_right:
                    maxLeft = ViewHelper.getX(mLeftEyeView);
                    maxRight = getWidth() - child.getWidth();
                    break;
                case R.id.ear_left:
                    maxLeft = getPaddingLeft();
                    maxRight = ViewHelper.getX(mLeftEyeView);
                    break;
                case R.id.ear_right:
                    maxLeft = ViewHelper.getX(mRightEyeView);
                    maxRight = getWidth() - child.getWidth();
                    break;
                default:
                    maxLeft = getPaddingLeft() - child.getPaddingLeft();
                    maxRight = getWidth() - child.getWidth() + child.getPaddingRight();
            }
            return (int) Math.min(Math.max(left, maxLeft), maxRight);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The mouth stays between the lower eye's y and the bottom, and may overhang by its
            // bottom padding. Eyes and ears stay between the top, less their top padding, and the
            // mouth's y. Example: with eyes at y 120 and 140, dragging the mouth to 100 returns
            // 140.
            float maxTop;
            float maxBottom;
            switch (child.getId()) {
                case R.id.mouth:
                    // The mouth may not go above the lower of the two eyes.
                    View lowerEye = ViewHelper.getY(mLeftEyeView) > ViewHelper.getY(mRightEyeView) ?
                            mLeftEyeView : mRightEyeView;
                    maxTop = ViewHelper.getY(lowerEye);
                    maxBottom = getHeight() - child.getHeight() + child.getPaddingBottom();
                    break;
                case R.id.eye_left:
                case R.id.eye_right:
                case R.id.ear_left:
                case R.id.ear_right:
                    maxTop = getPaddingTop() - child.getPaddingTop();
                    maxBottom = ViewHelper.getY(mMouthView);
                    break;
                default:
                    maxTop = getPaddingTop() - child.getPaddingTop();
                    maxBottom = getHeight() - child.getPaddingBottom();
            }
            return (int) Math.min(Math.max(top, maxTop), maxBottom);
        }
    }

    private static class FaceRecognition {
        /**
         * The mouth sits this many eye distances below the eye midpoint.
         */
        private static final float EYES_TO_MOUTH_RATIO = 1.125f;
        /**
         * The detector looks for a single face.
         */
        private static final int MAX_FACES = 1;

        /**
         * Builds all five points, in bitmap pixels, from the detector's eye midpoint and eye
         * distance, and returns null when no face is found. Example: midpoint (200, 150) and
         * distance 80 put the eyes at x 160 and 240 and the mouth at (200, 240). The ears go at x
         * 107 and 293 on the eye row, since 80 / 1.5 truncates to 53.
         */
        public static FaceVectors getFirstFacePoint(Bitmap bitmap) {
            FaceDetector.Face face = getFirstFace(bitmap);
            if (face == null) {
                return null;
            }
            PointF midPoint = new PointF();
            face.getMidPoint(midPoint);
            Point mouthPoint = new Point((int) midPoint.x,
                    (int) (midPoint.y + face.eyesDistance() * EYES_TO_MOUTH_RATIO));
            Point leftEyePoint = new Point((int) (midPoint.x - face.eyesDistance() / 2),
                    (int) midPoint.y);
            Point rightEyePoint = new Point((int) (midPoint.x + face.eyesDistance() / 2),
                    (int) midPoint.y);
            // Arguments go in the order left eye, left ear, right eye, right ear, mouth. Both ears
            // take the left eye's y, which equals the right eye's.
            return new FaceVectors(
                    leftEyePoint,
                    new Point(leftEyePoint.x - (int) (face.eyesDistance() / 1.5), leftEyePoint.y),
                    rightEyePoint,
                    new Point(rightEyePoint.x + (int) (face.eyesDistance() / 1.5), leftEyePoint.y),
                    mouthPoint);
        }

        private static FaceDetector.Face getFirstFace(Bitmap bitmap) {
            // A null bitmap gives null. When the detector finds nothing, the first array slot
            // stays null, which getFirstFacePoint treats as no face.
            FaceDetector.Face face = null;
            if (bitmap != null) {
                FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
                new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), MAX_FACES).findFaces(bitmap, faces);
                if (faces != null) {
                    if (faces.length >= 0) {
                        face = faces[0];
                    }
                }
            }
            return face;
        }
    }
}
