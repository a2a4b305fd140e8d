/*
 * Robolectric tests of the monster effect tiles on NewPhotoActivity's effects screen. EngineCalls
 * records engine calls as strings, MonsterfyEffectFile reads the effect file back from the working
 * image folder, and the ShadowMediaPlayer provider records sound sources. The tests check all
 * three after EffectsScreen.tap and load, covering effect application and retaps, an unreadable
 * sound, ghost effects that need a second tap, and the ad count behind tile 23.
 */
package ly.appt.monsterfy;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.ALAppController;
import ly.appt.EngineCalls;
import ly.appt.GLFrames;
import ly.appt.Idle;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.monsterfy.effects.BuyAll;
import ly.appt.monsterfy.effects.Cyclops;
import ly.appt.monsterfy.effects.Vampire;
import ly.appt.newphoto.EffectsFragment;
import ly.appt.newphoto.EffectsScreen;
import ly.appt.newphoto.NewPhotoActivity;

import prank.world.linkaadharwithpan.GoogleAds;
import prank.world.linkaadharwithpan.Preferance;
import prank.world.linkaadharwithpan.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EngineCalls.class)
@RunWith(RobolectricTestRunner.class)
public class MonsterEffectsTest {
    /**
     * Tile indices in the effect picker, in the order of R.array.effects.
     */
    static final int GHOST1 = 1, GHOST2 = 2, VAMPIRE = 8, DEVIL = 10, CYCLOPS = 13;

    final List<DataSource> sounds = new ArrayList<>();
    final GL10 gl = GLFrames.gl((x, y) -> 0);
    NewPhotoActivity activity;

    @Before
    public void smallHorde() {
        // numOfHorde is static. At 1, with nothing bought, ghost effects need a second tap; the
        // ghost test changes it and sets it back.
        ALAppController.numOfHorde = 1;
    }

