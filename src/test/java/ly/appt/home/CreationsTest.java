/*
 * Tests of the creations grid on the home screen. A creation is a folder under external storage's
 * images/ directory holding fats.png and an effect file. The grid lists folders newest first by
 * their date-time names. Row buttons, long press and the three-dot menu start NewPhotoActivity
 * with load_image set to the folder, plus share_image for share. Editing saves the folder under a
 * new name, and delete asks before removing it. Each test first starts the home activity through
 * openCreationsOf and waits for the grid to fill.
 */
package ly.appt.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import ly.appt.AppListServer;
import ly.appt.GLFrames;
import ly.appt.Idle;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.model.Effect;
import ly.appt.monsterfy.effects.Vampire;
import ly.appt.monsterfy.effects.Wolf;
import ly.appt.newphoto.EffectsScreen;
import ly.appt.newphoto.NewPhotoActivity;
import prank.world.linkaadharwithpan.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationsTest {

    /** Writes a saved creation as the app keeps it: images/<date>_<nn>/fats.png and its effect file (effect, mode). */
    static File makeCreation(String name, int color, Effect effect) throws Exception {
        // Folders go under images/ of external storage, where the grid looks for them.
        File dir = new File(Environment.getExternalStorageDirectory(), "images/" + name);
        dir.mkdirs();
        // Each creation is one flat 64x64 colour, so one pixel tells the rows apart.
        Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "fats.png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "effect")))) {
            out.writeObject(effect);
            // The mode is written after the effect object, in the order the screen reads them
            // back.
            out.writeInt(effect.getEffectMode(true));
        }
        return dir;
    }

    /** Starts the app and opens the creations grid once the home screen shows. */
    static MainActivity openCreations(int rows) throws Exception {
        return openCreationsOf(Robolectric.buildActivity(MainActivity.class), rows);
    }

    /**
     * Takes an unstarted controller, so a test can later pause, resume and deliver results to the
     * same home activity.
     */
    static MainActivity openCreationsOf(ActivityController<MainActivity> home, int rows) throws Exception {
        // The field is static and survives between tests, so it is cleared before the activity
        // starts.
        MainActivity.isShowingCreations = false;
        DataManager.initialize(RuntimeEnvironment.getApplication());
        // Storage and camera permissions are granted before setup, so the activity finds them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity activity = home.setup().get();
        // Polls for up to 300 rounds of 100 ms looper time until PhotoListFragment is the content
        // fragment.
        assertTrue(Idle.until(() -> activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof PhotoListFragment, 30));
        activity.findViewById(R.id.creation_main_button).performClick();
        GridView grid = activity.findViewById(R.id.photos_grid);
        // The child count reaches rows only once the listing has loaded and the grid has laid out.
        assertTrue(Idle.until(() -> grid.getChildCount() == rows, 10));
        return activity;
    }

    static Drawable rowImage(GridView grid, int row) {
        // Until the thumbnail has loaded this is not a BitmapDrawable, which is why the grid test
        // polls on it.
        return ((ImageView) grid.getChildAt(row).findViewById(R.id.imageview_row_photo)).getDrawable();
    }

    File older, newest, oldest;

    @Before
    public void makeCreations() throws Exception {
        // Points the app list at an address where no server answers, so the home screen never gets
        // a list.
        AppListServer.none();
        // The folders are made in the order older, newest, oldest, so the file times do not match
        // the expected newest-first order; only the date-time prefixes in the names do.
        older = makeCreation("2020-01-31_13-05-09_42", Color.RED, new Wolf());
        newest = makeCreation("2021-02-01_10-00-00_07", Color.GREEN, new Vampire());
        oldest = makeCreation("2019-12-24_08-30-00_99", Color.BLUE, new Wolf());
    }

    @Test
    public void gridListsCreationsNewestFirstAndTapOpensTheStoredEffect() throws Exception {
        MainActivity activity = openCreations(3);
        GridView grid = activity.findViewById(R.id.photos_grid);
        // Newest first: green (2021), red (2020), blue (2019).
        int[] colors = {Color.GREEN, Color.RED, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            final int row = i;
            assertTrue(Idle.until(() -> rowImage(grid, row) instanceof BitmapDrawable, 10));
            assertEquals(colors[i], ((BitmapDrawable) rowImage(grid, i)).getBitmap().getPixel(8, 8));
        }

        // Tapping row 0 must start an activity whose load_image is the newest folder's path.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(newest.getPath(), open.getStringExtra("load_image"));
        // The started intent is replayed into NewPhotoActivity. Half a second of looper time lets
        // it read the stored effect before the tiles are checked.
        NewPhotoActivity photo = Robolectric.buildActivity(NewPhotoActivity.class, open).setup().get();
        Idle.idle(500);
        EffectsHorizontalScrollView effects = photo.findViewById(R.id.effects_scroll_view);
        for (int i = 0; i < effects.getContainer().getChildCount(); i++) {
            EffectView tile = (EffectView) effects.getContainer().getChildAt(i);
            // Exactly the Vampire tiles show the selection view, and every other tile hides it.
            assertEquals(tile.getEffect() instanceof Vampire, tile.findViewById(R.id.selectionView).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void rowButtonsAndBothMenusOpenTheRowForEditOrShare() throws Exception {
        MainActivity activity = openCreations(3);
        GridView grid = activity.findViewById(R.id.photos_grid);
        // In newest-first order row 2 is the oldest folder and row 1 the older one. Edit intents
        // must carry no share_image.
        grid.getChildAt(2).findViewById(R.id.action_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(oldest.getPath(), edit.getStringExtra("load_image"));
        assertFalse(edit.hasExtra("share_image"));
        grid.getChildAt(1).findViewById(R.id.action_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(older.getPath(), share.getStringExtra("load_image"));
        assertTrue(share.hasExtra("share_image"));

        // The long-press listener is called directly, and then the share item of the popup it
        // opens is fired.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent menuShare = shadowOf(activity).getNextStartedActivity();
        assertEquals(oldest.getPath(), menuShare.getStringExtra("load_image"));
        assertTrue(menuShare.hasExtra("share_image"));

        // The three-dot button opens the same menu, whose edit item must start an edit intent
        // without share_image.
        grid.getChildAt(1).findViewById(R.id.threeDotButton).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_edit, 0);
        Intent menuEdit = shadowOf(activity).getNextStartedActivity();
        assertEquals(older.getPath(), menuEdit.getStringExtra("load_image"));
        assertFalse(menuEdit.hasExtra("share_image"));
    }

    @Test
    public void editAfterShareOpensNoShareMenu() throws Exception {
        MainActivity activity = openCreations(3);
        GridView grid = activity.findViewById(R.id.photos_grid);
        // A share and then an edit on the same row: share_image must not carry over into the edit
        // intent.
        grid.getChildAt(1).findViewById(R.id.action_share).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasExtra("share_image"));
        grid.getChildAt(1).findViewById(R.id.action_edit).performClick();
        assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra("share_image"));
    }

    @Test
    public void aCreationEditedFromItsRowIsListedUnderItsNewName() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class);
        GridView grid = openCreationsOf(home, 3).findViewById(R.id.photos_grid);
        grid.getChildAt(0).findViewById(R.id.action_edit).performClick();
        Intent edit = shadowOf(home.get()).getNextStartedActivity();
        // Home is paused while the photo activity runs, as it would be on a device.
        home.pause();
        NewPhotoActivity photo = Robolectric.buildActivity(NewPhotoActivity.class, edit).setup().get();
        // The first frame loads the face. Tile 3 then changes the effect, and one more frame is
        // drawn before leaving.
        EffectsScreen.load(photo, GLFrames.gl((x, y) -> 0));
        EffectsScreen.tap(photo, 3);
        EffectsScreen.load(photo, GLFrames.gl((x, y) -> 0));
        photo.onBackPressed();
        assertTrue(Idle.until(photo::isFinishing, 10));
        // Going back has already removed the original folder.
        assertFalse(newest.exists());

        // The result is handed to home by hand, because Robolectric does not pass results between
        // separately built activities.
        shadowOf(home.get()).receiveResult(edit, shadowOf(photo).getResultCode(), new Intent());
        home.resume();
        // After resume the grid reloads, and its first item changes from the removed path to the
        // saved folder.
        assertTrue(Idle.until(() -> !newest.equals(grid.getAdapter().getItem(0)), 10));
        File renamed = (File) grid.getAdapter().getItem(0);
        // The saved folder keeps the date-time prefix 2021-02-01_10-00-00_; only the part after it
        // differs.
        assertTrue(renamed.getName(), renamed.isDirectory() && renamed.getName().startsWith("2021-02-01_10-00-00_"));
    }

    @Test
    public void deleteAsksRemovesTheFolderAndWithOneLeftOpensNewPhoto() throws Exception {
        MainActivity activity = openCreations(3);
        GridView grid = activity.findViewById(R.id.photos_grid);
        // Delete from the three-dot menu first shows the delete title and message, and the
        // negative button leaves the folder in place.
        grid.getChildAt(0).findViewById(R.id.threeDotButton).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_delete, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.delete_title), shadowOf(ask).getTitle().toString());
        assertEquals(activity.getString(R.string.delete_message), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Idle.idle(10);
        assertTrue(newest.exists());

        // The row's own delete button, confirmed with the positive button, removes the newest
        // folder.
        grid.getChildAt(0).findViewById(R.id.action_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.idle(10);
        assertFalse(newest.exists());
        assertTrue(Idle.until(() -> grid.getChildCount() == 2, 10));
        // Two rows remain, and the older folder is now first.
        assertEquals(older, grid.getAdapter().getItem(0));
        // A full second of looper time with nothing started shows that two remaining creations do
        // not open the new-photo screen.
        Idle.idle(1000);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Row 1 is now the oldest folder, so deleting it leaves a single creation.
        grid.getChildAt(1).findViewById(R.id.action_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.idle(10);
        assertFalse(oldest.exists());
        // The next activity starts only after some looper time, so it is polled for.
        assertTrue(Idle.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5));
        // It is started for a result, targets NewPhotoActivity and has no load_image, so it opens
        // a new photo rather than a creation.
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NewPhotoActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("load_image"));
    }
}
