/*
 * Drives a monster face effect on a photo: it holds the selected effect code, sends it to the
 * native GL library through engine.getGl2jniLib(), and keeps the effect picker, sounds, reveal
 * animations and video clips in step with it. Effect codes group by value / 10, and that quotient
 * is what ALAppController.currentMonsterType, getContentType, getRandomVideoAction and
 * playRevealAnimation switch on. A change goes through setEffect, which sets shouldDoAction so the
 * next handleRevealActions plays the reveal once, and which posts the per-effect native calls to
 * the shared static handler. The code is stored in an "effect" file under imageDirPath:
 * readEffectFile loads it into both monster_effect and monster_effect_org, saveEffect writes it,
 * and didChangeEffect compares the two. Touch events go to three gesture detectors whose only
 * visible work is clearing the native prop number when a gesture ends.
 */
package ly.appt.monsterfy;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apptly.glJni.GL2JNILib;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.RotateGestureDetector;
import ly.appt.SoundEffects;
import ly.appt.blazar.Model;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.helper.GLSnapshotHelper;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;
import ly.appt.newphoto.NewPhotoActivity;

import prank.world.linkaadharwithpan.R;

/**
 * Builds on Model, using its engine, effect, mContext, imageDirPath and flags such as
 * isProcessing, shouldDoAction and didEdit, which are inherited rather than declared here.
 */
public class MonsterfyModel extends Model {

    /**
     * Action 0 means no video action; getRandomVideoAction falls back to it for codes with no clip
     * list, and both constructors start currentVideoAction there.
     */
    public static final int NONE_ACTION_INDEX = 0;
    /**
     * Effect codes whose quotient by 10 is the monster type, so WOLF2 (102) and WOLF4 (104) share
     * type 10 with WOLF, while the zombie codes 0, 10 and 20 give types 0, 1 and 2; that is why
     * every type switch lists all three zombie cases.
     */
    public static final int ZOMBIE0 = 0, ZOMBIE1 = 10, ZOMBIE2 = 20;      // zombie
    public static final int WOLF = 100, WOLF2 = 102, WOLF4 = 104;         // werewolf
    public static final int VAMPIRE = 200;                                // vampire
    public static final int GHOUL = 300;                                  // ghoul
    /**
     * GHOST1 and GHOST2 are the variants that setEffect holds back while effectValid is set; all
     * three ghost codes share type 40.
     */
    public static final int GHOST = 400, GHOST1 = 401, GHOST2 = 402;      // ghost
    public static final int DEVIL = 501;                                  // devil
    public static final int PUPPET = 600;                                 // puppet
    public static final int INSECT = 700;                                 // insect
    public static final int CYCLOPS = 800, CYCLOPS1 = 801;                // cyclops
    public static final int BRIDE = 900;                                  // bride
    public static final int CLOWN = 1000;                                 // clown
    public static final int DEMON = 1100;                                 // demon
    public static final int MEDUSA = 1200;                                // medusa
    public static final int LIGHTNINGDEMON = 1300;                        // lightning
    public static final int ALIEN = 1400;                                 // alien
    public static final int ROBOT = 1500;                                 // robot

    /**
     * EDIT and BUYALL are effect modes of picker entries that are not monsters: EDIT sends
     * setEffect into edit mode, and BUYALL marks the entry hidden once everything is bought; their
     * quotients 999 and 1000 match no case in the type switches.
     */
    public static final int EDIT = 9999;
    public static final int BUYALL = 10000;

    /**
     * Event ids passed to startMonsterfyEvent in the native library; in this class only
     * MONSTERFY_EVENT_ELECTROCUTE is sent, for the ghoul.
     */
    public final int MONSTERFY_EVENT_TOUCHOFSUN = 0;
    public final int MONSTERFY_EVENT_SILVERCROSS = 1;
    public final int MONSTERFY_EVENT_HOLYWATER = 2;
    public final int MONSTERFY_EVENT_REDEYE = 3;
    public final int MONSTERFY_EVENT_FULLMOON = 4;
    public final int MONSTERFY_EVENT_GUNSHOTPISTOL = 5;
    public final int MONSTERFY_EVENT_GUNSHOTSHOTGUN = 6;
    public final int MONSTERFY_EVENT_GUNSHOTMACHINEGUN = 7;
    public final int MONSTERFY_EVENT_FIRE = 8;
    public final int MONSTERFY_EVENT_PIRANHA = 9;
    public final int MONSTERFY_EVENT_ELECTROCUTE = 10;


    protected int monster_effect;               // current selected monster effect
    protected int monster_effect_org;           // monster effect read from the effect file

