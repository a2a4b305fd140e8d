/*
 * Gets a photo from the gallery, from the device camera app or from an in-app camera fragment,
 * turns it into a square, upright bitmap and hands it to the editing fragments. On a fresh start,
 * onCreate either shows EffectsFragment at once (when the intent carries EXTRA_KEY_IMAGE) or
 * launches a source; on API 23 and up, camera and storage permission is requested first and the
 * launch moves to onRequestPermissionsResult. Captured and picked images come back through
 * onActivityResult, are stored with setCurrentBitmap and are followed by a posted switch to
 * EyesAndMouthFragment. The fragments share the bitmap, face vectors and gender flag through the
 * public getters and setters, and back presses defer to EffectsFragment while it is processing or
 * editing.
 */
package ly.appt.newphoto;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.IAB.IABSupport;
import ly.appt.SoundEffects;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.helper.ByteImageToSquareBitmapConverter;
import ly.appt.home.BaseActivity;
import ly.appt.home.MainActivity;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;

import prank.world.linkaadharwithpan.R;
import prank.world.linkaadharwithpan.splash.Cons;

public class NewPhotoActivity extends BaseActivity {

    /**
     * Request code for the gallery pick; onActivityResult tells it apart from REQUEST_TAKE_PHOTO
     * (1) and from 10001, which goes to IABSupport.
     */
    private static final int SELECT_IMAGE = 2;

    public static final String EXTRA_KEY_IMAGE = "load_image";

    public static final String EXTRA_KEY_SHARE = "share_image";

    public static final String EXTRA_KEY_STORE = "show_store";

    private static final String TAG = NewPhotoActivity.class.getSimpleName();

    /**
     * Request code that onRequestPermissionsResult matches before it looks at the grant results.
     */
    public static final int APPTLY_PERMISSIONS_REQUEST = 99;

    /**
     * Static, so it is shared by every instance; onCreate resets it to false on each creation.
     */
    public static boolean shouldGoHome = false;

    /**
     * Null until the effects screen exists; the back, pause, focus and size methods below each
     * check it for null before use.
     */
    public EffectsFragment mEffectsFragment;

    private FaceVectors mFaceVectors;

    private Bitmap mBitmap;

    private Effect mEffect;

    private EffectView mEffectView;

    private boolean mIsMale;

