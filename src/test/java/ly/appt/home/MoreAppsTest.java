/*
 * Robolectric tests of the fetched more-apps list. A local AppListServer counts list requests,
 * MainActivity.dataAppGrids holds the entries in memory, and GetData with STORE_GRIDLIST reads the
 * stored copy. The tests check the list's contents, its icons and clicks in NewPhotoActivity's
 * More dialog, a fetch delayed after a connectivity broadcast, a fetch with no wifi radio, and
 * overlapping fetches adding no duplicate. Native graphics mode lets iconColor read real pixels.
 */
package ly.appt.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ly.appt.AppListServer;
import ly.appt.Idle;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.monsterfy.effects.Wolf;
import ly.appt.newphoto.NewPhotoActivity;
import prank.world.linkaadharwithpan.R;
import prank.world.linkaadharwithpan.splash.DataAppList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreAppsTest {
    /**
     * A new server for each test, closed in tearDown; tests compare its listRequests counter.
     */
    AppListServer server;
    ConnectivityManager connectivity;

    @Before
    public void setUp() throws Exception {
        server = new AppListServer();
        // dataAppGrids is static, so entries left by an earlier test are cleared before any size
        // check.
        MainActivity.dataAppGrids.clear();
        connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** The centre pixel of a row's icon as drawn; 0 while Glide loads; the placeholder is not red, the served icon is. */
    static int iconColor(GridView grid, int row) {
        Drawable icon = ((ImageView) grid.getChildAt(row).findViewById(R.id.appicon)).getDrawable();
        if (icon == null) {
            return 0;
        }
        // The drawable is scaled into a 16x16 ARGB bitmap and only the centre pixel (8, 8) is
        // compared.
        Bitmap drawn = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 16, 16);
        icon.draw(new Canvas(drawn));
        return drawn.getPixel(8, 8);
    }

    /**
     * A set makes the checks ignore order. Duplicates would collapse here, so tests that care
     * about duplicates also check sizes.
     */
    static Set<String> names(Iterable<DataAppList> list) {
        Set<String> names = new HashSet<>();
        for (DataAppList app : list) {
            names.add(app.getApp_Name());
        }
        return names;
    }

    @Test
    public void fetchedListStopsAtTheBrokenEntryAndFillsTheEffectsMoreDialog() throws Exception {
        CreationsTest.makeCreation("2020-01-31_13-05-09_42", Color.RED, new Wolf());
        CreationsTest.makeCreation("2021-02-01_10-00-00_07", Color.GREEN, new Wolf());
        MainActivity main = CreationsTest.openCreations(2);
        // Both the in-memory list and the stored list must hold exactly Alpha and Beta, which the
        // test name calls stopping at the broken entry.
        assertTrue(Idle.until(() -> MainActivity.dataAppGrids.size() == 2, 10));
        assertEquals(Set.of("Alpha", "Beta"), names(MainActivity.dataAppGrids));
        assertEquals(Set.of("Alpha", "Beta"), names(MainActivity.GetData(main, MainActivity.STORE_GRIDLIST)));

        GridView photos = main.findViewById(R.id.photos_grid);
        // Clicking the first creation starts NewPhotoActivity. It is built from that very intent,
        // and its last effect tile must be titled More.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        NewPhotoActivity photo = Robolectric.buildActivity(NewPhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EffectsHorizontalScrollView effects = photo.findViewById(R.id.effects_scroll_view);
        EffectView more = (EffectView) effects.getContainer().getChildAt(effects.getContainer().getChildCount() - 1);
        assertEquals("More", more.getEffect().getTitle());
        more.findViewById(R.id.overlay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = dialog.findViewById(R.id.list_exit);
        // Until the served icons replace the placeholder, iconColor is 0 or not red. This waits
        // for two rows that both draw red.
        assertTrue(Idle.until(() -> grid.getChildCount() == 2 && iconColor(grid, 0) == Color.RED && iconColor(grid, 1) == Color.RED, 10));

        String first = ((TextView) grid.getChildAt(0).findViewById(R.id.appname)).getText().toString();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent view = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=app." + first.toLowerCase(), view.getDataString());

        // With no active network, a row click shows the toast and starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("Start Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(photo).getNextStartedActivity());
    }

    @Test
    public void networkChangeFetchesTheListFourSecondsLater() throws Exception {
        // Wifi is registered but not active, so start-up must not fetch even after the 1000 idle.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Idle.idle(1000);
        assertEquals(0, server.listRequests.get());

        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 3900 stays just short of the four seconds in the test name, so no request is made yet.
        // The wait after it must see the list arrive from exactly one request.
        Idle.idle(3900);
        assertEquals(0, server.listRequests.get());
        assertTrue(Idle.until(() -> MainActivity.dataAppGrids.size() == 2, 10));
        assertEquals(1, server.listRequests.get());
    }

    @Test
    public void networkChangeOnAPhoneWithNoWifiRadioFetchesTheList() throws Exception {
        // The default active network is saved before it is cleared. Wifi info is then set to null,
        // so the broadcast finds an active network but no wifi entry at all.
        NetworkInfo mobile = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Idle.until(() -> MainActivity.dataAppGrids.size() == 2, 10));
    }

    @Test
    public void aRetryWhileTheFirstFetchIsSlowAddsNoEntryTwice() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask work is queued in tasks instead of being run, so the start-up fetch stays
        // pending while the broadcast's delayed retry queues a second one.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Idle.idle(5000);
        // Both fetches run back to back. Two requests reach the server, yet memory and storage
        // must each hold only two entries.
        tasks.forEach(Runnable::run);
        Idle.idle(100);
        assertEquals(2, server.listRequests.get());
        assertEquals(2, MainActivity.dataAppGrids.size());
        assertEquals(2, MainActivity.GetData(main, MainActivity.STORE_GRIDLIST).size());
    }
}
