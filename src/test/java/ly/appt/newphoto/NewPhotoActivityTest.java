/*
 * Robolectric tests of how NewPhotoActivity gets its photo: the permission request, the device
 * camera app, and the gallery pick. Each photo comes from Photos, whose four coloured quadrants
 * show how the image was turned, and assertEyesAndMouthShows checks that the result was squared to
 * 512 by 512 and handed to the eyes-and-mouth screen. useDeviceCamera must run before start,
 * because the activity reads the camera flag, the permissions and the resolvable capture intent
 * when it is created. Further tests check that face points and a pending camera shot survive
 * recreation, and that cancelling either source finishes the activity as cancelled.
 */
package ly.appt.newphoto;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import ly.appt.ALAppController;
import ly.appt.Idle;
import ly.appt.datamanager.DataManager;
import ly.appt.model.FaceVectors;
import prank.world.linkaadharwithpan.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPhotoActivityTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DataManager.initialize(app);
        // Camera mode by default; gallery tests set the flag after setUp and before start.
        ALAppController.shouldLaunchPhotoGallery = false;
        ALAppController.getSharedPreference().edit().clear().commit();
    }

    private NewPhotoActivity start() {
        // setup runs the activity through create, start and resume, so the first source intent or
        // permission request is already made.
        return Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
    }

    private void useDeviceCamera() throws Exception {
        // FileProvider keeps its roots in a static map, while each test has its own files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection is needed to clear it.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Both permissions are granted ahead of start, so no permission request interrupts the
        // camera launch.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Stored preference that selects the device camera app over the in-app camera.
        ALAppController.getSharedPreference().edit().putBoolean("shouldLaunchDeviceCamera", true).commit();
        // A matching activity is registered so the package manager resolves ACTION_IMAGE_CAPTURE
        // to an app.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera.app";
        cameraApp.activityInfo.name = "camera.app.Shoot";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
    }

    private void assertEyesAndMouthShows(NewPhotoActivity activity, String quadrants) {
        // Lets the posted work finish before reading the fragment and bitmap.
        Idle.idle(100);
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof EyesAndMouthFragment);
        assertEquals(512, activity.getCurrentBitmap().getWidth());
        assertEquals(512, activity.getCurrentBitmap().getHeight());
        // The four letters are the colours at the quadrant centres, top left, top right, bottom
        // left, bottom right; RGBY means the photo was not turned.
        assertEquals(quadrants, Photos.read(activity.getCurrentBitmap()));
    }

    @Test
    public void cameraPermissionGrantedMakesFoldersAndOpensCamera() {
        // A storage root that does not exist yet, so the test can show that granting creates the
        // folders.
        DataManager.mainStoragePath = new File(Environment.getExternalStorageDirectory(), "fresh").getPath();
        NewPhotoActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(NewPhotoActivity.APPTLY_PERMISSIONS_REQUEST, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        // Nothing is shown while the request is pending.
        assertNull(activity.getFragmentManager().findFragmentById(android.R.id.content));

        // Both results granted: the folders are made and CameraFragment2 opens.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {GRANTED, GRANTED});
        Idle.idle(200);
        assertTrue(new File(DataManager.getImagesPath()).isDirectory());
        assertTrue(new File(DataManager.getWorkingImagePath()).isDirectory());
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof CameraFragment2);
    }

    @Test
    public void cameraPermissionDeniedOpensNothing() {
        NewPhotoActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Earlier started activities are cleared, so the null check covers only what follows the
        // denial.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {GRANTED, PackageManager.PERMISSION_DENIED});
        Idle.idle(200);
        assertNull(activity.getFragmentManager().findFragmentById(android.R.id.content));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deviceCameraPhotoIsTurnedByExifDeletedAndShown() throws Exception {
        useDeviceCamera();
        NewPhotoActivity activity = start();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output is a FileProvider content Uri, not a file Uri, with authority package
        // name plus ".fileprovider".
        assertEquals(app.getPackageName() + ".fileprovider", output.getAuthority());
        File photo = new File(activity.mCurrentPhotoPath);
        // mCurrentPhotoPath sits in the app's external Pictures folder, and the Uri path ends with
        // the same file name.
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getParentFile());
        assertTrue(output.getPath().endsWith(photo.getName()));

        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(Photos.jpeg(640, 480));
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // EXIF says turn 90° clockwise, so the left column read bottom to top becomes the top row:
        // B, R over Y, G, that is BRYG.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // The camera file is deleted once the result has been read.
        assertFalse(photo.exists());
        assertEyesAndMouthShows(activity, "BRYG");
    }

    @Test
    public void deviceCameraLandscapePhotoIsCentredTopToBottom() throws Exception {
        useDeviceCamera();
        NewPhotoActivity activity = start();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        try (FileOutputStream out = new FileOutputStream(activity.mCurrentPhotoPath)) {
            // An 800 by 480 landscape shot is cut to a centred 480 square spanning x 160 to 640;
            // the quadrant centres at x 280 and 520 still fall on either side of 400, so RGBY
            // stays.
            out.write(Photos.jpeg(800, 480));
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEyesAndMouthShows(activity, "RGBY");
    }

    @Test
    public void galleryPickIsSquaredTurnedByOrientationAndShown() {
        ALAppController.shouldLaunchPhotoGallery = true;
        NewPhotoActivity activity = start();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A MediaStore orientation of 270 turns the portrait photo 90° anticlockwise: the right
        // column top to bottom becomes the top row, G, Y, over R, B, so GYRB.
        Uri picked = Photos.serve(activity.getContentResolver(), Photos.jpeg(480, 800), 270);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEyesAndMouthShows(activity, "GYRB");
    }

    @Test
    public void galleryPickOfAFileUriIsNotTurned() throws Exception {
        ALAppController.shouldLaunchPhotoGallery = true;
        NewPhotoActivity activity = start();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // A file Uri has no MediaStore orientation row, so the photo is only squared and stays
        // RGBY.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Photos.file(Photos.jpeg(480, 800))));
        assertEyesAndMouthShows(activity, "RGBY");
    }

    @Test
    public void recreatedActivityKeepsThePlacedFacePoints() throws Exception {
        ALAppController.shouldLaunchPhotoGallery = true;
        ActivityController<NewPhotoActivity> controller = Robolectric.buildActivity(NewPhotoActivity.class).setup();
        Intent pick = shadowOf(controller.get()).getNextStartedActivity();
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Photos.file(Photos.jpeg(512, 512))));
        Idle.idle(100);
        controller.get().findViewById(R.id.btn_next).performClick();
        // Next has already moved the points into the effects screen, so they are read from there.
        FaceVectors placed = controller.get().getCurrentFaceVectors();
        // A configuration-style recreate keeps the effects fragment as the content and the three
        // points as equal values.
        controller.recreate();
        FaceVectors kept = controller.get().getCurrentFaceVectors();
        assertSame(controller.get().mEffectsFragment, controller.get().getFragmentManager().findFragmentById(android.R.id.content));
        assertEquals(List.of(placed.leftEye, placed.rightEye, placed.mouth), List.of(kept.leftEye, kept.rightEye, kept.mouth));

        Bundle saved = new Bundle(); // after the process is gone the state comes back from a parcel
        controller.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // A new activity built from the parcelled bundle still yields the same points.
        kept = Robolectric.buildActivity(NewPhotoActivity.class).setup(parcel.readBundle()).get().getCurrentFaceVectors();
        assertEquals(List.of(placed.leftEye, placed.rightEye, placed.mouth), List.of(kept.leftEye, kept.rightEye, kept.mouth));
    }

    @Test
    public void recreatedWhileTheCameraAppIsOpenLaunchesNothingAndShowsItsPhoto() throws Exception {
        useDeviceCamera();
        ActivityController<NewPhotoActivity> controller = Robolectric.buildActivity(NewPhotoActivity.class).setup();
        Intent capture = shadowOf(controller.get()).getNextStartedActivity();
        // The camera app writes its photo while the activity is recreated.
        try (FileOutputStream out = new FileOutputStream(controller.get().mCurrentPhotoPath)) {
            out.write(Photos.jpeg(480, 640));
        }
        controller.recreate();
        // The recreated activity does not launch the camera again; the result of the first capture
        // is delivered to it and shows the stored photo.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);
        assertEyesAndMouthShows(controller.get(), "RGBY");
    }

    @Test
    public void cancellingTheCameraAppOrTheGalleryFinishesCancelled() throws Exception {
        useDeviceCamera();
        // Camera app first, then gallery, with the same device camera setup for both.
        for (boolean gallery : new boolean[] {false, true}) {
            ALAppController.shouldLaunchPhotoGallery = gallery;
            NewPhotoActivity activity = start();
            Intent source = shadowOf(activity).getNextStartedActivity();
            shadowOf(activity).receiveResult(source, Activity.RESULT_CANCELED, null);
            // A cancelled source finishes the activity and passes RESULT_CANCELED to its caller.
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        }
    }
}
