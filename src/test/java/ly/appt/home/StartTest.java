/*
 * A Robolectric test of the first start. MainActivity shows SplashScreenFragment, then
 * PhotoListFragment; by then six files must exist under DataManager.getBlazarPath() and
 * NewPhotoActivity must have been started.
 */
package ly.appt.home;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import ly.appt.AppListServer;
import ly.appt.Idle;
import ly.appt.datamanager.DataManager;
import ly.appt.newphoto.NewPhotoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartUnpacksAssetsThenShowsHomeAndAsksForAPhoto() throws Exception {
        AppListServer.none();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof SplashScreenFragment);

        assertTrue(Idle.until(() -> activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof PhotoListFragment, 30));
        for (String name : new String[] {"face_mesh.bin", "brft_mesh.bin", "age_mrph_mesh.bin", "mrph_point.txt", "teeth.tga", "teeth_old.tga"}) {
            // Each file name is the assertion message, so a failure names the missing file.
            assertTrue(name, new File(DataManager.getBlazarPath(), name).isFile());
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPhotoActivity.class.getName(), started.getComponent().getClassName());
    }
}
