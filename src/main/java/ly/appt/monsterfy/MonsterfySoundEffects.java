/*
 * Maps a sound cue number to a raw audio resource according to the current monster type, then
 * starts playback through the base SoundEffects class. makeSound reads
 * ALAppController.currentMonsterType in two passes. The first pass assigns a shared cue set to a
 * group of monster types, and the second assigns type-specific cues, overwriting the first when
 * both match. The instance playSound and stopLaunchSound manage one MediaPlayer held in a static
 * field, so every instance and call shares and replaces the same player.
 */
package ly.appt.monsterfy;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.SoundEffects;

import prank.world.linkaadharwithpan.R;

public class MonsterfySoundEffects extends SoundEffects {
    /**
     * Shared by all instances; set by playSound, stopped by stopLaunchSound, and released only
     * when the next playSound call replaces it.
     */
    static MediaPlayer mediaPlayer = null;
    /**
     * Cue numbers for the ghost puke sequence. Only MIDDLE1 through END (41–47) have ghost sounds,
     * so 40 plays nothing for a ghost, while for the zombie types the same numbers select fire and
     * piranha sounds.
     */
    static final int MONSTERIFY_PUKE_START_SE = 40;
    static final int MONSTERIFY_PUKE_MIDDLE1_SE = 41;
    static final int MONSTERIFY_PUKE_MIDDLE2_SE = 42;
    static final int MONSTERIFY_PUKE_MIDDLE3_SE = 43;
    static final int MONSTERIFY_PUKE_MIDDLE4_SE = 44;
    static final int MONSTERIFY_PUKE_MIDDLE5_SE = 45;
    static final int MONSTERIFY_PUKE_MIDDLE6_SE = 46;
    static final int MONSTERIFY_PUKE_END_SE = 47;
    static final int MONSTERIFY_JOKER_LAUGH1_SE = 48;
    static final int MONSTERIFY_JOKER_LAUGH2_SE = 49;    
    /**
     * Has the same value as the tongue cue 75 in the shared set, so passing it plays that tongue
     * sound for the monster types in the first pass.
     */
    static final int DEADYOURSELF_EATING_FINGER_SE = 75;

    /**
     * makeSound and playSound take their context from ApptlyApplication.context(), not from this
     * argument.
     */
    public MonsterfySoundEffects(Context context) {
    }