    /**
     * Candidate action numbers for getRandomVideoAction, written in decimal while the switches
     * below mostly use hex: zombie 56, 57, 58, 60, 64 are 0x38, 0x39, 0x3a, 0x3c, 0x40, and wolf
     * 20, 21, 22, 34, 35 are 0x14, 0x15, 0x16, 0x22, 0x23, matching the cases in
     * getVideoSoundPath.
     */
    int[] zombie_video_actions = {56, 57, 58, 60, 64};
    int[] vampire_video_actions = {17, 18, 19, 21, 22};
    int[] wolf_video_actions = {20, 21, 22, 34, 35};
    int[] clown_video_actions = {82, 83};
    /**
     * Robot numbers 60 to 64 are looked up in the robot switch of getVideoSoundPath, not the
     * zombie one, even though 60 and 64 also appear there as 0x3c and 0x40.
     */
    int[] robot_video_actions = {60, 61, 62, 63, 64};

    /**
     * One static Handler for all instances; new Handler() binds it to the looper of the thread
     * that initialises the class, and every post in this class goes through it except the 500
     * delay in postLoadingFace.
     */
    private static final Handler handler = new Handler();
    /**
     * Gate for the ghost variants in setEffect; starts true and is cleared either by the first
     * held-back attempt or by EffectValidOnClickListener, after which setEffect no longer blocks
     * them.
     */
    private boolean effectValid = true;

    /**
     * Detectors built in both constructors and fed by the handle*Gesture methods; their listeners
     * return true but do nothing, so they matter only for the prop reset done on ACTION_UP and
     * ACTION_CANCEL.
     */
    PanGestureListener listener;
    PanGestureDetector detector;
    CustomRotationGestureDetector rotateGestureDetector;
    CustomScaleGestureDetector scaleGestureDetector;

    /**
     * Face data and source photo kept by the creating constructor for writeFiles; the constructor
     * that loads from imageDirPath leaves both null.
     */
    public FaceVectors face;
    public Bitmap bitmap;

    /**
     * Reopens a saved result from imageDirPath: the effect code comes from the effect file instead
     * of an argument, and isSetUp and shouldResetEvent stay false, the reverse of the creating
     * constructor.
     */
    public MonsterfyModel(Context context, String imageDirPath) {
        super(context, imageDirPath);

        listener = new PanGestureListener();
        // The detectors take the application context from ApptlyApplication, not the context
        // passed in.
        detector = new PanGestureDetector(ApptlyApplication.context(), listener);
        rotateGestureDetector = new CustomRotationGestureDetector(new RotateGestureDetector.SimpleOnRotateGestureDetector() {
            @Override
            public boolean onRotate(float degrees, float focusX, float focusY) {
                return true;
            }
        });
        scaleGestureDetector = new CustomScaleGestureDetector(ApptlyApplication.context(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        });

        shouldResetEvent = false;
        isSetUp = false;
        // readEffectFile calls into engine, so it relies on super having set engine; it fills
        // monster_effect before the monster type is derived from it below.
        readEffectFile();
        setLoaded();

        currentVideoAction = NONE_ACTION_INDEX;
        // isProcessing stays true until postLoadingFace clears it 500 after being called.
        isProcessing = true;

        //
        // monster type of the loaded effect
        //
        ALAppController.currentMonsterType = monster_effect / 10;
    }

    /**
     * Builds a new result from a photo and face: initializeCreate takes the bitmap, saveEffect
     * writes the effect file at once, and the bitmap and face are kept for writeFiles.
     * monster_effect is not assigned here, so saveEffect records the field's default 0.
     */
    public MonsterfyModel(Context context, String imageDirPath, Bitmap bitmap, FaceVectors face, Effect effect, boolean isMale) {
        super(context, imageDirPath);

        listener = new PanGestureListener();
        detector = new PanGestureDetector(ApptlyApplication.context(), listener);
        rotateGestureDetector = new CustomRotationGestureDetector(new RotateGestureDetector.SimpleOnRotateGestureDetector() {
            @Override
            public boolean onRotate(float degrees, float focusX, float focusY) {
                return true;
            }
        });
        scaleGestureDetector = new CustomScaleGestureDetector(ApptlyApplication.context(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        });
        initializeCreate(bitmap);
        saveEffect(effect);

        // shouldResetEvent and isSetUp are true here and false in the loading constructor.
        shouldResetEvent = true;
        isSetUp = true;
        this.face = face;
        this.bitmap = bitmap;
        currentVideoAction = NONE_ACTION_INDEX;
        isProcessing = true;
    }

