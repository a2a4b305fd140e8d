/*
 * Robolectric tests of the photo source step in NewPhotoActivity. CameraFragment either captures
 * through the shadowed camera or, with no camera, starts a gallery pick, and each route ends in
 * EyesAndMouthFragment with a 512-pixel current bitmap. Photos builds, serves and reads back test
 * images, and the four-letter readout shows how each source was turned. The tests cover front then
 * back capture, preview measuring, pausing before the camera is held, and picks from a content or
 * file URI.
 */
package ly.appt.newphoto;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

import ly.appt.ALAppController;
import ly.appt.Idle;
import ly.appt.datamanager.DataManager;
import prank.world.linkaadharwithpan.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraFragmentTest.ShadowShootingCamera.class)
public class CameraFragmentTest {

    /** The device's camera: hands over the test's JPEG when Preview takes a picture. */
    @Implements(Camera.class)
    public static class ShadowShootingCamera extends ShadowCamera {
        /**
         * Static, so a test sets it before start(). The JPEG callback receives it synchronously
         * with a null camera, and the other three callbacks are never called.
         */
        static byte[] jpeg;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback postview, Camera.PictureCallback jpegCallback) {
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    private NewPhotoActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        DataManager.initialize(app);
        ALAppController.shouldLaunchPhotoGallery = false;
        // Preferences are cleared, only camera and storage are granted, and clearCameraInfo leaves
        // no camera unless a test adds one.
        ALAppController.getSharedPreference().edit().clear().commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowCamera.clearCameraInfo();
    }

    private CameraFragment start() {
        activity = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        // Gives fragment setup time to finish before the content fragment is read and cast.
        Idle.idle(200);
        return (CameraFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void capturesWithFrontThenBackCameraIntoTurnedSquares() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        ShadowShootingCamera.jpeg = Photos.jpeg(640, 480);

        // With both cameras present, the front one (id 1) opens first, CameraFragment2 is used and
        // the flip button shows.
        CameraFragment camera = start();
        assertTrue(camera instanceof CameraFragment2);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, camera.mButtonFlipCamera.getVisibility());

        camera.mButtonPhotoCapture.performClick();
        Idle.idle(100);
        FragmentManager fm = activity.getFragmentManager();
        EyesAndMouthFragment eyes = (EyesAndMouthFragment) fm.findFragmentById(android.R.id.content);
        // A capture pushes EyesAndMouthFragment as the single back stack entry. The 640x480 JPEG
        // becomes a 512x512 square, and the preview shows that exact bitmap.
        assertEquals(1, fm.getBackStackEntryCount());
        assertEquals(512, activity.getCurrentBitmap().getWidth());
        assertEquals(512, activity.getCurrentBitmap().getHeight());
        assertEquals("GYRB", Photos.read(activity.getCurrentBitmap()));
        ImageView shown = eyes.getView().findViewById(R.id.preview_image);
        assertSame(activity.getCurrentBitmap(), ((BitmapDrawable) shown.getDrawable()).getBitmap());

        // Back returns to the same camera fragment. Flipping opens id 0, whose capture reads BRYG
        // instead of GYRB.
        eyes.getView().findViewById(R.id.btn_back).performClick();
        Idle.idle(100);
        assertSame(camera, fm.findFragmentById(android.R.id.content));
        camera.mButtonFlipCamera.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        camera.mButtonPhotoCapture.performClick();
        Idle.idle(100);
        assertEquals("BRYG", Photos.read(activity.getCurrentBitmap()));

        // Popped back to the camera, the gallery button starts ACTION_PICK and the back button
        // finishes the activity.
        fm.popBackStackImmediate();
        camera.mButtonGallery.performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
        camera.mBackButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void previewWithNoFittingPictureSizeIsMeasuredAtItsRatio() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.open(0).getParameters().set("picture-size-values", "4000x3000");
        CameraFragment camera = start();
        assertEquals(1080, camera.mPreview.getMeasuredWidth());
        assertEquals(1440, camera.mPreview.getMeasuredHeight());
    }

    @Test
    public void pausedRightAfterResumingHoldsNoCameraTillResumed() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // pause() follows setup() directly, so Preview's mCamera, read by reflection, must be null
        // until resume.
        ActivityController<NewPhotoActivity> controller = Robolectric.buildActivity(NewPhotoActivity.class).setup().pause();
        Idle.idle(200);
        CameraFragment camera = (CameraFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
        Field held = Preview.class.getDeclaredField("mCamera");
        held.setAccessible(true);
        assertNull(held.get(camera.mPreview));
        controller.resume();
        Idle.idle(200);
        assertNotNull(held.get(camera.mPreview));
    }

    @Test
    public void withoutCameraHidesCaptureAndPicksFromGalleryTurnedByOrientation() {
        CameraFragment camera = start();
        assertEquals(View.INVISIBLE, camera.mButtonPhotoCapture.getVisibility());
        assertEquals(View.INVISIBLE, camera.mButtonFlipCamera.getVisibility());
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // Photos.serve offers a 600x800 JPEG through the content resolver with 180 as its
        // orientation. The result reads YBGR at width 512.
        Intent picked = new Intent().setData(Photos.serve(activity.getContentResolver(), Photos.jpeg(600, 800), 180));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
        Idle.idle(100);
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof EyesAndMouthFragment);
        assertEquals(512, activity.getCurrentBitmap().getWidth());
        assertEquals("YBGR", Photos.read(activity.getCurrentBitmap()));
    }

    @Test
    public void galleryPickOfAFileUriIsNotTurned() throws Exception {
        start();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The same 600x800 JPEG as a file URI is not turned and reads RGBY.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Photos.file(Photos.jpeg(600, 800))));
        Idle.idle(100);
        assertEquals(512, activity.getCurrentBitmap().getWidth());
        assertEquals("RGBY", Photos.read(activity.getCurrentBitmap()));
    }
}