    /**
     * type is a cue number whose meaning depends on the monster type; loop is passed on unchanged
     * for repeating playback.
     */
    public static void makeSound(int type, boolean loop) {
        // Stays 0 when no case in either pass matches, and 0 means no sound is played.
        int resourceId = 0;

        // Zombie-like monster types share the same base sound set
        switch(ALAppController.currentMonsterType) {
            // Each label is a MonsterfyModel constant divided by 10 with integer division, so
            // currentMonsterType is compared with that quotient; Java rejects duplicate case
            // labels, so every quotient within one switch is distinct.
            case MonsterfyModel.ZOMBIE0 / 10:
            case MonsterfyModel.ZOMBIE1 / 10:
            case MonsterfyModel.ZOMBIE2 / 10:
            case MonsterfyModel.GHOUL / 10:
            case MonsterfyModel.DEVIL / 10:
            case MonsterfyModel.PUPPET / 10:
            case MonsterfyModel.INSECT / 10:
            case MonsterfyModel.CYCLOPS / 10:
            case MonsterfyModel.BRIDE / 10:
            case MonsterfyModel.DEMON / 10:
            case MonsterfyModel.LIGHTNINGDEMON / 10:
            case MonsterfyModel.ALIEN / 10:
                // Shared cues are 9 and 73 to 88. None of these numbers appears in the zombie
                // branch of the second switch, so for the zombie types they survive; for DEMON
                // only 34 is added later, which is not in this set.
                switch(type) {
                    case 9:
                        resourceId = R.raw.zombify_forehead;
                        break;
                    case 73:
                        resourceId = R.raw.zombify_meat;
                        break;
                    case 74:
                        resourceId = R.raw.zombify_teeth;
                        break;
                    case 75:
                        resourceId = R.raw.zombify_tongue;
                        break;
                    case 76:
                        resourceId = R.raw.zombify_fangin;
                        break;
                    case 77:
                        resourceId = R.raw.zombify_reveala;
                        break;
                    case 78:
                        resourceId = R.raw.zombify_revealb;
                        break;
                    case 79:
                        resourceId = R.raw.zombify_revealc;
                        break;
                    case 80:
                        resourceId = R.raw.zombify_reveald;
                        break;
                    case 81:
                        resourceId = R.raw.zombify_frenzya;
                        break;
                    case 82:
                        resourceId = R.raw.zombify_idle;
                        break;
                    case 83:
                        resourceId = R.raw.zombify_teethb;
                        break;
                    case 84:
                        resourceId = R.raw.zombify_teethc;
                        break;
                    case 85:
                        resourceId = R.raw.zombify_teethd;
                        break;
                    case 86:
                        resourceId = R.raw.zombify_teethe;
                        break;
                    case 87:
                        resourceId = R.raw.zombify_teethf;
                        break;
                    case 88:
                        resourceId = R.raw.zombify_teethg;
                        break;
                }
                break;

            // Monster types not listed here, such as GHOST, MEDUSA and ROBOT, get their cues only
            // from the second switch.
            default:
                break;
        }
        
        // Second pass: a match here replaces any value from the first pass, and a cue with no
        // entry here keeps the first-pass value.
        switch(ALAppController.currentMonsterType) {
            case MonsterfyModel.ZOMBIE0 / 10:
            case MonsterfyModel.ZOMBIE1 / 10:
            case MonsterfyModel.ZOMBIE2 / 10:
                // Zombie types add fire (34–42), piranha (43–49, 56) and gunshot (89–97) cues on
                // top of the shared set. For example, type 41 gives zombify_fire_breakd here but
                // monsterify_ghost_puke01 for a ghost.
                switch(type) {
                    case 34:
                        resourceId = R.raw.zombify_fire_firea;
                        break;
                    case 35:
                        resourceId = R.raw.zombify_fire_fireb;
                        break;
                    case 36:
                        resourceId = R.raw.zombify_fire_firec;
                        break;
                    case 37:
                        resourceId = R.raw.zombify_fire_burn;
                        break;
                    case 38:
                        resourceId = R.raw.zombify_fire_breaka;
                        break;
                    case 39:
                        resourceId = R.raw.zombify_fire_breakb;
                        break;
                    case 40:
                        resourceId = R.raw.zombify_fire_breakc;
                        break; 
                    case 41:
                        resourceId = R.raw.zombify_fire_breakd;
                        break;    
                    case 42:
                        resourceId = R.raw.zombify_fire_exp;
                        break;
                    case 43:
                        resourceId = R.raw.zombify_piranha_water_in;
                        break;
                    case 44:
                        resourceId = R.raw.zombify_piranha_bitea;
                        break;
                    case 45:
                        resourceId = R.raw.zombify_piranha_biteb;
                        break;
                    case 46:
                        resourceId = R.raw.zombify_piranha_througha;
                        break;
                    case 47:
                        resourceId = R.raw.zombify_piranha_throughb;
                        break;    
                    case 48:
                        resourceId = R.raw.zombify_piranha_bite_all;    
                        break;
                    case 49:
                        resourceId = R.raw.zombify_piranha_water_out;
                        break;
                    case 56:
                        resourceId = R.raw.zombify_piranha_water_loop;
                        break;
                    case 89:
                        resourceId = R.raw.zombify_gunshot_gun;
                        break;
                    case 90:
                        resourceId = R.raw.zombify_gunshot_exp;
                        break;
                    case 91:
                        resourceId = R.raw.zombify_gunshot_shotgun;
                        break;
                    case 92:
                        resourceId = R.raw.zombify_gunshot_shotgunexp;
                        break;
                    case 93:
                        resourceId = R.raw.zombify_gunshot_machinegun;
                        break;
                    case 94:
                        resourceId = R.raw.zombify_gunshot_machinegun2;
                        break;
                    case 95:
                        resourceId = R.raw.zombify_gunshot_machinegunexp;
                        break;
                    case 96:
                        resourceId = R.raw.zombify_gunshot_cartridge;
                        break;
                    case 97:
                        resourceId = R.raw.zombify_gunshot_cartridge2;
                        break; 
                }
                break;

            case MonsterfyModel.GHOST / 10:
            	// Ghost has no shared set, so only cues 41–47 play; the labels are the class
            	// constants rather than literals, with the same values.
            	switch(type) {
            		case MONSTERIFY_PUKE_MIDDLE1_SE:
            			resourceId = R.raw.monsterify_ghost_puke01;
            		break;
            		case MONSTERIFY_PUKE_MIDDLE2_SE:
            			resourceId = R.raw.monsterify_ghost_puke02;
            		break;
            		case MONSTERIFY_PUKE_MIDDLE3_SE:
            			resourceId = R.raw.monsterify_ghost_puke03;
            		break;
            		case MONSTERIFY_PUKE_MIDDLE4_SE:
            			resourceId = R.raw.monsterify_ghost_puke04;
            		break;
            		case MONSTERIFY_PUKE_MIDDLE5_SE:
            			resourceId = R.raw.monsterify_ghost_puke05;
            		break;
            		case MONSTERIFY_PUKE_MIDDLE6_SE:
            			resourceId = R.raw.monsterify_ghost_puke06;
            		break;
            		case MONSTERIFY_PUKE_END_SE:
            			resourceId = R.raw.monsterify_ghost_puke07;
            		break;
            	}
                break;

            // DEMON also matched the first pass, so it keeps the shared cues and gains only the
            // fire cue 34.
            case MonsterfyModel.DEMON / 10:
                switch(type) {
                    case 34:
                        resourceId = R.raw.zombify_fire_firea;
                        break;
                }
                break;

            // MEDUSA is absent from the first pass, so only 77, 78, 82 and 121 produce sound;
            // every other cue leaves resourceId at 0.
            case MonsterfyModel.MEDUSA / 10:
                switch(type) {
                    case 77:
                        resourceId = R.raw.reveala22050m;
                        break;                    
                    case 78:
                        resourceId = R.raw.revealb22050m;
                        break;
                    case 82:
                        resourceId = R.raw.idol_loop22050m;
                        break;
                    case 121:
                        resourceId = R.raw.growlb22050m;
                        break;
                }
                break;

            // ROBOT mirrors the shared cue numbers (9, 73–88) with its own robotify resources,
            // since it is not in the first pass.
            case MonsterfyModel.ROBOT / 10:
                switch(type) {
                    case 9:
                        resourceId = R.raw.robotify_forehead;
                        break;
                    case 73:
                        resourceId = R.raw.robotify_meat;
                        break;
                    case 74:
                        resourceId = R.raw.robotify_teeth;
                        break;
                    case 75:
                        resourceId = R.raw.robotify_tongue;
                        break;
                    case 76:
                        resourceId = R.raw.robotify_fangin;
                        break;
                    case 77:
                        resourceId = R.raw.robotify_reveala;
                        break;
                    case 78:
                        resourceId = R.raw.robotify_revealb;
                        break;
                    case 79:
                        resourceId = R.raw.robotify_revealc;
                        break;
                    case 80:
                        resourceId = R.raw.robotify_reveald;
                        break;
                    case 81:
                        resourceId = R.raw.robotify_frenzya;
                        break;
                    case 82:
                        resourceId = R.raw.robotify_idle;
                        break;
                    case 83:
                        resourceId = R.raw.robotify_teethb;
                        break;
                    case 84:
                        resourceId = R.raw.robotify_teethc;
                        break;
                    case 85:
                        resourceId = R.raw.robotify_teethd;
                        break;
                    case 86:
                        resourceId = R.raw.robotify_teethe;
                        break;
                    case 87:
                        resourceId = R.raw.robotify_teethf;
                        break;
                    case 88:
                        resourceId = R.raw.robotify_teethg;
                        break;
                }
                break;

            // Unmatched monster types keep whatever the first pass chose, possibly 0, in which
            // case nothing plays.
            default:
                break;
        }

        // Playback is handed to SoundEffects.playSound together with the type and the loop
        // flag.
        if(resourceId != 0) SoundEffects.playSound(ApptlyApplication.context(), resourceId, type, loop);
    }