    // (re)set effect
    @Override
    public void setEffect(Effect effect) {
        // A null effect only hides the progress bar, so a spinner shown earlier does not stay up.
        if (effect == null) {
            hideProgressBar();
            return;
        }
        // Reselecting the code already shown does nothing: no sound stop, no native call and no
        // reveal.
        final int effectMode = effect.getEffectMode(true);
        if (effectMode == monster_effect) {
            return;
        }
        // While effectValid holds, a ghost variant (401 or 402) with fewer than two horde members
        // and nothing purchased is not applied; the call only clears effectValid, so the same
        // request made again passes through to the else branch.
        if (effectValid == true && (effectMode == GHOST1 || effectMode == GHOST2) && ALAppController.numOfHorde < 2 && !ALAppController.didPurchaseAll()) {
            effectValid = false;
        } else {
            // Sound and native events of the previous effect are stopped first, also before
            // switching to edit mode.
            SoundEffects.stopSound();          // stop sound effect

            final GL2JNILib gl2JNILib = this.engine.getGl2jniLib();
            this.engine.getGl2jniLib().stopAllEvents();

            // EDIT returns here before currentMonsterType, monster_effect and shouldDoAction are
            // touched, so the previous monster stays current underneath edit mode.
            if (effectMode == EDIT) {
                prepareEditMode();
                return;
            }

            // Example: LIGHTNINGDEMON 1300 gives type 130 and WOLF2 102 gives type 10;
            // playRevealAnimation and getVideoSoundPath switch on this value.
            ALAppController.currentMonsterType = effectMode / 10;

            // Read and cleared by handleRevealActions, which plays the reveal once per change.
            this.shouldDoAction = true;
            monster_effect = effectMode;
            showProgressBar();
            // The native side gets the full code, not the type, so variants such as GHOST1 and
            // GHOST2 render differently while sharing type 40.
            gl2JNILib.applyMonsterfyEffect(monster_effect);
            gl2JNILib.makeFatReq();
            this.isProcessing = true;

            shouldShowTapTutorial = false;
            // Do the effects specific code
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the handler's looper after setEffect returns; marks the picker entry
                    // for the new code, then starts the per-effect extras that postLoadingFace
                    // also starts, and finally makes the activity window ignore touches.
                    selectButtonAtIndex(effectMode);

                    if (GHOUL == effectMode) {
                        gl2JNILib.startMonsterfyEvent(MONSTERFY_EVENT_ELECTROCUTE);
                    } else if (BRIDE == effectMode) {
                        shouldShowTapTutorial = true;
                    } else if (MEDUSA == effectMode) {
                        gl2JNILib.startMedusaStone();
                    }
                    ((NewPhotoActivity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            });

            // The progress bar is hidden in the same call that showed it; only the posted work and
            // the native processing run later.
            hideProgressBar();
            // super.setEffect runs after the native effect is applied and before the content type
            // and name are stored on ALAppController.
            super.setEffect(effect);

            // Example: WOLF4 104 gives type Werewolf and name werewolf_hairy.
            ALAppController.currentContentType = getContentType(effectMode); // effect type
            ALAppController.currentContentName = getContentName(effectMode); // effect name

            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    // content type of a monster effect
    String getContentType(int effectMode) {
        // Matches on the type quotient, so every variant of a monster resolves; a code whose
        // quotient has no case, such as EDIT (999), yields an empty string.
        String type = "";
        // Example: CYCLOPS1 801 divides to 80, the CYCLOPS case, giving Cyclops.
        switch (effectMode / 10) {
            case ZOMBIE0 / 10:
            case ZOMBIE1 / 10:
            case ZOMBIE2 / 10:
                type = "Zombie";
                break;
            case GHOUL / 10:
                type = "Ghoul";
                break;
            case VAMPIRE / 10:
                type = "Vampire";
                break;
            case WOLF / 10:
                type = "Werewolf";
                break;
            case GHOST / 10:
                type = "Ghost";
                break;
            case DEVIL / 10:
                type = "Devil";
                break;
            case PUPPET / 10:
                type = "Puppet";
                break;
            case INSECT / 10:
                type = "Insect";
                break;
            case CYCLOPS / 10:
                type = "Cyclops";
                break;
            case BRIDE / 10:
                type = "Bride";
                break;
            case CLOWN / 10:
                type = "Clown";
                break;
            case DEMON / 10:
                type = "Demon";
                break;
            case MEDUSA / 10:
                type = "Medusa";
                break;
            // LIGHTNINGDEMON reports the same type as DEMON, while getContentName keeps the two
            // apart.
            case LIGHTNINGDEMON / 10:
                type = "Demon";
                break;
            case ALIEN / 10:
                type = "Alien";
                break;
            case ROBOT / 10:
                type = "Robot";
                break;
        }
        return type;
    }

    // content name of a monster effect
    String getContentName(int effectMode) {
        // Matches the exact code, unlike getContentType; WOLF2 102 gives werewolf_ghost_eye and a
        // code without a case, such as EDIT, gives an empty string.
        String name = "";
        switch (effectMode) {
            case VAMPIRE:
                name = "vampire_pale_original";
                break;
            case GHOUL:
                name = "ghoul_head_bolt";
                break;
            case WOLF:
                name = "werewolf_scratched_nose";
                break;
            case WOLF2:
                name = "werewolf_ghost_eye";
                break;
            case GHOST:
                name = "ghost_green_no_eyes";
                break;
            case GHOST1:
                name = "ghost_yellow_eye_glow";
                break;
            case GHOST2:
                name = "ghost_orange_skull";
                break;
            case DEVIL:
                name = "devil_short_tan_horns";
                break;
            case PUPPET:
                name = "puppet_marionette";
                break;
            case INSECT:
                name = "insect_orange_eye";
                break;
            case CYCLOPS:
                name = "cyclops_huge_iris";
                break;
            case BRIDE:
                name = "bride_corpse";
                break;
            case CLOWN:
                name = "clown_neon";
                break;
            case DEMON:
                name = "demon_fire_eyes";
                break;
            case MEDUSA:
                name = "medusa_copper_snakes";
                break;
            case LIGHTNINGDEMON:
                name = "demon_lightning";
                break;
            case ALIEN:
                name = "alien_tv_static";
                break;
            case ROBOT:
                name = "robot_battle";
                break;
            case ZOMBIE0:
                name = "zombie_arrow";
                break;
            case ZOMBIE1:
                name = "zombie_crowbar";
                break;
            case ZOMBIE2:
                name = "zombie_joker_mouth";
                break;
            case WOLF4:
                name = "werewolf_hairy";
                break;
            case CYCLOPS1:
                name = "cyclops_green_skin";
                break;
        }
        return name;
    }

    @Override
    public void postLoadingFace() {
        // A fresh Handler bound to the calling thread's looper clears isProcessing 500 later,
        // ending the processing phase begun by setEffect and the constructors.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isProcessing = false;
            }
        }, 500);