    ProgressBar progressBar;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interstitial is loaded up front so that launchCamera and ShowEyesAndMouthRunnable
        // can show it later if it has loaded by then.
        Cons.LoadGoogleinterstitial2(NewPhotoActivity.this,Cons.Interstitial2);
        IABSupport.getInstance().initialize();
        // requestWindowFeature must run before any content is added, so it comes before any
        // fragment transaction below.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The bitmap, face vectors and the camera app's photo path survive recreation; the
        // fragments come back by themselves, so no source is launched again below.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("bitmap")) {
                mBitmap = (Bitmap) savedInstanceState.getParcelable("bitmap");
            }

            if (savedInstanceState.containsKey("coordinates")) {
                mFaceVectors = (FaceVectors) savedInstanceState.getSerializable("coordinates");
            }
            mCurrentPhotoPath = savedInstanceState.getString("photo_path");
        }

        // When an image is already supplied, no source is launched and the effects screen is shown
        // directly. A restored effects screen is the one held here.
        if (savedInstanceState != null) {
            if (getFragmentManager().findFragmentById(android.R.id.content) instanceof EffectsFragment) {
                mEffectsFragment = (EffectsFragment) getFragmentManager().findFragmentById(android.R.id.content);
            }
        } else if( getIntent().hasExtra(EXTRA_KEY_IMAGE)) {

            mEffectsFragment = new EffectsFragment();

            if( getIntent().hasExtra(EXTRA_KEY_SHARE)) {
                mEffectsFragment.shouldLaunchShareMenu = true;
            }

            getFragmentManager().beginTransaction().replace(android.R.id.content, mEffectsFragment).commit();
        } else if (ALAppController.shouldLaunchDeviceCamera()) {
            if (ALAppController.shouldLaunchPhotoGallery) {
                galleryClicked();
            } else if (Build.VERSION.SDK_INT < 23) {
                dispatchTakePictureIntent();
            } else if (shouldAskCameraPermission()) {
                askCameraPermission();
            } else {
                dispatchTakePictureIntent();
            }
        } else {
            if (ALAppController.shouldLaunchPhotoGallery) {
                galleryClicked();
            } else if (Build.VERSION.SDK_INT < 23) {
                launchCamera();
            } else if (shouldAskCameraPermission()) {
                askCameraPermission();
            } else {
                launchCamera();
            }
        }
        shouldGoHome = false;
    }

    void launchCamera() {
        // CameraFragment2 is used only on API 23+ when ALAppController allows it; otherwise the
        // older CameraFragment replaces the content.
        if (Build.VERSION.SDK_INT >= 23 && !ALAppController.shouldNotUseCamera2()) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new CameraFragment2()).commit();
            if(Cons.interstitial_google2.isLoaded()){
                Cons.interstitial_google2.show();
            }
        } else {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new CameraFragment()).commit();
            if(Cons.interstitial_google2.isLoaded()){
                Cons.interstitial_google2.show();
            }
        }
    }

    @TargetApi(23)
    boolean shouldAskCameraPermission() {
        // True if either permission is missing, so both are always requested together.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(23)
    void askCameraPermission() {
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        requestPermissions(permissions, APPTLY_PERMISSIONS_REQUEST);
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case APPTLY_PERMISSIONS_REQUEST: {
                // Both results must be granted; any denial, or a cancelled request with an empty
                // array, launches nothing.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Runs DataManager.mkdirsForUserData only once storage access is known to be
                    // granted.
                    DataManager.mkdirsForUserData();

                    if (ALAppController.shouldLaunchDeviceCamera()) {
                        dispatchTakePictureIntent();
                    } else {
                        launchCamera();
                    }
                }
                return;
            }
        }
    }

    public void galleryClicked() {
        Intent pickIntent = null;
        try {
            // ACTION_PICK on the external image collection; if no app handles it, the catch falls
            // back to a GET_CONTENT chooser.
            pickIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, SELECT_IMAGE);
        } catch (ActivityNotFoundException e) {
            // no Gallery app installed? Resort to GET_CONTENT.
            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");
            // The chooser's extra initial intent is the original pickIntent.
            Intent chooserIntent = Intent.createChooser(getIntent,
                    ApptlyApplication.context().getString(R.string.select_source));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[]{pickIntent});
            startActivityForResult(chooserIntent, SELECT_IMAGE);
        }
    }

    static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Set by createImageFile and read by sendToEyesAndMouthView once the capture result arrives.
     * It is saved in onSaveInstanceState, so it survives if the activity is recreated while the
     * camera app is in front.
     */
    String mCurrentPhotoPath;

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                try {
                    // The authority is the package name plus ".fileprovider" and must match the
                    // provider declared in the manifest, or getUriForFile throws.
                    Uri photoURI = FileProvider.getUriForFile(NewPhotoActivity.this,
                            ApptlyApplication.context().getPackageName() + ".fileprovider",
                            photoFile);
                    Context context = ApptlyApplication.context();
                    List<ResolveInfo> resInfoList = context.getPackageManager()
                            .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    // Read and write access is granted to every app that can handle the capture
                    // intent, so whichever camera app the user picks can write to the content URI.
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                } catch (Exception e) {
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts a unique part between prefix and suffix, inside the app-specific
        // external Pictures directory.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Remember the path so the captured photo can be decoded later
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void sendToEyesAndMouthView() {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this decode returns no pixels and only fills outWidth and
        // outHeight.
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        int targetW = 1024;
        int targetH = 1024;
        // Integer division: a 4032x3024 photo gives min(3, 2) = 2 and decodes at 2016x1512. A
        // photo under 1024 on a side gives 0, which BitmapFactory treats as 1.
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        try {
            bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
            // The EXIF tag is read from the file, so rotation must happen before the file is
            // deleted on the next line.
            bitmap = rotateImageIfRequired(bitmap, mCurrentPhotoPath);
            new File(mCurrentPhotoPath).delete();
            ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
            if (bitmap != null && bitmapStream != null) {
                // The bitmap is re-encoded to PNG bytes because the converter takes a byte array;
                // 0.0f is passed since the EXIF rotation is already applied.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapStream);
                byte[] byteArray = bitmapStream.toByteArray();
                Bitmap orientedBitmap = ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(0.0f, byteArray);
                addNextFragment(orientedBitmap);
            } else {
                showMessage("Failed to process image");
            }
        } catch (IOException e) {
            e.printStackTrace();
            showMessage("Failed to get image.");
        }
    }

    /**
     * Posted by addNextFragment; it replaces the whole content with EyesAndMouthFragment and shows
     * the interstitial if it has loaded.
     */
    class ShowEyesAndMouthRunnable implements Runnable {
        public ShowEyesAndMouthRunnable() {
        }

        @Override
        public void run() {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new EyesAndMouthFragment()).commit();
            if(Cons.interstitial_google2.isLoaded()){
                Cons.interstitial_google2.show();
            }
        }
    }

    private void addNextFragment(Bitmap orientedBitmap) {
        // The bitmap is stored before the fragment switch is posted, so it is in place when the
        // fragment is created; the post defers the transaction to a later pass of the main loop.
        setCurrentBitmap(orientedBitmap);
        Handler handler = new Handler();
        handler.post(new ShowEyesAndMouthRunnable());
    }

    /**
     * Only the 90, 180 and 270 EXIF values rotate; flips, other values and a missing tag
     * (ORIENTATION_NORMAL) return img unchanged.
     */
    private static Bitmap rotateImageIfRequired(Bitmap img, String photoPath) throws IOException {
        ExifInterface ei = new ExifInterface(photoPath);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                img = rotateImage(img, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                img = rotateImage(img, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                img = rotateImage(img, 270);
                break;

        }
        return img;
    }

    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // A new bitmap is returned; the source bitmap is left as it is.
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        return rotatedImg;
    }


    public void setEffectsFragment(EffectsFragment f) {
        mEffectsFragment = f;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds an empty always-shown item only below Ice Cream Sandwich; returning true lets the
        // menu be displayed on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            menu.add("")
                    .setShowAsAction(
                            MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // A recycled bitmap is not saved; onCreate then simply finds no "bitmap" key.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            outState.putParcelable("bitmap", mBitmap);
        }
        if (mFaceVectors != null) {
            outState.putSerializable("coordinates", mFaceVectors);
        }
        outState.putString("photo_path", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture returns RESULT_CANCELED to the caller and closes this screen.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode != Activity.RESULT_OK) {
                MainActivity.shouldScrollToTop = false;

                setResult(RESULT_CANCELED, new Intent());

                finish();
            } else {
                // The path is cleared after processing, so a repeated result does not try to
                // decode the file that was just deleted.
                if (mCurrentPhotoPath != null) {
                    sendToEyesAndMouthView();
                    mCurrentPhotoPath = null;
                }
            }
        } else if (requestCode == SELECT_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    ALAppController.isImageCaptured = false;
                    // The picked image is read through the content resolver, so content URIs work
                    // as well as file URIs.
                    InputStream iStream = getContentResolver().openInputStream(data.getData());
                    byte[] inputData = ByteImageToSquareBitmapConverter.readBytesFromInputStream(iStream);
                    Bitmap croppedBitmap = ByteImageToSquareBitmapConverter.scaleAndCropBytes(inputData);
                    // The orientation comes from the MediaStore column; 0 when unavailable.
                    int orientation = getOrientation(NewPhotoActivity.this, data.getData());
                    Bitmap orientedBitmap = rotateBitmap(croppedBitmap, orientation);
                    addNextFragment(orientedBitmap);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "Could not find file at URI: " + data.getData(), e);
                    showMessage("Failed to get image.");
                }
            } else {
                // A cancelled pick closes the screen only when the gallery was the launch source;
                // otherwise the current fragment stays.
                if (ALAppController.shouldLaunchPhotoGallery) {
                    MainActivity.shouldScrollToTop = false;
                    setResult(RESULT_CANCELED, new Intent());
                    finish();
                }
            }
        } else if (requestCode == 10001) {
            // Purchase results go to IABSupport first; if it does not handle them, they are passed
            // to super again.
            if (IABSupport.getInstance() != null && !IABSupport.getInstance().handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Reads the MediaStore orientation column (in degrees) for the URI; the cursor is closed in
     * every path where one was returned.
     */
    private static int getOrientation(Context context, Uri photoUri) {
        int orientation = 0;
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        // Any row count but exactly one leaves the value at 0, including URIs that do not expose
        // the column.
        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            orientation = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        return orientation;
    }

    /**
     * On OutOfMemoryError the unrotated input is returned; any other exception returns null, which
     * addNextFragment would then store. An orientation of 0 still produces a copy.
     */
    public static Bitmap rotateBitmap(final Bitmap bitmap, int orientation) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        } catch (Exception exc) {
            return null;
        }

        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the model is processing; if the edit controls are visible, the
        // edit is cancelled and edit mode left instead of navigating.
        if (mEffectsFragment != null) {
            if (mEffectsFragment.getModel().isProcessing) {
                Log.d(TAG, "processing...");
                return;
            } else if (findViewById(R.id.edit_control_view) != null && findViewById(R.id.edit_control_view).getVisibility() == View.VISIBLE) {
                mEffectsFragment.getModel().getEngine().getGl2jniLib().cancelEditResult();
                mEffectsFragment.getModel().exitEditMode();
            return;
        }
        }

        FragmentManager mFragmentManager = getFragmentManager();
        int nBackStack = mFragmentManager.getBackStackEntryCount();

        // The back stack is popped only when it has entries, an effects fragment exists and the
        // face is not new; otherwise EffectsFragment handles the step back, or the screen
        // finishes.
        if (mFragmentManager.getBackStackEntryCount() > 0 && mEffectsFragment != null && (!mEffectsFragment.isNewFace() || (nBackStack < 1))) {
            mFragmentManager.popBackStack();
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            // popBackStack runs asynchronously, so this lookup sees the fragment that was on
            // screen before the pop; one tagged "save_image_fragment" is removed explicitly.
            Fragment currentFrag = mFragmentManager.findFragmentById(android.R.id.content);
            if (currentFrag != null && currentFrag.getTag() != null && currentFrag.getTag().equals("save_image_fragment")) {
                FragmentTransaction trans = mFragmentManager.beginTransaction();
                trans.remove(currentFrag);
                trans.commit();
            }
            if (mEffectsFragment != null && mEffectsFragment.getModel() != null) {
                mEffectsFragment.getModel().isShowingProductInterstitial = false;
            }
        } else {
            if (mEffectsFragment != null) {
                // Marks the model as processing before goBack, so further back presses are ignored
                // by the check above.
                mEffectsFragment.getModel().isProcessing = true;
                mEffectsFragment.goBack();
            } else {

                // Without an effects screen, back cancels the whole flow and returns
                // RESULT_CANCELED.
                ALAppController.shouldShowInterstitial = false;
                MainActivity.shouldScrollToTop = false;
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {

        // The bite animation is stopped before the activity pauses, and only when the effects
        // screen exists.
        if (mEffectsFragment != null) {
            mEffectsFragment.getModel().getEngine().getGl2jniLib().stopBiteAnimation();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Sound is stopped only once the activity is no longer visible.
        SoundEffects.stopSound();
    }

    /**
     * Ensures the first window focus after the effects screen exists triggers exactly one store
     * scroll or effect selection; it stays false afterwards.
     */
    boolean didJustLoad = true;

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mEffectsFragment != null && didJustLoad && hasFocus) {

            didJustLoad = false;

            if (getIntent().hasExtra(EXTRA_KEY_STORE)) {
                mEffectsFragment.getModel().scrollToStore();
            } else {
                mEffectsFragment.getModel().setSelectedEffect();
            }
        }
    }

    public void setCurrentFaceVectors(final FaceVectors faceVectors) {
        mFaceVectors = faceVectors;
    }

    public FaceVectors getCurrentFaceVectors() {
        return mFaceVectors;
    }

    public void setCurrentBitmap(final Bitmap currentBitmap) {
        mBitmap = currentBitmap;
    }

    public Bitmap getCurrentBitmap() {
        return mBitmap;
    }

    public void setIsMale(boolean isMale) {
        mIsMale = isMale;
    }

    public boolean isMale() {
        return mIsMale;
    }

    /**
     * Must be called after a layout containing progressbarLoadFace is attached; until then
     * progressBar stays null and show/hide do nothing.
     */
    public void createProgressBar() {
        progressBar = (ProgressBar) findViewById(R.id.progressbarLoadFace);
    }

    public void showProgressBar() {
        if (progressBar != null) {
            // The red tint is applied on every show, before the bar is made visible.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e20002"), PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public int getEffectViewWidth() {
        // Returns 0 until the placeholder exists, and also before it has been laid out.
        if (mEffectsFragment != null && mEffectsFragment.mPlaceHolder != null) {
            return mEffectsFragment.mPlaceHolder.getWidth();
        }
        return 0;
    }

    public int getEffectViewHeight() {
        if (mEffectsFragment != null && mEffectsFragment.mPlaceHolder != null) {
            return mEffectsFragment.mPlaceHolder.getHeight();
        }
        return 0;
    }

    public void showMessage(String message) {
        Toast.makeText(NewPhotoActivity.this, message, Toast.LENGTH_LONG).show();
    }
}
