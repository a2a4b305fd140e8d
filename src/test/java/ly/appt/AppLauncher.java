package ly.appt;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import ly.appt.datamanager.StorageHelper;
import ly.appt.home.MainActivity;

/**
 * The app's start on this machine: Robolectric plays the device. It starts MainActivity, idles the
 * main looper until the first-start unpacking is done and the next screen shows, saves that screen
 * as target/screen.png and prints which screen it is. Run by name only (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // No list server runs, so the more-apps request fails on this machine.
        AppListServer.none();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Fragment screen = null;
        // At most 300 rounds of 100 ms looper time. The wait ends once copying is done and the
        // content fragment is not a splash one.
        for (int i = 0; i < 300 && (screen == null || screen.getClass().getSimpleName().startsWith("Splash")); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // A short real sleep lets the app's background threads progress; idling only advances
            // the main looper.
            Thread.sleep(10);
            // Before copying is done the fragment is not looked at, so a screen shown early cannot
            // end the wait.
            screen = StorageHelper.getFinishedCopying() ? activity.getFragmentManager().findFragmentById(android.R.id.content) : null;
        }
        // Gives the shown screen half a second of looper time before it is drawn.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws for a width or height of 0, so this needs the decor view to be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Peeking leaves the started intent queued.
        android.content.Intent started = org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity();
        System.out.println("Screen shown: " + activity.getClass().getSimpleName() + " / "
                + (screen == null ? "none" : screen.getClass().getSimpleName())
                + (started == null ? "" : "; started next: " + started.getComponent().getShortClassName())
                + "; saved target/screen.png");
    }
}
