/*
 * Tests of the face set-up behind a new photo. Drawing the first frame on the new-face screen
 * writes FaceCoordinates.txt and five texture PNGs into the working image folder, and applies the
 * default Ghost effect in mode 400, which the EngineCalls shadow records. FaceVectorsFile turns
 * pixel points into coordinates divided by the image height, moves the mouth onto the eye axis and
 * estimates the ears. A Model without placed points writes neither file.
 */
package ly.appt.blazar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.List;

import ly.appt.EngineCalls;
import ly.appt.GLFrames;
import ly.appt.datamanager.DataManager;
import ly.appt.model.FaceVectors;
import ly.appt.monsterfy.effects.Ghost;
import ly.appt.newphoto.EffectsScreen;
import ly.appt.newphoto.NewPhotoActivity;

import prank.world.linkaadharwithpan.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EngineCalls.class)
@RunWith(RobolectricTestRunner.class)
public class NewFaceTest {

    @Before
    public void clearCalls() {
        // calls is a static list that every test shares. Without clearing it, engine calls from an
        // earlier test would break the exact list comparison below.
        EngineCalls.calls.clear();
    }

    /**
     * Takes a line of the form "x y" split on one space, and compares each float within 1e-4.
     */
    private static void assertPoint(String line, float x, float y) {
        String[] xy = line.split(" ");
        assertEquals(x, Float.parseFloat(xy[0]), 1e-4);
        assertEquals(y, Float.parseFloat(xy[1]), 1e-4);
    }

    @Test
    public void firstFrameWritesThePlacedPointsAndTexturesAndAppliesTheDefaultEffect() throws Exception {
        NewPhotoActivity activity = EffectsScreen.openNewFace();
        View progress = activity.findViewById(R.id.progressbarLoadFace);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // The pixel function returns 0 everywhere. The assertions below expect the files and the
        // effect mode to exist once this first frame has been drawn.
        EffectsScreen.load(activity, GLFrames.gl((x, y) -> 0));

        File working = new File(DataManager.getWorkingImagePath());
        FaceVectors placed = activity.getCurrentFaceVectors();
        // Both coordinates are divided by the height and y is flipped as (h − y) / h. With h =
        // 400, an eye at (100, 100) becomes 0.25 0.75.
        float h = activity.getCurrentBitmap().getHeight();
        List<String> lines = Files.readAllLines(new File(working, "FaceCoordinates.txt").toPath());
        // The first line "10" is followed by ten point lines; only the first three are checked
        // here.
        assertEquals(11, lines.size());
        assertEquals("10", lines.get(0));
        assertPoint(lines.get(1), placed.leftEye.x / h, (h - placed.leftEye.y) / h);
        assertPoint(lines.get(2), placed.rightEye.x / h, (h - placed.rightEye.y) / h);
        // The eyes sit level, so the mouth is moved onto the vertical through their midpoint.
        assertPoint(lines.get(3), (placed.leftEye.x + placed.rightEye.x) / 2f / h, (h - placed.mouth.y) / h);

        // Every texture must be h pixels tall and hold 0xffe0b090 at (h/2, h/2), so each one is
        // also wider than h/2.
        for (String texture : new String[] {"fatb", "fats", "Ufat", "wig2", "face"}) {
            Bitmap bitmap = BitmapFactory.decodeFile(new File(working, texture + ".png").getPath());
            assertEquals(texture, (int) h, bitmap.getHeight());
            assertEquals(texture, 0xffe0b090, bitmap.getPixel((int) h / 2, (int) h / 2));
        }

        // The list holds a single call, so this path makes no action, thumbnail or faceInitialize
        // call.
        assertEquals(List.of("mode 400"), EngineCalls.calls);
        // The effect file holds a serialized effect object followed by its int mode, the layout
        // CreationsTest.makeCreation also writes.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(working, "effect")))) {
            assertTrue(in.readObject() instanceof Ghost);
            assertEquals(400, in.readInt());
        }
        assertEquals(View.VISIBLE, EffectsScreen.tile(activity, 0).findViewById(R.id.selectionView).getVisibility());
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    @Test
    public void mouthIsMovedOntoTheEyeAxisAndEarsAreEstimatedUnlessBothArePlaced() {
        // The eyes sit level at y = 100 and the mouth is off to the side at x = 170. Its x is
        // replaced by the eyes' midpoint 150, so 150/400 = 0.375, and y gives (400 − 300)/400 =
        // 0.25.
        FaceVectorsFile tilted = FaceVectorsFile.CreateFromFaceVectors(
                new FaceVectors(new Point(100, 100), new Point(200, 100), new Point(170, 300)), 400);
        assertEquals(0.375f, tilted.mouthCenter.x, 1e-5);
        assertEquals(0.25f, tilted.mouthCenter.y, 1e-5);
        // Estimated ears take the left eye's height and lie outside the eyes.
        assertEquals(tilted.leftEye.y, tilted.leftEar.y, 1e-5);
        assertTrue(tilted.leftEar.x < tilted.leftEye.x && tilted.rightEar.x > tilted.rightEye.x);

        // Here only the left ear, (20, 120), is given. It is still estimated, equal to the one
        // from three points, so placed ears count only when both are present.
        FaceVectorsFile oneEar = FaceVectorsFile.CreateFromFaceVectors(
                new FaceVectors(new Point(100, 100), new Point(20, 120), new Point(200, 100), null, new Point(150, 300)), 400);
        assertEquals(tilted.leftEar.x, oneEar.leftEar.x, 1e-5);
        FaceVectorsFile bothEars = FaceVectorsFile.CreateFromFaceVectors(
                new FaceVectors(new Point(100, 100), new Point(20, 120), new Point(200, 100), new Point(280, 120), new Point(150, 300)), 400);
        // Both ears are given, so they are used as placed: left ear x is 20/400 = 0.05, and right
        // ear y is (400 − 120)/400 = 0.7.
        assertEquals(0.05f, bothEars.leftEar.x, 1e-5);
        assertEquals(0.7f, bothEars.rightEar.y, 1e-5);
    }

    @Test
    public void withoutPlacedPointsNoFaceIsWritten() throws Exception {
        EffectsScreen.prepareApp();
        File dir = Files.createTempDirectory("face").toFile();
        // The null argument leaves the model with no placed points over an 8x8 bitmap, so
        // writeFiles must skip the coordinates file and the face texture.
        Model model = AppModelFactory.create(org.robolectric.RuntimeEnvironment.getApplication(), dir.getPath(),
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), null, new Ghost(), false);
        model.writeFiles();
        assertFalse(new File(dir, "FaceCoordinates.txt").exists());
        assertFalse(new File(dir, "face.png").exists());
    }
}
