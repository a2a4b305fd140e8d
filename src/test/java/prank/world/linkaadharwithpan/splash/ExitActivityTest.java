/*
 * Robolectric tests that pressing back on the home screen opens Exit_Activity and check what that
 * screen shows and does. Each test starts MainActivity through backToExit, which waits until the
 * photo list fragment is showing and the static app list has the wanted size, then follows the
 * back-press intent into Exit_Activity. setUp resets the static state in MainActivity and grants
 * storage and camera permissions, so each test starts from an empty in-memory list; DataManager's
 * stored data is not reset there. The two later tests start the app twice so that the second exit
 * screen has to show what the first start left behind.
 */
package prank.world.linkaadharwithpan.splash;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import ly.appt.AppListServer;
import ly.appt.Idle;
import ly.appt.datamanager.DataManager;
import ly.appt.home.MainActivity;
import ly.appt.home.PhotoListFragment;
import prank.world.linkaadharwithpan.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitActivityTest {
    /**
     * Test server for the app list; its listRequests counter shows how many list fetches reached
     * it, and tearDown closes it after each test.
     */
    AppListServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppListServer();
        // The app list is static, so an earlier test or start would leak into the size check in
        // backToExit without this clear.
        MainActivity.dataAppGrids.clear();
        MainActivity.isShowingCreations = false;
        DataManager.initialize(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Starts the app, waits for the home screen (and, when wanted, the fetched list), presses back. */
    Exit_Activity backToExit(int listSize) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The 30 is the timeout passed to Idle.until; a listSize of 0 waits for a start whose home
        // list stays empty.
        assertTrue(Idle.until(() -> main.getFragmentManager().findFragmentById(android.R.id.content) instanceof PhotoListFragment
                && MainActivity.dataAppGrids.size() == listSize, 30));
        // Drains every intent queued during startup so the next one read is the one fired by the
        // back press.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.onBackPressed();
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(Exit_Activity.class.getName(), exit.getComponent().getClassName());
        return Robolectric.buildActivity(Exit_Activity.class, exit).setup().get();
    }

    /**
     * Inflates a fresh row for position i with no recycled view and reads its app-name label.
     */
    static String name(GridView grid, int i) {
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.appname)).getText().toString();
    }

    @Test
    public void backOnHomeOpensExitWhichListsAppsAndLeavesOrReturns() throws Exception {
        Exit_Activity exit = backToExit(2);
        GridView grid = exit.findViewById(R.id.list_exit);
        assertEquals(2, grid.getAdapter().getCount());
        String first = name(grid, 0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent view = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=app." + first.toLowerCase(), view.getDataString());

        exit.onBackPressed();
        // Back on the exit screen is expected to keep it open; only the two buttons leave it.
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.btnno).performClick();
        Intent home = shadowOf(exit).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(exit.isFinishing());

        // Built without the home screen's intent, showing that the yes button finishes the screen
        // and starts nothing, whatever intent it was started with.
        Exit_Activity again = Robolectric.buildActivity(Exit_Activity.class).setup().get();
        again.findViewById(R.id.btnyes).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void exitShowsTheStoredListOnALaterOfflineStart() throws Exception {
        backToExit(2);
        MainActivity.dataAppGrids.clear();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Exit_Activity exit = backToExit(0);
        // Still 1 after two starts, so the offline start made no list request and the two names
        // come from the first start's stored copy.
        assertEquals(1, server.listRequests.get());
        GridView grid = exit.findViewById(R.id.list_exit);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(java.util.Set.of("Alpha", "Beta"), java.util.Set.of(name(grid, 0), name(grid, 1)));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // With no network, a tap shows this toast instead of opening the store link.
        assertEquals("Start Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(exit).getNextStartedActivity());
    }

    @Test
    public void aTapOnTheStoredListOpensThatAppsLink() throws Exception {
        backToExit(2);
        MainActivity.dataAppGrids.clear();
        AppListServer.none();
        // The home list stays empty here, yet the exit screen still lists stored entries and a tap
        // opens the matching link.
        Exit_Activity exit = backToExit(0);
        GridView grid = exit.findViewById(R.id.list_exit);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("market://details?id=app." + name(grid, 1).toLowerCase(), shadowOf(exit).getNextStartedActivity().getDataString());
    }
}
