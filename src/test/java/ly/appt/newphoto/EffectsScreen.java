package ly.appt.newphoto;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.ALAppController;
import ly.appt.GLFrames;
import ly.appt.GLView;
import ly.appt.Idle;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;

import prank.world.linkaadharwithpan.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: opens the effects screen the way the app does. NewPhotoActivity starts from the
 * home screen's gallery button, the test's photo comes back from the picker, the eyes-and-mouth
 * screen places the markers and Next opens EffectsFragment.
 */
public class EffectsScreen {

    /** Grants the start-up permissions and unpacks the engine files, as MainActivity's start does. */
    public static void prepareApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DataManager.initialize(app);
    }

    /** A square photo with a face-coloured centre, saved where the picker hands it over from. */
    public static Uri photo() throws Exception {
        // 600 x 600 with a 300 x 400 face-coloured block, x 150 to 449 and y 100 to 499.
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3050a0);
        for (int y = 100; y < 500; y++) {
            for (int x = 150; x < 450; x++) {
                bitmap.setPixel(x, y, 0xffe0b090);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Starts NewPhotoActivity (gallery), picks the photo and presses Next on the eyes and mouth. */
    public static NewPhotoActivity openNewFace() throws Exception {
        prepareApp();
        // Makes the activity start a gallery pick instead of the camera.
        ALAppController.shouldLaunchPhotoGallery = true;
        NewPhotoActivity activity = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        // The pick the activity started during setup; answering it hands over the photo.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
        Idle.until(() -> activity.findViewById(R.id.btn_next) != null, 5);
        Idle.idle(100);
        activity.findViewById(R.id.btn_next).performClick();
        // load reads the effects screen's progress bar, so the fragment's view must exist first.
        Idle.until(() -> activity.mEffectsFragment != null && activity.mEffectsFragment.getView() != null, 5);
        Idle.idle(100);
        return activity;
    }

    /** Opens a saved creation as the creations list does. */
    public static NewPhotoActivity openSaved(File folder) {
        prepareApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPhotoActivity.class)
                .putExtra(NewPhotoActivity.EXTRA_KEY_IMAGE, folder.getPath());
        NewPhotoActivity activity = Robolectric.buildActivity(NewPhotoActivity.class, intent).setup().get();
        Idle.idle(100);
        return activity;
    }

    /** Draws frames of the effects screen's GL view, idling the main looper after each. */
    public static void frames(NewPhotoActivity activity, int count, GL10 gl) throws Exception {
        GLView view = (GLView) activity.findViewById(R.id.glTestView);
        for (int i = 0; i < count; i++) {
            GLFrames.draw(view, gl);
            Idle.idle(50);
        }
    }

    /** Keeps drawing frames, as the GL thread would, until the face is shown and input is taken again. */
    public static void load(NewPhotoActivity activity, GL10 gl) throws Exception {
        View progress = activity.findViewById(R.id.progressbarLoadFace);
        // At most 100 rounds; stops once the progress bar is hidden and the model is not
        // processing, and does not fail if loading is still going.
        for (int i = 0; i < 100 && (progress.getVisibility() == View.VISIBLE || activity.mEffectsFragment.getModel().isProcessing); i++) {
            frames(activity, 1, gl);
            // Gives the loading threads real time between frames.
            Thread.sleep(20);
        }
    }

    /** The effect strip's tile at index (R.array.effects order). */
    public static EffectView tile(NewPhotoActivity activity, int index) {
        // Children of the strip's container are the tiles, in R.array.effects order.
        return (EffectView) ((EffectsHorizontalScrollView) activity.findViewById(R.id.effects_scroll_view)).getContainer().getChildAt(index);
    }

    /** Taps a tile where a finger lands on it (its overlay) and idles. */
    public static void tap(NewPhotoActivity activity, int index) {
        // The overlay takes the click, not the tile itself.
        tile(activity, index).findViewById(R.id.overlay).performClick();
        Idle.idle(100);
    }
}
