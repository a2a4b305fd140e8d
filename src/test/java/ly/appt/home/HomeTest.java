/*
 * Robolectric tests of MainActivity's home screen. Once all permissions are granted and
 * PhotoListFragment is showing, each gallery or camera entry point must start NewPhotoActivity
 * with the matching ALAppController flags, and the creations grid must toggle with back press. The
 * tests also cover an ad loaded after the screen is destroyed and the permission request a new
 * activity makes.
 */
package ly.appt.home;

import android.Manifest;
import android.app.Application;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import ly.appt.ALAppController;
import ly.appt.AppListServer;
import ly.appt.Idle;
import ly.appt.LoadableAd;
import ly.appt.datamanager.DataManager;
import ly.appt.newphoto.NewPhotoActivity;
import prank.world.linkaadharwithpan.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Order matters, because startAsksForStorageAndCameraWhenAnyIsMissing compares the requested
     * array element by element.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The flag is static and would otherwise carry a previous test's creations view into this
        // one.
        MainActivity.isShowingCreations = false;
        DataManager.initialize(app);
        AppListServer.none();
    }

    /**
     * Pops the next started intent, so each call checks one launch. With gallery=true,
     * shouldLaunchPhotoGallery must be true and isImageCaptured false; with gallery=false it is
     * the reverse.
     */
    void assertStartsNewPhoto(MainActivity activity, boolean gallery) {
        assertEquals(NewPhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(gallery, ALAppController.shouldLaunchPhotoGallery);
        assertEquals(!gallery, ALAppController.isImageCaptured);
    }

    @Test
    public void homeButtonsStartNewPhotoAndBackFromTheGridShowsThemAgain() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Idle.until(() -> activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof PhotoListFragment, 30));
        Idle.idle(1500);
        // getNextStartedActivity removes one intent per call, so this loop drops everything
        // launched during start-up before the buttons are checked.
        while (shadowOf(activity).getNextStartedActivity() != null) { }

        activity.findViewById(R.id.gallary_main_button).performClick();
        assertStartsNewPhoto(activity, true);
        activity.findViewById(R.id.camera_main_button).performClick();
        assertStartsNewPhoto(activity, false);
        activity.findViewById(R.id.camera_button).performClick();
        // camera_button opens a popup menu. On that same latest menu, action_photo takes the
        // gallery route and action_camera the capture route.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_photo, 0);
        assertStartsNewPhoto(activity, true);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_camera, 0);
        assertStartsNewPhoto(activity, false);

        // Creations shows photos_grid and hides mainLinear. Back must undo this, start nothing and
        // leave the activity running.
        activity.findViewById(R.id.creation_main_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photos_grid).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mainLinear).getVisibility());
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.photos_grid).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainLinear).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    @Config(shadows = LoadableAd.class)
    public void anAdThatLoadsAfterTheHomeScreenIsGoneIsDropped() throws Exception {
        // LoadableAd as a shadow keeps the ad listener in a static field. The screen is destroyed
        // first, and the test passes only if the late onAdLoaded does not throw.
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Idle.until(() -> home.get().getFragmentManager().findFragmentById(android.R.id.content) instanceof PhotoListFragment, 30));
        home.pause().stop().destroy();
        LoadableAd.listener.onAdLoaded(null);
    }

    @Test
    public void startAsksForStorageAndCameraWhenAnyIsMissing() {
        // No permission is granted yet, so create() alone must request all three with
        // RequestPermissionCode. With storage only granted, all three are still requested; a fresh
        // activity with everything granted requests nothing.
        ShadowActivity.PermissionsRequest asked = shadowOf(Robolectric.buildActivity(MainActivity.class).create().get()).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
        assertEquals(MainActivity.RequestPermissionCode, asked.requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        asked = shadowOf(Robolectric.buildActivity(MainActivity.class).create().get()).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).create().get()).getLastRequestedPermission());
    }
}
