/*
 * Robolectric tests of the effects screen's share menu: save image, share photo, share video and
 * share GIF. open registers fake share target apps, opens a new face, puts a recording library in
 * the engine's private field to capture each ffmpeg call, and applies two effects. Tests then pick
 * a popup item through share and keep drawing frames while the export threads run in real time,
 * until the share sheet opens. They check the files written, the MediaStore rows the content
 * resolver records, the toasts, the progress dialog and the sheet's title, rows and stream. The
 * fake GL paints red and blue bands so the saved image can be read back.
 */
package ly.appt.newphoto;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.apptly.glJni.GL2JNILib;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.ALAppController;
import ly.appt.GLFrames;
import ly.appt.Idle;
import ly.appt.LoadableAd;
import ly.appt.blazar.Engine;
import ly.appt.blazar.Model;
import ly.appt.datamanager.DataManager;

import prank.world.linkaadharwithpan.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share button's jobs on the effects screen: save image, share photo, video and GIF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    // GL_RGBA bytes read little-endian: blue in the bottom 50 GL rows, red above; none beside the
    // surface, which is as wide as the display.
    static final GL10 GL = GLFrames.gl((x, y) -> x < 0 || x >= RuntimeEnvironment.getApplication().getResources()
            .getDisplayMetrics().widthPixels ? 0 : y < 50 ? 0xffff0000 : 0xff0000ff);

    /**
     * ffmpeg command strings, in call order.
     */
    final List<String> commands = new ArrayList<>();
    /**
     * When set, the recorded ffmpeg call throws for any command ending in .gif, so GIF conversion
     * fails.
     */
    boolean failGif;
    /**
     * Arguments of the last ffmpegPipe call: width, height, action, length, delay, frame rate.
     */
    int[] pipe;
    NewPhotoActivity activity;
    EffectsFragment fragment;

    // Robolectric's MediaStore stand-in refuses the _data column the app writes (scoped storage);
    // without it the content resolver records the inserts.
    @BeforeClass
    public static void recordMediaStoreInserts() {
        System.setProperty("robolectric.installFakeMediaProvider", "false");
    }

    @AfterClass
    public static void restoreMediaStore() {
        // Cleared so later test classes get the default MediaStore setup again.
        System.clearProperty("robolectric.installFakeMediaProvider");
    }

    /** An app with an ACTION_SEND activity for the types; its icon a bitmap or the default one. */
    static void app(String pkg, String label, boolean bitmapIcon, String... types) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Each app gets one activity, pkg plus ".Share", with the label shown in the sheet.
        ComponentName component = new ComponentName(pkg, pkg + ".Share");
        ActivityInfo info = shadowOf(pm).addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        info.taskAffinity = pkg;
        // Only apps with a bitmap icon get an 8 by 8 bitmap drawable for their icon id; the others
        // keep the default icon.
        if (bitmapIcon) {
            info.icon = 0x7f990001;
            shadowOf(pm).addDrawableResolution(pkg, info.icon, new BitmapDrawable(
                    RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        }
        // The filter matches ACTION_SEND in the default category for each given MIME type.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String type : types) {
            filter.addDataType(type);
        }
        shadowOf(pm).addIntentFilterForActivity(component, filter);
    }

    /** Opens the effects screen with two effects applied; the engine's ffmpeg calls are recorded. */
    void open(boolean withApps) throws Exception {
        if (withApps) {
            // Photos takes images only, Videos takes video only, Plain takes both but has the
            // default icon, and Facebook takes both.
            app("com.example.photos", "Photos", true, "image/*");
            app("com.example.videos", "Videos", true, "video/*");
            app("com.example.plain", "Plain", false, "image/*", "video/*");
            app("com.facebook.katana", "Facebook", true, "image/*", "video/*");
        }
        activity = EffectsScreen.openNewFace();
        fragment = activity.mEffectsFragment;
        // gl2jniLib is private, so it is swapped by reflection for a subclass that records each
        // call and then runs the original.
        Field lib = Engine.class.getDeclaredField("gl2jniLib");
        lib.setAccessible(true);
        lib.set(fragment.getModel().getEngine(), new GL2JNILib() {
            @Override
            public void ffmpegPipe(String command, int width, int height, int action, int length, int delay, int frameRate) {
                pipe = new int[] {width, height, action, length, delay, frameRate};
                super.ffmpegPipe(command, width, height, action, length, delay, frameRate);
            }

            @Override
            public void ffmpeg(String command) {
                commands.add(command);
                if (failGif && command.endsWith(".gif")) {
                    throw new IllegalStateException("no GIF encoder");
                }
                super.ffmpeg(command);
            }
        });
        // Frames are drawn after each step so the engine picks up the face and each effect before
        // the next one.
        EffectsScreen.frames(activity, 3, GL);
        for (int tile : new int[] {3, 5}) { // Zombie, then Werewolf
            fragment.mEffectsHorizontalScrollView.getContainer().getChildAt(tile).findViewById(R.id.overlay).performClick();
            EffectsScreen.frames(activity, 3, GL);
        }
        // The second tap leaves the werewolf effect current, which the video checks depend on.
        assertEquals("Werewolf", ALAppController.currentContentType);
    }

    /** Taps the share button and picks the popup's item, as its click listener hands it on. */
    void share(int itemId) throws Exception {
        // The previous popup is kept so the wait can tell when the tap has made a new one.
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        fragment.shareButton.performClick();
        assertTrue(Idle.until(() -> ShadowPopupMenu.getLatestPopupMenu() != before, 5));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the item found by id, as a tap on that item
        // would do.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Draws frames until done holds: the export threads sleep in real time. */
    void frames(int seconds, java.util.function.BooleanSupplier done) throws Exception {
        // The deadline is wall-clock time, because the export threads sleep in real time.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            EffectsScreen.frames(activity, 1, GL);
            // Each loop draws one frame, idles and sleeps 50 ms, then rechecks; if done is still
            // false at the deadline the assert fails.
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    Dialog shareSheet(int seconds) throws Exception {
        // The sheet counts only once the dialog exists and is showing.
        frames(seconds, () -> fragment.shareDialog != null && fragment.shareDialog.isShowing());
        return fragment.shareDialog;
    }

    /** The export's progress dialog was shown and is closed. */
    static void progressClosed() {
        // Requires at least one ProgressDialog among the shown dialogs, and each of them to be
        // closed now.
        boolean shown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                shown = true;
                assertFalse(dialog.isShowing());
            }
        }
        assertTrue(shown);
    }

    static String title(Dialog sheet) {
        return ((TextView) sheet.findViewById(R.id.titleshare)).getText().toString();
    }

    static String rows(Dialog sheet) {
        ListView list = (ListView) sheet.findViewById(R.id.list_share);
        StringBuilder names = new StringBuilder();
        // Row names in adapter order, joined by single spaces, e.g. "Facebook Photos".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((EffectsFragment.CustomData) list.getAdapter().getItem(i)).getTextData()).append(' ');
        }
        return names.toString().trim();
    }

    List<ContentValues> inserts(Uri table) {
        List<ContentValues> values = new ArrayList<>();
        // Only inserts on the given table are kept, in the order they were recorded.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            if (insert.getUri().equals(table)) {
                values.add(insert.getContentValues());
            }
        }
        return values;
    }

    @Test
    public void saveImageWritesTheSnapshotAsJpegRegistersItAndOpensTheShareSheet() throws Exception {
        open(true);
        share(R.id.action_save);
        Dialog sheet = shareSheet(5);
        frames(2, () -> ShadowToast.showedToast("Image saved"));

        String name = fragment.getModel().currentJpegName;
        // The file name is the save time, e.g. a name of the form yyyy-MM-dd_HH-mm-ss.jpg.
        assertTrue(name, name.matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpg"));
        File jpeg = new File(DataManager.getExportPath(), name);
        Bitmap image = BitmapFactory.decodeFile(jpeg.getPath());
        int w = image.getWidth(), h = image.getHeight();
        // The image is as tall as the effects placeholder.
        assertEquals(fragment.mPlaceHolder.getHeight(), h);
        // GL rows count from the bottom, so the red band fills the top of the image and the blue
        // bottom 50 rows end up at the bottom.
        assertTrue(Color.red(image.getPixel(10, 10)) > 200 && Color.blue(image.getPixel(10, 10)) < 50);
        assertTrue(Color.red(image.getPixel(w - 10, 10)) > 200);
        assertTrue(Color.blue(image.getPixel(10, h - 10)) > 200 && Color.red(image.getPixel(10, h - 10)) < 50);
        int mark = image.getPixel(w - 3 - 32, h - 5 - 12); // the grey watermark, bottom right
        assertTrue(Integer.toHexString(mark), Color.red(mark) > 80 && Color.green(mark) > 80);

        List<ContentValues> images = inserts(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertEquals(1, images.size());
        // One image row, with its file path in DATA and image/jpeg as MIME type.
        assertEquals(jpeg.getPath(), images.get(0).getAsString(MediaStore.Images.Media.DATA));
        assertEquals("image/jpeg", images.get(0).getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("Share photo with", title(sheet));
        // The sheet's share intent streams the saved JPEG.
        assertEquals(jpeg.getPath(), stream());
    }

    String stream() {
        return ((Uri) fragment.shareIntent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
    }

    @Test
    public void sharePhotoListsBitmapIconAppsFacebookFirstAndSendsTheLastSnapshotToTheTappedApp() throws Exception {
        open(true);
        share(R.id.action_save);
        // The sheet from the save is dismissed so the next wait sees the share sheet.
        shareSheet(5).dismiss();
        String jpeg = DataManager.getExportPath() + "/" + fragment.getModel().currentJpegName;

        share(R.id.action_share);
        Dialog sheet = shareSheet(5);
        assertEquals("Share photo with", title(sheet));
        // Only apps that take images and have a bitmap icon are listed, Facebook first; Videos
        // takes no images and Plain has the default icon.
        assertEquals("Facebook Photos", rows(sheet));
        ListView list = (ListView) sheet.findViewById(R.id.list_share);
        // Position 1 is Photos, the second row.
        list.performItemClick(null, 1, 1);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.photos", sent.getPackage());
        assertEquals("image/*", sent.getType());
        // The share sends the last saved JPEG to the tapped app's package.
        assertEquals(jpeg, ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("Look at my monster face!", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Monster Face Photo", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The analytics event is logged under the ALAppController tag.
        assertTrue(logged("Share Platform, more, Photo, -1"));
    }

    static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ALAppController")) {
            // Matches the whole message, not part of it.
            if (item.msg.equals(event)) {
                return true;
            }
        }
        return false;
    }

    /** A random werewolf action, its sound, 512 wide and an even height from the effect view. */
    void assertVideoCommand(int frameRate, String mp4) {
        // Height scales the placeholder to a 512 wide frame, then drops to even: a 480 px wide
        // display with a 500 px placeholder gives 533.3, truncated to 533, then 532.
        int height = (int) (512 / (float) activity.getResources().getDisplayMetrics().widthPixels * fragment.mPlaceHolder.getHeight()) / 2 * 2;
        int action = pipe[2];
        // The action is random, but always one of these five.
        assertTrue(Arrays.asList(20, 21, 22, 34, 35).contains(action));
        // Length 6000 and delay 0 are fixed; only the frame rate differs between video and GIF.
        assertArrayEquals(new int[] {512, height, action, 6000, 0, frameRate}, pipe);
        String command = commands.get(0);
        // Arguments are joined by newlines; the sound input comes first, a wolf file from the
        // engine's videosound folder.
        assertTrue(command, command.startsWith("ffmpeg\n-y\n-itsoffset\n0.0\n-i\n" + DataManager.getBlazarPath() + "videosound/wolf_"));
        // The raw RGBA frames come from standard input at the given rate and size.
        assertTrue(command, command.contains("\n-r\n" + frameRate + "\n-f\nrawvideo\n-pix_fmt\nrgba\n-s\n512x" + height + "\n-i\n-\n"));
        assertTrue(command, command.endsWith("\n" + mp4));
    }

    @Test
    @Config(shadows = LoadableAd.class)
    public void shareVideoExportsAnActionOfTheMonsterRegistersTheMp4AndOpensTheShareSheet() throws Exception {
        open(true);
        share(R.id.action_share_video);
        // The progress dialog is set before another frame is drawn.
        assertTrue(Idle.until(() -> fragment.getModel().progressDialog != null, 5)); // shown before the next frame
        Dialog sheet = shareSheet(10);

        Model model = fragment.getModel();
        String mp4 = DataManager.getExportPath() + "/" + model.currentVideoName;
        assertVideoCommand(20, mp4);
        assertTrue(new File(mp4).isFile());
        // A video needs one ffmpeg call, with no second conversion.
        assertEquals(1, commands.size());

        List<ContentValues> videos = inserts(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        assertEquals(1, videos.size());
        assertEquals(mp4, videos.get(0).getAsString(MediaStore.Video.Media.DATA));
        assertEquals("video/mp4", videos.get(0).getAsString(MediaStore.Video.Media.MIME_TYPE));
        // Duration is recorded as 12000 in the video row.
        assertEquals(12000L, (long) videos.get(0).getAsLong(MediaStore.Video.Media.DURATION));
        assertTrue(ShadowToast.showedToast("Video saved"));
        progressClosed();
        assertEquals("Share video with", title(sheet));
        // The video sheet lists only apps that take video and have a bitmap icon: Facebook, then
        // Videos.
        assertEquals("Facebook Videos", rows(sheet));
        assertEquals(mp4, stream());
        LoadableAd.listener.onAdLoaded(null); // after the dialog is gone
    }

    @Test
    public void shareGifExportsAt10FpsConvertsToGifRegistersItAndOpensTheShareSheet() throws Exception {
        open(true);
        share(R.id.action_share_gif);
        // The same export path as video, but at 10 frames per second.
        assertTrue(Idle.until(() -> fragment.getModel().progressDialog != null, 5)); // shown before the next frame
        Dialog sheet = shareSheet(15);

        Model model = fragment.getModel();
        String mp4 = DataManager.getExportPath() + "/" + model.currentVideoName;
        String gif = mp4.replace(".mp4", ".gif");
        assertVideoCommand(10, mp4);
        // The second call turns the mp4 into a looping rgb24 GIF beside it, with the same name and
        // a .gif extension.
        assertEquals("ffmpeg\n-y\n-i\n" + mp4 + "\n-pix_fmt\nrgb24\n-loop\n0\n" + gif, commands.get(1));
        assertTrue(new File(gif).isFile());
        List<ContentValues> videos = inserts(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        assertEquals(1, videos.size());
        // The GIF is recorded in the video table with MIME type image/gif.
        assertEquals(gif, videos.get(0).getAsString(MediaStore.Video.Media.DATA));
        assertEquals("image/gif", videos.get(0).getAsString(MediaStore.Video.Media.MIME_TYPE));
        assertTrue(ShadowToast.showedToast("GIF saved"));
        progressClosed();
        assertEquals("Share GIF with", title(sheet));
        // The GIF sheet lists image apps, so Photos shows instead of Videos.
        assertEquals("Facebook Photos", rows(sheet));
        assertEquals(gif, stream());
    }

    @Test
    public void aGifThatCannotBeConvertedStillClosesTheProgressAndOpensTheShareSheet() throws Exception {
        // Set before open, so the recording library throws on the GIF conversion.
        failGif = true;
        open(true);
        share(R.id.action_share_gif);
        // Even with the conversion failing, the sheet opens and the progress dialog is closed.
        assertEquals("Share GIF with", title(shareSheet(15)));
        progressClosed();
    }

    @Test
    public void withoutASnapshotOrAnAppToShareWithTheToastsSaySo() throws Exception {
        open(false);
        // saveImage is called directly, not through the share menu, so no snapshot has been taken;
        // it reports the failure and records no image row.
        fragment.saveImage();
        frames(2, () -> ShadowToast.showedToast("Image could not be saved"));
        assertTrue(inserts(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());

        share(R.id.action_share_video);
        // With no target apps registered, the video is still saved, but the sheet cannot be built
        // and shareDialog stays null.
        frames(10, () -> ShadowToast.showedToast("An error occurred setting up the share sheet"));
        assertTrue(ShadowToast.showedToast("Video saved"));
        assertNull(fragment.shareDialog);
    }
}