        // Do the effects specific code
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Repeats the per-effect start from setEffect for the code current when this runs,
                // so a loaded or restored ghoul, bride or medusa also gets its electrocution
                // event, tap tutorial or stone effect.
                GL2JNILib gl2JNILib = engine.getGl2jniLib();
                if (monster_effect == GHOUL) {
                    gl2JNILib.startMonsterfyEvent(MONSTERFY_EVENT_ELECTROCUTE);
                } else if (monster_effect == BRIDE) {
                    shouldShowTapTutorial = true;
                } else if (monster_effect == MEDUSA) {
                    gl2JNILib.startMedusaStone();
                }
            }
        });
    }

    @Override
    public void setSelectedEffect() {
        // Syncs both the selection marker and the scroll view with the inherited effect, using the
        // same effect-mode key that selectButtonAtIndex compares.
        final int selectedEffectIndex = effect.getEffectMode(true);
        selectButtonAtIndex(selectedEffectIndex);
        ((EffectsHorizontalScrollView) ((NewPhotoActivity) mContext).findViewById(R.id.effects_scroll_view)).setSelectedEffect(effect);
    }

    /**
     * Hides every selection marker, then shows only the one of the child whose effect mode equals
     * type. The last matching child wins, and when none match index stays 0, so the first entry is
     * marked; nothing happens when the container is null or empty.
     */
    void selectButtonAtIndex(final int type) {
        // mContext must be a NewPhotoActivity here and in the other picker methods, since the cast
        // fails otherwise.
        LinearLayout scrollViewContainer = ((EffectsHorizontalScrollView) ((NewPhotoActivity) mContext).findViewById(R.id.effects_scroll_view)).getContainer();
        if (scrollViewContainer != null && scrollViewContainer.getChildCount() > 0) {
            int index = 0;
            for (int x = 0; x < scrollViewContainer.getChildCount(); x++) {
                EffectView view = (EffectView) scrollViewContainer.getChildAt(x);
                if (view != null) {
                    View selectionView = view.findViewById(R.id.selectionView);
                    selectionView.setVisibility(View.GONE);
                    if (view.getEffect().getEffectMode(true) == type) {
                        index = x;
                    }
                }
            }

            final EffectView view = (EffectView) scrollViewContainer.getChildAt(index);
            if (view != null) {
                View selectionView = view.findViewById(R.id.selectionView);
                selectionView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void scrollToStore() {
        // Hands the last child's effect to the scroll view's setSelectedEffect; nothing happens
        // when the container is empty.
        EffectsHorizontalScrollView effectsScrollView = (EffectsHorizontalScrollView) ((NewPhotoActivity) mContext).findViewById(R.id.effects_scroll_view);
        LinearLayout scrollViewContainer = effectsScrollView.getContainer();
        if (scrollViewContainer != null && scrollViewContainer.getChildCount() > 0) {
            EffectView view = (EffectView) scrollViewContainer.getChildAt(scrollViewContainer.getChildCount() - 1);
            effectsScrollView.setSelectedEffect(view.getEffect());
        }
    }

    @Override
    public void updateEffectsHorizontalScrollView() {
        // Refreshes the picker, then writes each entry's title as its center text, except entries
        // whose title starts with Invite; the index of such an entry is noted while the horde
        // count is below two.
        EffectsHorizontalScrollView effectsScrollView = (EffectsHorizontalScrollView) ((NewPhotoActivity) mContext).findViewById(R.id.effects_scroll_view);
        LinearLayout scrollViewContainer = effectsScrollView.getContainer();
        if (scrollViewContainer != null && scrollViewContainer.getChildCount() > 0) {
            effectsScrollView.update();

            int index = -1;
            for (int x = 0; x < scrollViewContainer.getChildCount(); x++) {
                EffectView view = (EffectView) scrollViewContainer.getChildAt(x);
                if (view != null) {
                    String title = view.getEffect().getTitle();
                    if (!title.startsWith("Invite")) {
                        view.setCenterText(title);
                    } else if (ALAppController.numOfHorde < 2) {
                        index = x;
                    }
                }
            }

            if (index != -1 && !ALAppController.didPurchaseAll()) {
                EffectView view = (EffectView) scrollViewContainer.getChildAt(0);
            }

            // Once everything is purchased, the first entry whose mode is BUYALL is hidden and the
            // loop stops there.
            if (ALAppController.didPurchaseAll()) {
                for (int x = 0; x < scrollViewContainer.getChildCount(); x++) {
                    EffectView view = (EffectView) scrollViewContainer.getChildAt(x);
                    if (view != null) {
                        if (view.getEffect().getEffectMode(true) == BUYALL) {
                            view.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void handleActionDown() {
        // Any touch down stops and hides the tap tutorial hand, whether or not it was showing.
        ImageView tapHand = (ImageView) ((NewPhotoActivity) mContext).findViewById(R.id.tapTutorialImage);
        tapHand.clearAnimation();
        tapHand.setVisibility(View.INVISIBLE);
    }

    @Override
    public void handleRevealActions() {
        // Runs the reveal at most once per effect change: shouldDoAction is cleared here before
        // the delay, so a second call during the wait does nothing.
        if (shouldDoAction) {
            shouldDoAction = false;
            try {
                // A background thread waits 1000 and posts playRevealAnimation to the handler, so
                // the native calls happen on the handler's looper and not on the sleeping thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    playRevealAnimation();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Chooses the reveal by currentMonsterType, not monster_effect; types without a case, such as
     * ghost, insect or cyclops, get none. Delays add to the 1000 wait in handleRevealActions, so a
     * zombie reveal starts about 2000 after that call.
     */
    void playRevealAnimation() {
        final GL2JNILib gl2JNILib = this.engine.getGl2jniLib();
        switch (ALAppController.currentMonsterType) {
            // All three zombie types wait another 1000 on a thread, then post action 0x3c (60),
            // which getVideoSoundPath maps to zombify_reveala.
            case ZOMBIE0 / 10:
            case ZOMBIE1 / 10:
            case ZOMBIE2 / 10: {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // zombify_reveala
                                        engine.getGl2jniLib().makeAction(0x3c);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case WOLF / 10: {
                // Wolf plays 0x22 (34, wolf_growla22050m) at once and 0x14 (20,
                // wolf_revealb22050m) after 4000; the post happens even if the sleep is
                // interrupted, because only the sleep sits in the try.
                this.engine.getGl2jniLib().makeAction(0x22);                    // wolf_gr
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(4000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    engine.getGl2jniLib().makeAction(0x14);
                                }
                            });
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            // The devil tongue starts 1000 after this call and stops at 3000, so it shows for
            // 2000.
            case DEVIL / 10: {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gl2JNILib.startDevilTongue();
                    }
                }, 1000);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gl2JNILib.stopDevilTongue();
                    }
                }, 3000);
                break;
            }
            case VAMPIRE / 10: {
                // Vampire runs action 0x13, then 0x14 on the handler 1000 later.
                gl2JNILib.makeAction(0x13);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gl2JNILib.makeAction(0x14);
                    }
                }, 1000);
                break;
            }
            case PUPPET / 10: {
                // Puppet runs action 0x38 once, with no follow-up.
                gl2JNILib.makeAction(0x38);
                break;
            }
        }
    }

    public void closeDetailView() {
    }

    @Override
    protected void readEffectFile() {
        // Loads the effect and code from the effect file under imageDirPath; giving
        // monster_effect_org and monster_effect the same value makes didChangeEffect return false
        // until the code changes or an edit happens.
        MonsterfyEffectFile file = MonsterfyEffectFile.read(this.imageDirPath + "/effect");
        effect = file.effect;

        monster_effect_org = file.monster_effect;
        monster_effect = monster_effect_org;

        // The loaded code goes to the native library at once and the content type and name follow,
        // so ALAppController reflects a reopened result without going through setEffect.
        engine.getGl2jniLib().applyMonsterfyEffect(monster_effect);

        ALAppController.currentContentType = getContentType(monster_effect);        // effect type
        ALAppController.currentContentName = getContentName(monster_effect);        // effect name
    }

    @Override
    protected void saveEffect(Effect effect) {
        // Writes the current monster_effect with the effect over the file readEffectFile reads;
        // monster_effect_org is not updated, so didChangeEffect still compares against the code
        // read at load time.
        this.effect = effect;
        MonsterfyEffectFile file = new MonsterfyEffectFile(effect, monster_effect);
        file.writeFile(this.imageDirPath + "/effect");
    }

    @Override
    public void writeFiles() {
        // Uses the fields kept by the creating constructor; for a model reopened from a directory
        // both are null.
        writeFiles(bitmap, face);
    }

    /**
     * Changed when the monster effect differs from the one read from the effect file,
     * or once after an edit.
     */
    @Override
    public boolean didChangeEffect() {
        // When the code differs from the loaded one, true is returned and didEdit is left as it
        // is; when it matches, a set didEdit is cleared on the way out, so of two calls in a row
        // after an edit only the first returns true.
        if (monster_effect == monster_effect_org) {
            if (!didEdit) {
                return false;
            } else {
                didEdit = false;
            }
        }
        return true;
    }

    @Override
    public boolean updateThumbnailIfNeeded() {
        // Always regenerates the native thumbnail and rewrites the effect file, and always reports
        // true.
        engine.getGl2jniLib().updateThumbnail();
        saveEffect(effect);
        return true;
    }

    @Override
    public int getRandomVideoAction() {
        // Picks uniformly from the list of the code's type with a new Random per call; types with
        // one clip return a fixed action and unmatched types, EDIT among them, return
        // NONE_ACTION_INDEX.
        int action = NONE_ACTION_INDEX;
        int selectedEffect = monster_effect / 10;
        Random rand = new Random();
        switch (selectedEffect) {
            // Example: INSECT 700 gives type 70, which shares the zombie list, so the result is
            // one of 56, 57, 58, 60, 64; CYCLOPS1 801 also lands here through type 80.
            case ZOMBIE0 / 10:
            case ZOMBIE1 / 10:
            case ZOMBIE2 / 10:
            case DEMON / 10:
            case INSECT / 10:
            case CYCLOPS / 10:
            case GHOUL / 10:
            case BRIDE / 10:
                action = zombie_video_actions[rand.nextInt(zombie_video_actions.length)];
                break;
            case WOLF / 10:
                action = wolf_video_actions[rand.nextInt(wolf_video_actions.length)];
                break;
            // Medusa shares the vampire list, and getVideoSoundPath gives both types names from
            // its shared switch only.
            case VAMPIRE / 10:
            case MEDUSA / 10:
                action = vampire_video_actions[rand.nextInt(vampire_video_actions.length)];
                break;
            case GHOST / 10:
                action = 0x5a;                      // ghost_puke
                break;
            case DEVIL / 10:
                action = 0x5b;                      // devil_tongue
                break;
            case PUPPET / 10:
                action = 0x5c;                      // puppet_bite
                break;
            case CLOWN / 10:
                action = clown_video_actions[rand.nextInt(clown_video_actions.length)];
                break;
            case LIGHTNINGDEMON / 10:
                action = 0x5d;                      // demon lightning
                break;
            case ALIEN / 10:
                action = 0x5e;                      // alien
                break;
            case ROBOT / 10:
                action = robot_video_actions[rand.nextInt(robot_video_actions.length)];
                break;
            default:
                action = NONE_ACTION_INDEX;
                break;
        }

        return action;
    }

    @Override
    protected void setCurrentVideoParameters(int faceMotion) {
        // Sets length and delay for a chosen action, defaulting to 6000 and 0 for actions without
        // a case. Example: clown action 83 gives 6500, and 0x40 (64) gives 10000 for both the
        // zombie frenzy and the robot frenzy, since the switch does not look at the monster type.
        currentVideoLength = 6000;
        currentVideoDelay = 0;
        switch (faceMotion) {
            case 0x40:
                currentVideoLength = 10000;
                break;
            case 70:
                currentVideoLength = 12500;
                currentVideoDelay = 0;
                break;
            case 71:
                currentVideoLength = 12500;
                currentVideoDelay = 0;
                break;
            case 72:
                currentVideoLength = 12500;
                currentVideoDelay = 0;
                break;
            case 73:
                currentVideoLength = 20000;
                currentVideoDelay = 0;
                break;
            case 74:
                currentVideoLength = 19500;
                currentVideoDelay = 0;
                break;
            case 75:
                currentVideoLength = 21700;
                currentVideoDelay = 0;
                break;
            case 82:                    // joker_laugh01
                currentVideoLength = 5800;
                currentVideoDelay = 0;
                break;
            case 83:                    // joker_laugh02
                currentVideoLength = 6500;
                currentVideoDelay = 0;
                break;
            case 0x5a:                  // ghost
                currentVideoLength = 5000;
                currentVideoDelay = 0;
                break;
            case 0x5b:                  // devil
                currentVideoLength = 3500;
                currentVideoDelay = 0;
                break;
            case 0x5c:                  // puppet
                currentVideoLength = 12000;
                currentVideoDelay = 0;
                break;
            case 0x5d:                  // lightning demon
                currentVideoLength = 9000;
                currentVideoDelay = 0;
                break;
            case 0x5e:                  // alien
                currentVideoLength = 8500;
                currentVideoDelay = 0;
                break;
        }
    }

    @Override
    protected String getVideoSoundPath(int num) {
        // The name stays empty when no case matches num for the current type, and the type is read
        // from ALAppController.currentMonsterType, not from monster_effect.
        String fn = "";

        // zombie-like, robot and wolf types each have a switch of their own; the shared switch below
        // overrides the name for every type but the wolf
        if (ALAppController.currentMonsterType != WOLF / 10) {                                 // not wolf
            // Vampire and medusa skip both type switches and get a name only from the shared
            // switch below. Example: vampire action 18 gives tongue22050m and 21 gives
            // growla22050m.
            if (ALAppController.currentMonsterType != VAMPIRE / 10 && ALAppController.currentMonsterType != MEDUSA / 10) {       // not vampire / medusa
                if (ALAppController.currentMonsterType != ROBOT / 10) {                         // not robot
                    // Example: zombie action 56, which is 0x38, gives zombify_meat, and clown 82
                    // gives monsterify_joker_laugh01.
                    switch (num) {
                        case 0:             // idle
                            fn = "zombify_idle_video";
                            break;
                        case 0x38:          // zombify_meat_in
                            fn = "zombify_meat";
                            break;
                        case 0x39:          // zombify_teeth_in
                            fn = "zombify_teeth";
                            break;
                        case 0x3a:          // zombify_tongue_in
                            fn = "zombify_tongue";
                            break;
                        case 0x3c:          // zombify_reveala
                            fn = "zombify_reveala";
                            break;
                        case 0x40:          // zombify_frenzya
                            fn = "zombify_frenzya";
                            break;
                        case 70:            // zombify_gunshot
                            fn = "zombify_gunshot_gun_video";
                            break;
                        case 71:            // zombify_gunshot (shotgun)
                            fn = "zombify_gunshot_shotgun_video";
                            break;
                        case 72:            // zombify_gunshot (machine gun)
                            fn = "zombify_gunshot_machinegun_video";
                            break;
                        case 73:            // zombify_electrocute
                            fn = "zombify_electrocution_video";
                            break;
                        case 74:            // zombify_fire
                            fn = "zombify_fire_video";
                            break;
                        case 75:            // zombify_piranha
                            fn = "zombify_piranha_video";
                            break;
                        case 82:            // joker_laugh01
                            fn = "monsterify_joker_laugh01";
                            break;
                        case 83:            // joker_laugh02
                            fn = "monsterify_joker_laugh02";
                            break;
                        case 0x5a:          // ghost_puke
                            fn = "monsterify_ghost_puke_video";
                            break;
                        case 0x5b:          // devil_tongue
                            fn = "monsterify_devil_tongue_video";
                            break;
                        case 0x5c:          // puppet_bite
                            fn = "monsterify_puppet_bite_video";
                            break;
                        case 0x5d:          // lightning_demon
                            fn = "monsterify_lighting_demon_video";
                            break;
                        case 0x5e:          // alien
                            fn = "monsterify_alien_video";
                            break;
                    }
                } else {                                                                        // robot
                    // Robot actions 60 to 64 map to robotify names here; the shared switch below
                    // has no case in that range, so these names are kept.
                    switch (num) {
                        case 60:            // robotify_reveala
                            fn = "robotify_reveala";
                            break;
                        case 61:            // robotify_revealb
                            fn = "robotify_revealb";
                            break;
                        case 62:            // robotify_revealc
                            fn = "robotify_revealc";
                            break;
                        case 63:            // robotify_reveald
                            fn = "robotify_reveald";
                            break;
                        case 64:            // robotify_frenzya
                            fn = "robotify_frenzya";
                            break;
                    }
                }
            }

            // Example: a zombie-like type with num 15 has no case above and ends with
            // reveala22050m here.
            switch (num) {
                case 12:
                    fn = "flick_open22050m";
                    break;
                case 15:
                    fn = "reveala22050m";
                    break;
                case 18:
                    fn = "tongue22050m";
                    break;
                case 21:
                    fn = "growla22050m";
                    break;
                case 22:
                    fn = "growlb22050m";
                    break;
            }
        } else {                                                                                // wolf
            // Wolf names come from this switch alone; num 34 (0x22) gives wolf_growla22050m, and a
            // num outside 0x14 to 0x16, 0x22 and 0x23 leaves the name empty.
            switch (num) {                  // wolf sound
                case 0x14:
                    fn = "wolf_revealb22050m";
                    break;
                case 0x15:
                    fn = "wolf_revealc22050m";
                    break;
                case 0x16:
                    fn = "wolf_reveald22050m";
                    break;
                case 0x22:
                    fn = "wolf_growla22050m";
                    break;
                case 0x23:
                    fn = "wolf_growlb22050m";
                    break;
            }
        }

        // Example: the name zombify_reveala gives getBlazarPath() followed by
        // videosound/zombify_reveala.mp4.
        String videoFn = DataManager.getBlazarPath() + "videosound/" + fn + ".mp4";

        return videoFn;
    }

    // snapshot of the GL view with watermark
    @Override
    public Bitmap getPixels(int x, int y, int w, int h, GL10 gl) {
        // Takes a plain snapshot first; only when the watermark drawable decodes is it replaced by
        // the overload that also receives that snapshot and the watermark, so a failed decode
        // still returns the plain pixels.
        Bitmap bitmap = GLSnapshotHelper.savePixels(x, y, w, h, gl);
        Bitmap watermark = BitmapFactory.decodeResource(ApptlyApplication.context().getResources(), R.drawable.watermark);
        if (watermark != null) {
            bitmap = GLSnapshotHelper.savePixels(x, y, w, h, gl, bitmap, watermark);
        }
        return bitmap;
    }

    @Override
    public void effectRadioButtonTapped() {
        // Stops sound and native events before the inherited handling, the same cleanup setEffect
        // does before switching.
        SoundEffects.stopSound();                                // stop sound effect
        this.engine.getGl2jniLib().stopAllEvents();    // stop all events
        super.effectRadioButtonTapped();
    }

    @Override
    public void onViewCreated() {
        // Shows the progress bar as soon as the view exists; both the null and the applied paths
        // of setEffect hide it.
        showProgressBar();
    }

    @Override
    public void prepareToGoBackToScrollView() {
        // The native bite animation is stopped before the inherited transition; prepareEditMode
        // does the same.
        this.engine.getGl2jniLib().stopBiteAnimation();
        super.prepareToGoBackToScrollView();
    }

    @Override
    public void prepareEditMode() {
        this.engine.getGl2jniLib().stopBiteAnimation();
        super.prepareEditMode();
    }

    @Override
    public void handlePanGesture(MotionEvent event) {
        // Each handle*Gesture method forwards the raw event to its own detector; all three reset
        // the native prop number on finger up or cancel.
        detector.onTouchEvent(event);
    }

    @Override
    public void handleRotationGesture(MotionEvent event) {
        rotateGestureDetector.onTouchEvent(event);
    }

    @Override
    public void handleScaleGesture(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
    }

    public void postEdit() {
        // Only the demon restarts anything after an edit: its fire is started again on the native
        // side.
        if (monster_effect == DEMON) {
            engine.getGl2jniLib().demonFireStart();
        }
    }

    /**
     * Accepts scrolls without acting on them, so panning has no effect beyond the detector's own
     * reset.
     */
    class PanGestureListener extends GestureDetector.SimpleOnGestureListener {

        public PanGestureListener() {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

    }

    /**
     * Lets GestureDetector update its state first, then on ACTION_UP or ACTION_CANCEL sets the
     * native prop number to -1. getAction is compared unmasked, so a second finger lifting
     * (ACTION_POINTER_UP) does not reset it; the result is always false.
     */
    class PanGestureDetector extends GestureDetector {

        public PanGestureDetector(Context context, OnGestureListener listener) {
            super(context, listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            GL2JNILib jniLib = engine.getGl2jniLib();
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    jniLib.setPropNumber(-1);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    jniLib.setPropNumber(-1);
                    break;
            }
            return false;
        }
    }

    /**
     * The same end-of-gesture reset as PanGestureDetector, applied after RotateGestureDetector has
     * handled the event.
     */
    class CustomRotationGestureDetector extends RotateGestureDetector {
        public CustomRotationGestureDetector(OnRotateListener listener) {
            super(listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            GL2JNILib jniLib = engine.getGl2jniLib();
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    jniLib.setPropNumber(-1);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    jniLib.setPropNumber(-1);
                    break;
            }
            return false;
        }
    }

    /**
     * The same reset for the scale detector; false is returned whatever ScaleGestureDetector
     * reports.
     */
    class CustomScaleGestureDetector extends ScaleGestureDetector {
        public CustomScaleGestureDetector(Context context, OnScaleGestureListener listener) {
            super(context, listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            GL2JNILib jniLib = engine.getGl2jniLib();
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    jniLib.setPropNumber(-1);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    jniLib.setPropNumber(-1);
                    break;
            }
            return false;
        }
    }

    /**
     * Dialog button handler that clears effectValid, so setEffect stops holding back GHOST1 and
     * GHOST2; any button counts, since which is not checked.
     */
    class EffectValidOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            effectValid = false;
        }
    }
}
