/*
 * Shows a live camera preview and turns either a captured frame or a picked gallery image into a
 * square bitmap, hands it to NewPhotoActivity and adds EyesAndMouthFragment on top. The camera is
 * held only while the fragment is resumed: onResume posts RestoreCameraRunnable on the shared
 * static handler, onPause cancels it and releases the camera, and flipCamera releases the camera
 * and reopens one with the other facing. A capture blocks window touches before calling
 * Preview.takePicture, and PictureTakenCallback rotates the frame by camera facing before the
 * hand-off. Gallery picks return through onActivityResult, which applies the MediaStore
 * orientation before the same hand-off, and ALAppController.isImageCaptured records which path
 * produced the image.
 */
package ly.appt.newphoto;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.FileNotFoundException;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.helper.ByteImageToSquareBitmapConverter;

import prank.world.linkaadharwithpan.R;

public class CameraFragment extends LargeViewFragment {
    private static final String TAG = CameraFragment.class.getSimpleName();

    /**
     * Request code checked in onActivityResult; the ACTION_PICK intent and the chooser fallback
     * both use it, so both results are handled alike.
     */
    private static final int SELECT_IMAGE = 1;
    /**
     * Static, so one Handler is shared by every instance. onPause can still cancel the restore
     * because it removes the same mRestoreCameraRunnable object that onResume posted.
     */
    private static final Handler handler = new Handler();

    /**
     * Camera id in use. It is chosen in onCreateView and changed only by flipCamera, and it is
     * read again by RestoreCameraRunnable to reopen and by PictureTakenCallback to pick the
     * rotation.
     */
    private int mActiveCameraId;

    /**
     * Kept as one instance so handler.removeCallbacks in onPause matches exactly the reopen that
     * onResume posted.
     */
    private final Runnable mRestoreCameraRunnable = new RestoreCameraRunnable();

    Preview mPreview;

    FrameLayout cameraFragment;

    ImageButton mButtonPhotoCapture;

    ImageButton mButtonFlipCamera;

    ImageButton mBackButton;

    ImageButton mButtonGallery;

    View mPictureBox;