    /**
     * Only one player exists at a time. The previous one is released before a new one is created.
     * The loop flag makes the sound repeat.
     */
    public void playSound(int resourceId, boolean loop) {
        // Unlike makeSound, this instance method plays directly with the static player instead of
        // delegating to SoundEffects.playSound.
        Context context = ApptlyApplication.context();
        Uri path = Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId);
        
        // Without the release, the old player's native resources would stay held after the field
        // is overwritten.
        if (MonsterfySoundEffects.mediaPlayer != null) MonsterfySoundEffects.mediaPlayer.release();
        MonsterfySoundEffects.mediaPlayer = new MediaPlayer();

        if (MonsterfySoundEffects.mediaPlayer != null) {
                // setLooping is valid in the player's idle state, so it can come before
                // setDataSource.
                MonsterfySoundEffects.mediaPlayer.setLooping(loop);
                try {
                        MonsterfySoundEffects.mediaPlayer.setDataSource(context, path);
                        // prepare is synchronous, so this call blocks until the audio is ready;
                        // only IOException is caught, and other exceptions thrown by these calls
                        // propagate to the caller.
                        MonsterfySoundEffects.mediaPlayer.prepare();
                        MonsterfySoundEffects.mediaPlayer.start();
                } catch (IOException e) {
                		// On a data source or prepare failure, the player is reset but stays
                		// assigned. The next call releases it.
                		MonsterfySoundEffects.mediaPlayer.reset();
                        // The stack trace goes to standard error only; the caller gets no signal
                        // that no sound started.
                        e.printStackTrace();

                }

        }

    }

    @Override
    public void stopLaunchSound() {
        // stop leaves the player assigned but unusable until prepared again; it is released on the
        // next playSound call, and when no player exists this does nothing.
        if (mediaPlayer != null) mediaPlayer.stop();
    }

}
