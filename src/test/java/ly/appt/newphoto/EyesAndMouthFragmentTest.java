/*
 * Robolectric tests of the eyes-and-mouth screen that follows a photo pick or a camera shot. pick
 * starts NewPhotoActivity in gallery mode, answers its pick intent with a served JPEG and keeps
 * the marker touch view. drag moves a marker with a down, move and up sequence and records whether
 * the loupe showed while it was held and where it was. The tests check the rules that limit marker
 * moves, that Next hands scaled points to the effects screen, that the loupe is centred on screen,
 * and that an unreadable camera shot keeps the camera open.
 */
package ly.appt.newphoto;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import ly.appt.ALAppController;
import ly.appt.EyesAndMouthView;
import ly.appt.Idle;
import ly.appt.datamanager.DataManager;
import ly.appt.model.FaceVectors;
import prank.world.linkaadharwithpan.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera shadow lets a test set the bytes that a capture returns, through its static jpeg
 * field.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraFragmentTest.ShadowShootingCamera.class)
public class EyesAndMouthFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NewPhotoActivity activity;
    private EyesAndMouthView touchView;
    /**
     * Loupe x position inside the touch view, captured by drag while the finger is still down.
     */
    private float loupeX;

    @Before
    public void setUp() {
        DataManager.initialize(app);
        // Cleared so that no saved choice, such as the device camera flag, carries over between
        // tests.
        ALAppController.getSharedPreference().edit().clear().commit();
        // Leaves no camera registered unless a test adds one.
        ShadowCamera.clearCameraInfo();
    }

    /**
     * The gallery flag makes the activity start a pick intent first; that intent is answered with
     * the served photo, and its MediaStore orientation of 0 keeps it unturned.
     */
    private EyesAndMouthFragment pick(byte[] jpeg) {
        ALAppController.shouldLaunchPhotoGallery = true;
        activity = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        Intent picked = new Intent().setData(Photos.serve(activity.getContentResolver(), jpeg, 0));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, picked);
        Idle.idle(200);
        // After the pick the eyes-and-mouth fragment holds android.R.id.content; the marker views
        // are looked up inside its touch view.
        EyesAndMouthFragment fragment = (EyesAndMouthFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        touchView = fragment.getView().findViewById(R.id.eyes_and_mouth_touch_view);
        return fragment;
    }

    private View marker(int id) {
        return touchView.findViewById(id);
    }

    /** Drags the marker by (dx, dy) and tells whether the loupe showed while it was held. */
    private boolean drag(int id, int dx, int dy) {
        // The gesture starts at the marker's centre, taken from its position and half its size, so
        // the down event lands on the marker.
        View marker = marker(id);
        float x = marker.getX() + marker.getWidth() / 2f;
        float y = marker.getY() + marker.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touchView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        touchView.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        // The loupe is read between MOVE and UP, because it only shows while a marker is held.
        View loupe = touchView.findViewById(R.id.loupe_view);
        boolean loupeShown = loupe.getVisibility() == View.VISIBLE;
        loupeX = loupe.getX();
        touchView.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // True only when the loupe showed during the hold and is hidden again after release.
        return loupeShown && loupe.getVisibility() != View.VISIBLE;
    }

    @Test
    public void markersDragWithinTheirRulesAndNextHandsScaledPointsToEffects() {
        EyesAndMouthFragment fragment = pick(Photos.jpeg(480, 800));
        Point leftEye = touchView.getLeftEyePoint();
        Point rightEye = touchView.getRightEyePoint();
        Point mouth = touchView.getMouthPoint();
        // The start layout puts the left eye left of the right eye, both at one height, with the
        // mouth below them.
        assertTrue(leftEye.x < rightEye.x && leftEye.y == rightEye.y && mouth.y > leftEye.y);

        // Dragged 300 px right, the left eye stops at the right eye's x instead of passing it.
        assertTrue(drag(R.id.eye_left, 300, 0));
        assertEquals(marker(R.id.eye_right).getX(), marker(R.id.eye_left).getX(), 0);
        drag(R.id.eye_right, 60, 0);
        // Dragged 300 px up, the mouth stops level with the eyes.
        drag(R.id.mouth, 0, -300);
        assertEquals(marker(R.id.eye_left).getY(), marker(R.id.mouth).getY(), 0);
        drag(R.id.mouth, 0, 80);
        // Dragged 300 px down, the right eye stops at the mouth's height.
        drag(R.id.eye_right, 0, 300);
        assertEquals(marker(R.id.mouth).getY(), marker(R.id.eye_right).getY(), 0);
        // With the right eye raised above the left, the mouth marker tilts to a negative rotation.
        drag(R.id.eye_right, 0, -100);
        assertTrue(marker(R.id.mouth).getRotation() < 0);

        // Centres are read before Next, since Next replaces the fragment.
        Point[] centres = {touchView.getLeftEyePoint(), touchView.getRightEyePoint(), touchView.getMouthPoint()};
        fragment.getView().findViewById(R.id.btn_next).performClick();
        Idle.idle(200);
        FaceVectors vectors = activity.getCurrentFaceVectors();
        // The points are scaled from the square touch view to 512 with integer division, e.g. with
        // side 1024 a centre at (300, 401) becomes (150, 200).
        int side = touchView.getHeight();
        assertEquals(new Point(centres[0].x * 512 / side, centres[0].y * 512 / side), vectors.leftEye);
        assertEquals(new Point(centres[1].x * 512 / side, centres[1].y * 512 / side), vectors.rightEye);
        assertEquals(new Point(centres[2].x * 512 / side, centres[2].y * 512 / side), vectors.mouth);
        assertSame(activity.mEffectsFragment, activity.getFragmentManager().findFragmentById(android.R.id.content));
        assertNotNull(activity.mEffectsFragment.getModel());
    }

    @Test
    public void loupeShowsInTheMiddleOfTheScreen() {
        pick(Photos.jpeg(480, 800));
        drag(R.id.mouth, 0, 10);
        // Loupe centre in screen terms: the touch view's left edge, plus the loupe's x inside it,
        // plus half the loupe's width.
        float loupeMiddle = touchView.getLeft() + loupeX + touchView.findViewById(R.id.loupe_view).getWidth() / 2f;
        // Expected at half the display width, within 1 px.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels / 2f, loupeMiddle, 1);
    }

    @Test
    public void unreadablePhotoAsksToRetakeAndGoesBackToTheCamera() {
        // Camera mode needs the permissions, a front camera and the camera feature, or no
        // CameraFragment is shown.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Bytes that are not a JPEG, so decoding the capture fails.
        CameraFragmentTest.ShadowShootingCamera.jpeg = "not a photo".getBytes();
        ALAppController.shouldLaunchPhotoGallery = false;
        activity = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        Idle.idle(200);

        CameraFragment camera = (CameraFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        camera.mButtonPhotoCapture.performClick();
        Idle.idle(200);
        // The failure shows a toast and leaves the camera fragment in place, with nothing pushed
        // on the back stack.
        assertEquals("Please retake photo", ShadowToast.getTextOfLatestToast());
        assertSame(camera, activity.getFragmentManager().findFragmentById(android.R.id.content));
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
    }
}