    private View mCaptureButtonView;
    private View mFlipCameraButtonView;
    private View mBackButtonView;
    private View mGalleryButtonView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_camera, container,
                false);
        cameraFragment = (FrameLayout) rootView.findViewById(R.id.cameraFragment);
 

        

        mPreview = (Preview) rootView.findViewById(R.id.preview);

        // The same id is looked up twice: the View gets the click listener, and the ImageButton is
        // used for its layout height and visibility.
        mCaptureButtonView = rootView.findViewById(R.id.btn_photo_capture);
        mButtonPhotoCapture = (ImageButton) rootView.findViewById(R.id.btn_photo_capture);

        mCaptureButtonView
                .setOnClickListener(new CaptureClickListener());

        mBackButtonView = rootView.findViewById(R.id.btn_back);
        mBackButton = (ImageButton) rootView.findViewById(R.id.btn_back);


        mBackButtonView.setOnClickListener(new BackClickListener());

        mFlipCameraButtonView = rootView.findViewById(R.id.btn_photo_flip_camera);
        mButtonFlipCamera = (ImageButton) rootView.findViewById(R.id.btn_photo_flip_camera);
        
        mFlipCameraButtonView.setOnClickListener(new FlipClickListener());

        mGalleryButtonView = rootView.findViewById(R.id.btn_gallery);
        mButtonGallery = (ImageButton) rootView.findViewById(R.id.btn_gallery);
        mGalleryButtonView.setOnClickListener(new GalleryClickListener());

        mPictureBox = rootView.findViewById(R.id.faceFrame);

        // Requests a front-facing camera from Preview with 0 as the second argument; flipCamera
        // passes the current id in that position instead.
        mActiveCameraId = mPreview.getCameraId(
                Camera.CameraInfo.CAMERA_FACING_FRONT, 0);
        // The flip button is shown only when the device reports at least two cameras.
        mButtonFlipCamera.setVisibility((Camera.getNumberOfCameras() <= 1) ? View.GONE : View.VISIBLE);
        // The face frame stays hidden until ShowPictureBoxRunnable runs 500 ms after
        // onViewCreated.
        mPictureBox.setVisibility(View.INVISIBLE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The preview's maximum height is the screen height minus the capture bar height. A layout
        // height below 100 px, which includes the negative MATCH_PARENT and WRAP_CONTENT
        // constants, is replaced by 120 dp. For example, at density 3.0 that gives 360 px, so a
        // 1920 px tall screen caps the preview at 1560 px.
        float uiHeight = mButtonPhotoCapture.getLayoutParams().height;

        if (uiHeight < 100) {
            uiHeight = 120 * getResources().getDisplayMetrics().density;
        }

        mPreview.setMaxHeight(getResources().getDisplayMetrics().heightPixels - (int) uiHeight);

        PackageManager pm = ApptlyApplication.context().getPackageManager();
        boolean hasFrontFacingCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        boolean hasAnyCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

        // With neither camera feature, the capture and flip buttons are hidden and the gallery
        // picker opens at once, which leaves the gallery as the only image source.
        if (!hasFrontFacingCamera && !hasAnyCamera) {
            mButtonPhotoCapture.setVisibility(View.INVISIBLE);
            mButtonFlipCamera.setVisibility(View.INVISIBLE);
            galleryClicked();
        }
        
        cameraFragment.setBackgroundColor(Color.parseColor("#ff1d1b1b"));

        handler.postDelayed(new ShowPictureBoxRunnable(), 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is reopened after a short delay rather than inline. onPause releases it and
        // cancels a reopen still pending, so every resume must reacquire the last chosen id.
        handler.postDelayed(mRestoreCameraRunnable, 100);

        // A set static flag makes the activity finish as soon as this screen resumes. The flag is
        // cleared first so it acts only once.
        if (NewPhotoActivity.shouldGoHome) {
            NewPhotoActivity.shouldGoHome = false;
            getActivity().finish();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The pending reopen is cancelled before the release, so a delayed RestoreCameraRunnable
        // cannot reopen the camera after the fragment has paused.
        handler.removeCallbacks(mRestoreCameraRunnable);
        mPreview.releaseCamera();

    }

    class ShowPictureBoxRunnable implements Runnable {
        @Override
        public void run() {
            mPictureBox.setVisibility(View.VISIBLE);
        }
    }

    class RestoreCameraRunnable implements Runnable {
        @Override
        public void run() {
            // Any failure to open the stored id is printed and shown as a toast instead of
            // propagating.
            try {
                mPreview.setCameraId(mActiveCameraId);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(),
                        "Camera is inaccessible. If the problem persists, restart your device.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    class CaptureClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            takePicture();
        }
    }

    class PictureTakenCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data,
                                   Camera camera) {
            // The rotation follows the facing of mActiveCameraId, so the id must still be the one
            // that took the shot when this callback runs.
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mActiveCameraId, info);

            // Front camera frames need 270°, back camera frames 90°.
            float rotation = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) ? 270 : 90;

            // The converter scales and crops the bytes to a square and applies the rotation before
            // the bitmap moves on.
            addNextFragment(ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(rotation,
                    data));
        }

    }

    /**
     * Callback instance passed to Preview.takePicture on each capture.
     */
    private Camera.PictureCallback mPicture = new PictureTakenCallback();

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            backClicked();
        }
    }

    class FlipClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            flipCamera();
        }
    }

    class GalleryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            galleryClicked();
        }
    }

    /**
     * Tries ACTION_PICK on the external images collection first. If no activity handles it, it
     * opens a chooser over ACTION_GET_CONTENT and adds the pick intent as an extra initial option.
     * Both paths use SELECT_IMAGE.
     */
    public void galleryClicked() {
        Intent photoPickerIntent = null;
        try {
            photoPickerIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, SELECT_IMAGE);
        } catch (ActivityNotFoundException exception) {
            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getContentIntent.setType("image/*");

            Intent chooserIntent = Intent.createChooser(getContentIntent,
                    ApptlyApplication.context().getString(R.string.select_source));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{
                    photoPickerIntent
            });
            startActivityForResult(chooserIntent, SELECT_IMAGE);
        }
    }

    public void backClicked() {

        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // Only a successful pick is handled; cancelled results and other request codes fall
        // through with no effect.
        if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            try {
                
                // Marks the image as uploaded rather than captured;
                // EyesAndMouthFragment.onNextClick reads this flag to choose the logged content
                // format.
                ALAppController.isImageCaptured = false;
                // The whole stream is read into memory. If the URI cannot be opened, the
                // FileNotFoundException is logged and the user stays on this screen.
                byte[] inputData = ByteImageToSquareBitmapConverter
                        .readBytesFromInputStream(getActivity().getContentResolver()
                                .openInputStream(resultIntent.getData()));
                Bitmap scaledCroppedBitmap = ByteImageToSquareBitmapConverter.scaleAndCropBytes(
                        inputData);

                // The gallery bytes keep their stored orientation, so the MediaStore ORIENTATION
                // column in degrees is applied after cropping. getOrientation returns 0 when it
                // cannot read exactly one row.
                Bitmap rotatedBitmap = rotateBitmap(scaledCroppedBitmap,getOrientation(getActivity(),resultIntent.getData()));

                addNextFragment(rotatedBitmap);
            } catch (FileNotFoundException exception) {
                Log.e(TAG,
                        "Could not find file at URI: " + resultIntent.getData(),
                        exception);
            }
        }
    }
    
    /**
     * Rotates by the given degrees with filtering enabled; Bitmap.createBitmap sizes the output to
     * fit the rotated bounds, so 90 on a 600x800 bitmap gives 800x600. On OutOfMemoryError the
     * unrotated input is returned, and on any other exception the result is null.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {

        Bitmap rotatedBitmap = bitmap;
        Matrix matrix = new Matrix();
        try {

            matrix.postRotate(orientation);
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
           

        } catch (OutOfMemoryError exception) {
            
        } catch (Exception e) {
            rotatedBitmap = null;
        }
        return rotatedBitmap;
    }
    
    /**
     * Returns the single ORIENTATION value for the uri, or 0 when the query yields no cursor or
     * not exactly one row.
     */
    private static int getOrientation(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

        if (cursor == null || cursor.getCount() != 1) {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }

        // getCount is exactly 1 at this point, so moveToFirst lands on that row, and column 0 is
        // the single requested ORIENTATION column.
        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    /**
     * Stores the bitmap on NewPhotoActivity, where EyesAndMouthFragment reads it in onViewCreated.
     * The next screen is added over android.R.id.content rather than replacing this one, so the
     * camera fragment stays underneath, and the back stack entry lets popBackStack return to it.
     */
    private void addNextFragment(Bitmap currentBitmap) {
        ((NewPhotoActivity) getActivity()).setCurrentBitmap(currentBitmap);
        FragmentManager fragMan = getFragmentManager();
        EyesAndMouthFragment fragmentToShow = new EyesAndMouthFragment();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();
        fragTransaction.add(android.R.id.content, fragmentToShow);
        fragTransaction.addToBackStack(CameraFragment.class.getName());
        fragTransaction.commit();
    }

    /**
     * Touches are blocked through a posted DisableUiRunnable before the shot, so a second tap
     * cannot start another capture. They are re-enabled here only if takePicture throws; after
     * success, EyesAndMouthFragment's ClearFlagsRunnable clears the flag. isImageCaptured is set
     * only when takePicture returns normally.
     */
    public void takePicture() {
        try {
            disableUI();
            mPreview.takePicture(mPicture);
            ALAppController.isImageCaptured = true;
        } catch (Exception e) {
            Toast.makeText(getActivity(),
                    "Camera is inaccessible. If the problem persists, restart your device.",
                    Toast.LENGTH_LONG).show();
            enableUI();
        }
       

    }

    /**
     * Releases the current camera, reads its facing, and asks Preview for a camera with the
     * opposite facing, passing the current id as the second argument; that id is then opened. For
     * example, on a back camera it requests CAMERA_FACING_FRONT. On any failure a toast is shown,
     * and mActiveCameraId keeps whatever value it was last assigned.
     */
    public void flipCamera() {
        try {
            mPreview.releaseCamera();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mActiveCameraId, info);
            mActiveCameraId = mPreview
                    .getCameraId((info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) ?
                                    Camera.CameraInfo.CAMERA_FACING_FRONT :
                                    Camera.CameraInfo.CAMERA_FACING_BACK, mActiveCameraId
                    );
            mPreview.setCameraId(mActiveCameraId);
        } catch (Exception exception) {
            Toast.makeText(getActivity(), "Unable to flip the camera",
                    Toast.LENGTH_LONG).show();
        }
    }

    class EnableUiRunnable implements Runnable {
        @Override
        public void run() {
            getActivity().getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * The window flag changes are posted to the shared handler rather than applied inline;
     * EnableUiRunnable and DisableUiRunnable set and clear the same FLAG_NOT_TOUCHABLE.
     */
    void disableUI() {
        handler.post(new DisableUiRunnable());
    }

    void enableUI() {
        handler.post(new EnableUiRunnable());
    }

    class DisableUiRunnable implements Runnable {
        @Override
        public void run() {
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}