    @Before
    public void openEffects() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            // Each source is recorded and reported as 60000 ms long with no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        activity = EffectsScreen.openNewFace();
        EffectsScreen.load(activity, gl);
        // Calls made while opening and loading are dropped, so each test sees only those from its
        // own taps.
        EngineCalls.calls.clear();
    }

    MonsterfyModel model() {
        return (MonsterfyModel) activity.mEffectsFragment.getModel();
    }

    MonsterfyEffectFile effectFile() {
        return MonsterfyEffectFile.read(DataManager.getWorkingImagePath() + "/effect");
    }

    void assertOnlySelected(int index) {
        // Every one of the 24 tiles is checked: only the given one shows its marker, and all
        // others are GONE.
        for (int i = 0; i < 24; i++) {
            View marker = EffectsScreen.tile(activity, i).findViewById(R.id.selectionView);
            assertEquals("tile " + i, i == index ? View.VISIBLE : View.GONE, marker.getVisibility());
        }
    }

    @Test
    public void tapAppliesEffectWithItsSoundAndRevealAndRetapChangesNothing() throws Exception {
        String[] effects = activity.getResources().getStringArray(R.array.effects);
        for (int i = 0; i < effects.length; i++) {
            EffectView tile = EffectsScreen.tile(activity, i);
            assertEquals(effects[i], tile.getEffect().getClass().getName());
            ImageView image = tile.findViewById(R.id.effect_image);
            assertEquals(tile.getEffect().getImageResource(), shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        EffectsScreen.tap(activity, VAMPIRE);
        // The tap sends mode 200 and writes it with Vampire to the effect file, with monster type
        // 20. The next load adds action 19, then action 20.
        assertEquals(List.of("mode 200"), EngineCalls.calls);
        assertTrue(effectFile().effect instanceof Vampire);
        assertEquals(200, effectFile().monster_effect);
        assertEquals(20, ALAppController.currentMonsterType);
        assertEquals("Vampire", ALAppController.currentContentType);
        assertEquals("vampire_pale_original", ALAppController.currentContentName);
        assertOnlySelected(VAMPIRE);
        assertTrue(model().getVideoSoundPath(21).endsWith("videosound/growla22050m.mp4"));
        EffectsScreen.load(activity, gl);
        assertTrue(Idle.until(() -> EngineCalls.calls.contains("action 20"), 30));
        assertEquals(List.of("mode 200", "action 19", "action 20"), EngineCalls.calls);

        EffectsScreen.tap(activity, CYCLOPS);
        assertTrue(effectFile().effect instanceof Cyclops);
        assertEquals("cyclops_huge_iris", ALAppController.currentContentName);
        assertTrue(model().getVideoSoundPath(60).endsWith("videosound/zombify_reveala.mp4"));
        assertOnlySelected(CYCLOPS);
        Uri sound = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.zombify_reveald);
        // Only the Cyclops reveal reached the media provider, so the Vampire tap before it gave no
        // player a source.
        assertEquals(List.of(DataSource.toDataSource(activity, sound)), sounds);
        EffectsScreen.load(activity, gl);

        EngineCalls.calls.clear();
        // A retap of the selected tile must send nothing and leave the file unwritten, which its
        // unchanged modification time shows.
        long written = new File(DataManager.getWorkingImagePath(), "effect").lastModified();
        EffectsScreen.tap(activity, CYCLOPS);
        assertEquals(List.of(), EngineCalls.calls);
        assertEquals(written, new File(DataManager.getWorkingImagePath(), "effect").lastModified());
        assertOnlySelected(CYCLOPS);
    }

    @Test
    public void aSoundThatCannotBeReadLeavesTheTapApplied() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Null media info makes the source unreadable, and ASSERT makes each existing player
            // throw on a call in a wrong state.
            players.forEach(shadow -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT)); // a real player throws
            return null;
        });
        EffectsScreen.tap(activity, CYCLOPS);
        // The players are set back to SILENT so later player calls do not fail; the tap must still
        // have written Cyclops.
        players.forEach(shadow -> shadow.setInvalidStateBehavior(InvalidStateBehavior.SILENT));
        assertTrue(effectFile().effect instanceof Cyclops);
    }

    @Test
    public void inviteGhostsNeedASecondTapWhileTheHordeIsSmallAndNothingIsBought() throws Exception {
        // With a horde of 1 and nothing bought, the first ghost tap only writes 400 and calls
        // nothing, and the second applies 401.
        EffectsScreen.tap(activity, GHOST1);
        assertEquals(List.of(), EngineCalls.calls);
        assertEquals(400, effectFile().monster_effect);
        EffectsScreen.tap(activity, GHOST1);
        assertEquals(List.of("mode 401"), EngineCalls.calls);
        assertEquals("ghost_yellow_eye_glow", ALAppController.currentContentName);
        EffectsScreen.load(activity, gl);
        EffectsScreen.tap(activity, GHOST2);
        assertEquals(402, effectFile().monster_effect);

        ALAppController.numOfHorde = 2;
        // openEffects rebuilds the screen with the new horde size, and at 2 a single GHOST2 tap
        // writes 402.
        openEffects();
        EffectsScreen.tap(activity, GHOST2);
        assertEquals(402, effectFile().monster_effect);

        ALAppController.numOfHorde = 1;
        openEffects();
        // Unlocking BuyAll counts as buying everything and hides tile 23, after which one GHOST1
        // tap writes 401.
        model().unlockEffect(new BuyAll());
        assertTrue(ALAppController.didPurchaseAll());
        assertEquals(View.GONE, EffectsScreen.tile(activity, 23).getVisibility());
        EffectsScreen.tap(activity, GHOST1);
        assertEquals(401, effectFile().monster_effect);
    }

    @Test
    public void moreOpensTheAppsDialogAndEveryFifthTapAsksForAnAd() throws Exception {
        int[] tiles = {VAMPIRE, DEVIL, CYCLOPS, VAMPIRE};
        for (int i = 0; i < tiles.length; i++) {
            EffectsScreen.tap(activity, tiles[i]);
            EffectsScreen.load(activity, gl);
            // Each applied tile plus load raises the stored ad click count by one, up to 4, and no
            // interstitial exists yet.
            assertEquals(i + 1, Preferance.getAdsClickCount(activity));
        }
        Field ad = GoogleAds.class.getDeclaredField("interstitial");
        ad.setAccessible(true);
        assertNull(ad.get(EffectsFragment.googleAds));
        assertFalse(activity.mEffectsFragment.dialog.isShowing());
        // The fifth counted tap is on tile 23. It shows the apps dialog, resets the count to 0 and
        // creates the interstitial, which is read by reflection.
        EffectsScreen.tap(activity, 23);
        assertTrue(activity.mEffectsFragment.dialog.isShowing());
        assertEquals(0, Preferance.getAdsClickCount(activity));
        assertNotNull(ad.get(EffectsFragment.googleAds));
    }
}
