/*
 * Runs a face-effect screen on top of a native GL face library reached through Engine, and turns
 * UI requests into snapshot, gallery, video and GIF exports. Methods such as takeSnapshotForShare,
 * saveVideo and saveImageToGallery only show a progress dialog and set flags. render(), which
 * receives the GL10 handle, draws each frame, consumes those flags, does the export work and posts
 * UI follow-ups through one shared Handler. The first render either reloads saved face textures
 * (isSetUp false) or builds a new face (shouldResetEvent true). Overridable hooks such as
 * writeFiles, getVideoSoundPath and setCurrentVideoParameters supply per-effect behaviour, and the
 * chosen effect is kept in an "effect" file under imageDirPath.
 */
package ly.appt.blazar;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.apptly.glJni.GL2JNILib;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.SoundEffects;
import ly.appt.datamanager.DataManager;
import ly.appt.helper.GLSnapshotHelper;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;
import ly.appt.model.FreeEffectException;
import ly.appt.newphoto.NewPhotoActivity;

import prank.world.linkaadharwithpan.R;
import prank.world.linkaadharwithpan.splash.Cons;

public abstract class Model {
	protected static final String TAG = "BlazarModel";
	/**
	 * Static and built without an explicit Looper, so it binds to the looper of the thread that
	 * first loads Model; every UI follow-up below is posted through it.
	 */
	private static final Handler handler = new Handler();
	/**
	 * Base names of the face texture files inside imageDirPath; setUpRenderer appends ".png" or
	 * ".tga" and writeFiles always appends ".png".
	 */
	static final String FATB_NAME = "/fatb";
	static final String FATS_NAME = "/fats";
	static final String UFAT_NAME = "/Ufat";
	static final String WIG2_NAME = "/wig2";
	static final String FACE_NAME = "/face";
	
	/**
	 * Set by exportSnapshot; doSaveImageToGallery registers the export directory plus this name,
	 * so it stays null until a snapshot has been written.
	 */
	public String currentJpegName = null;
	/**
	 * Passed to setCurrentVideoParameters, getVideoSoundPath and ffmpegPipe during exportVideo.
	 */
	public int currentVideoAction = 0;
	
	/**
	 * Milliseconds; exportVideo divides the delay by 1000 for -itsoffset, so 2000 shifts the audio
	 * by 2.0 seconds.
	 */
	protected int currentVideoDelay = 2000;
	protected int currentVideoLength = 6000;
	
	protected boolean doFilesExist = false;
	protected boolean isMale = true;
		
	/**
	 * mTakeSnapshot asks the next render to capture, mTakeSnapshotForShare routes that capture
	 * through getPixels, and mHasTakenSnapshot reports that a capture finished.
	 */
	protected boolean mHasTakenSnapshot = false;
	protected boolean mSaveVideo = false;
	protected boolean mTakeSnapshot = false;
	protected boolean mTakeSnapshotForShare = false;
	boolean mSaveImageToGallery = false;
	
	/**
	 * Once set by first-frame setup it is not cleared in this class, so each render with isSetUp
	 * true posts a ProcessingDoneRunnable.
	 */
	protected boolean shouldDoAction = false;
	/**
	 * While true, the next render builds a new face through initRenderer and writeFiles; setLoaded
	 * clears it so a saved face is not rebuilt.
	 */
	protected boolean shouldResetEvent = true;
	protected boolean shouldShowTapTutorial = false;
	
	protected Context mContext;
	protected String imageDirPath;
	
	protected Engine engine;	
	public ProgressDialog progressDialog;
	private NativeAd nativeAd;
	private LinearLayout nativeAdContainer;
	private int screenHeight;
	private int screenWidth;
	protected Effect effect;
	/**
	 * Setting this false makes the next render reload the saved face through setUpRenderer instead
	 * of building a new one.
	 */
	protected boolean isSetUp = true;
			
	/**
	 * Frame counter kept in 0..99; the share menu waits until it passes 30.
	 */
	int renderCount = 0; 
	/**
	 * Holds either the GIF ffmpeg command or the MP4 path until a worker thread or posted runnable
	 * reads it, so a second export started before then replaces it.
	 */
	private String pendingOutput;
	
	public boolean didEdit = false;
	public boolean isLoadingFace = false;
	public boolean isProcessing = false;
	public boolean isSavingVideo = false;
	public boolean isExportingGif = false;
	public boolean shouldLaunchShareMenu = false;
	public boolean shouldExitEditMode = false;
	public boolean isShowingProductInterstitial = false;
	
	public String currentVideoName = null;
		
	/**
	 * resetCrossEffects runs inside this constructor, before any subclass field initializers, so
	 * an override sees those fields at their default values.
	 */
	protected Model(Context context, String path) { 
		mContext = context;
		imageDirPath = path; 
		engine = new Engine(DataManager.getBlazarPath());
		resetCrossEffects();
	}
	
	/**
	 * Runs the native init sequence without a viewport or modify file and restarts the frame
	 * counter.
	 */
	protected void initializeCreate(Bitmap faceImage) {
		GL2JNILib lib = engine.getGl2jniLib();
		
		lib.initJNI();
		
		lib.setDeviceParam(0);
		lib.initACP();
		lib.setCurrFace(1);
		
		renderCount = 0; 
	}

	public boolean hasTakenSnapshot() {
		return mHasTakenSnapshot;
	}
	
	/**
	 * The new thread only posts to the Handler, so the dialog is built on the Handler's thread;
	 * any earlier dialog is dismissed first so only one is referenced, and any exception leaves no
	 * dialog shown.
	 */
	public void showProgressDialogWithoutAd(final String message) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				handler.post(new ShowDialogRunnable());
			}
			
			class ShowDialogRunnable implements Runnable {
				@Override
				public void run() {
					try {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						
						if (mContext == null) {
							mContext = ApptlyApplication.context();
						}
						// show() is called cancelable, then setCancelable(false) overrides that
						// and the content is swapped for the custom progress layout.
						progressDialog = ProgressDialog.show(mContext, "", message, true, true);
						progressDialog.setCancelable(false);
						progressDialog.setContentView(R.layout.layout_progress_with_ads);
						progressDialog.show();
					} catch (Exception e) {
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Same dialog as showProgressDialogWithoutAd, but it also loads a native ad and places the
	 * rendered ad view into the layout's native_ad_fb container once the ad arrives.
	 */
	public void showProgressDialog(final String message) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				handler.post(new ShowDialogRunnable());
			}
			
			class ShowDialogRunnable implements Runnable {
				@Override
				public void run() {
					try {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						
						if (mContext == null) {
							mContext = ApptlyApplication.context();
						}
						progressDialog = ProgressDialog.show(mContext, "", message, true, true);
						progressDialog.setCancelable(false);
						progressDialog.setContentView(R.layout.layout_progress_with_ads);
						
						nativeAd = new NativeAd(mContext,Cons.fb_Native3);
						nativeAd.loadAd();
						nativeAd.setAdListener(new AdListener() {
							
							@Override
							public void onLoggingImpression(Ad ad) {
							}
							
							@Override
							public void onError(Ad ad, AdError adError) {
							}
							
							@Override
							public void onAdLoaded(Ad ad) {
								// The ad arrives asynchronously; if dismissProgressDialog has
								// already cleared the dialog there is nowhere to put the view.
								if (progressDialog == null) {
									return;
								}
								View adView = NativeAdView.render(mContext, nativeAd, NativeAdView.Type.HEIGHT_120);
                                nativeAdContainer = (LinearLayout) progressDialog.findViewById(R.id.native_ad_fb);
                                nativeAdContainer.addView(adView);
							}
							
							@Override
							public void onAdClicked(Ad ad) {
							}
						});
						
						
						progressDialog.show();
					} catch (Exception e) {
					}
				}
			}
		});
		thread.start();
	}

	
	/**
	 * Hops through a thread to the Handler; the interstitial is shown only when a dialog was
	 * actually open, so calls after the first dismissal do nothing.
	 */
	public void dismissProgressDialog() {
		Thread thread = new Thread(new DismissInterstitialTask());
		thread.start();
	}
	
	class DismissInterstitialTask implements Runnable {
		@Override
		public void run() {
			handler.post(new DismissDialogRunnable());
		}
		
		class DismissDialogRunnable implements Runnable {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
					
					if (Cons.interstitial_fb.isAdLoaded()) {
						Cons.interstitial_fb.show();
					}
				}
			}
		}
	}

	
	/**
	 * Only sets a flag: the next render with isSetUp true registers the JPEG named by
	 * currentJpegName, which an earlier exportSnapshot must have set.
	 */
	public void saveImageToGallery() {
		String msg = ApptlyApplication.context().getString(R.string.saving_image_to_gallery);
		showProgressDialogWithoutAd(msg);
		mSaveImageToGallery = true;
	}
	
	/**
	 * Clearing mHasTakenSnapshot makes hasTakenSnapshot report false until render finishes the new
	 * capture through the getPixels branch of exportSnapshot.
	 */
	public void takeSnapshotForShare() {
		String msg = ApptlyApplication.context().getResources().getString(R.string.please_wait);
		showProgressDialogWithoutAd(msg);
		mHasTakenSnapshot = false;
		mTakeSnapshotForShare = true;
		mTakeSnapshot = true;
	}
	
	/**
	 * Sound and native events are stopped before export; isExportingGif must already be set, since
	 * it picks both this message and the export path.
	 */
	public void saveVideo() {
		SoundEffects.stopSound();
		engine.getGl2jniLib().stopAllEvents();
		String message;
		
		if (isExportingGif) {
			message = ApptlyApplication.context().getString(R.string.saving_gif_to_gallery);
		} else {
			message = ApptlyApplication.context().getString(R.string.saving_video_to_gallery);
		}
		
		showProgressDialog(message);
		mSaveVideo = true;
	}
	
	/**
	 * Loads the effect and gender flag from the same imageDirPath/effect file that saveEffect
	 * writes.
	 */
	protected void readEffectFile() {
		EffectFile file = EffectFile.read(imageDirPath + "/effect");
		effect = file.effect;
		isMale = file.isMale;
	}

	protected void saveEffect(Effect newEffect) {
		effect = newEffect;
		EffectFile effectFile = new EffectFile(effect, isMale);
		effectFile.writeFile(imageDirPath + "/effect");
	}
	
	/**
	 * Persists the effect and clears both snapshot flags so hasTakenSnapshot is false until a
	 * capture with the new effect.
	 */
	public void setEffect(Effect newEffect) {
		saveEffect(newEffect);
		mTakeSnapshot = false;
		mHasTakenSnapshot = false;
	}
	
	public void setEffectNoSave() {
		mTakeSnapshot = false;
		mHasTakenSnapshot = false;
	}
	
	public Effect getEffect() {
		return effect;
	}
	
	public boolean isMale() {
		return isMale;
	}
	
	public Engine getEngine() {
		return engine;
	}
	
	public void resetSnapshot() {
		mTakeSnapshot = false;
		mHasTakenSnapshot = false;
	}

	public void writeFiles() {
		// overridden by subclasses
	}
	
	/**
	 * With vectors present, faceImage must be non-null; its height goes into the coordinates file
	 * and its ARGB pixels, copied with stride equal to the width, go to the native face builder
	 * with the mesh paths and the target PNG paths.
	 */
	public void writeFiles(Bitmap faceImage, FaceVectors faceVectors) {
		if (faceVectors == null) {
			Log.e(TAG, "ERROR: no face");
		}
		else {
			FaceVectorsFile f = FaceVectorsFile.CreateFromFaceVectors(faceVectors, faceImage.getHeight());
			f.writeFile(imageDirPath + "/FaceCoordinates.txt");
			
			// One int per pixel, e.g. a 480 by 640 image needs 307200 entries.
			int[] pixels = new int[faceImage.getWidth() * faceImage.getHeight()];
			faceImage.getPixels(pixels, 0, faceImage.getWidth(), 0, 0, faceImage.getWidth(), faceImage.getHeight());

			GL2JNILib lib = engine.getGl2jniLib();
			int success = lib.faceInitializeRaw(
					engine.getFace_meshpath(), engine.getFatb_mesh_path(), engine.getMrph_mesh_path(), engine.getMrph_point_path(), engine.getTeeth_texture_path(), 
					imageDirPath + FATB_NAME + ".png", imageDirPath + FATS_NAME + ".png", imageDirPath + UFAT_NAME + ".png",
					imageDirPath + WIG2_NAME + ".png", imageDirPath + FACE_NAME + ".png", engine.getTeeth2_texture_path(),
					imageDirPath + "/FaceCoordinates.txt",
					pixels, faceImage.getWidth(), faceImage.getHeight());
			// A zero result is only logged; makeFatReq still runs afterwards.
			if (success == 0)
				Log.e(TAG, "Error in Creating Face");
			
			lib.makeFatReq();
		}
	}
	
	public void saveFeaturePoints() {
		engine.getGl2jniLib().saveFeaturePoints(imageDirPath + "/FaceCoordinates.txt");
	}

	/**
	 * Full native init in a fixed order, then setEffect, which rewrites the effect file and clears
	 * the snapshot flags.
	 */
	public void initRenderer(int w, int h) {
		GL2JNILib lib = engine.getGl2jniLib();
		screenWidth = w;
		screenHeight = h;
		lib.setViewport(w, h);
		
		lib.initJNI();
		
		lib.loadmodify(engine.getFaceModifyPath(), 0);
				
		lib.setDeviceParam(0);
		lib.initACP();
		lib.setCurrFace(1);
		lib.initAnimate(1);	
		setEffect(effect);
	}
	
	/**
	 * Same native init as initRenderer without setEffect, then loads an existing face from disk
	 * instead of building one from pixels.
	 */
	public void setUpRenderer(int w, int h) {
		GL2JNILib lib = engine.getGl2jniLib();
		
		screenWidth = w;
		screenHeight = h;
		lib.setViewport(w, h);
		
		lib.initJNI();
		
		lib.loadmodify(engine.getFaceModifyPath(), 0);
				
		lib.setDeviceParam(0);
		lib.initACP();
		lib.setCurrFace(1);
		lib.initAnimate(1);
		
		String extension = ".png";
		
		// The extension is chosen from the face texture alone and then used for all five texture
		// paths.
		if (!new File(imageDirPath + FACE_NAME + extension).exists())
			extension = ".tga";
		
		int success = lib.faceInitialize(engine.getFace_meshpath(), engine.getFatb_mesh_path(), engine.getMrph_mesh_path(), engine.getMrph_point_path(), engine.getTeeth_texture_path(),
								imageDirPath + FATB_NAME + extension, imageDirPath + FATS_NAME + extension, imageDirPath + UFAT_NAME + extension,
								imageDirPath + WIG2_NAME + extension, imageDirPath + FACE_NAME + extension, engine.getTeeth2_texture_path(),
								imageDirPath + "/FaceCoordinates.txt");
		if (success == 0)
			Log.e(TAG, "Error in initializing existing face");
	}

	/**
	 * Per frame: reveal hook, at most one setup branch, native draw, flag-driven exports only once
	 * set up, then the post-render hook.
	 */
	public void render(Context context, GL10 gl, int w, int h) {
		handleRevealActions();
		
		// Saved-face path; clearing shouldResetEvent keeps the new-face branch from also running,
		// and isLoadingFace makes handlePostRenderingActions at the end of this same frame hide
		// the progress bar.
		if (!isSetUp) {
			isSetUp = true;
			shouldResetEvent = false;
			setUpRenderer(w, h);
			shouldDoAction = true;
			isLoadingFace = true;
		}
		else if (shouldResetEvent) {
			shouldResetEvent = false;
			isSetUp = true;
			initRenderer(w, h);
			writeFiles();
			shouldDoAction = true;
			shouldShowTapTutorial = true;
			handler.post(new RenderFlagClearRunnable());
		}
		
		engine.getGl2jniLib().faceDraw(w, h);

		if (isSetUp) {
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();		
			wm.getDefaultDisplay().getMetrics(metrics);
			
			// Exports use the display width but the effect view's height, and mContext must be a
			// NewPhotoActivity here.
			final int renderWidth = metrics.widthPixels;
			final int renderHeight = ((NewPhotoActivity) mContext).getEffectViewHeight();

			// Snapshot and video are exclusive per frame; with both requested the snapshot runs
			// and mSaveVideo waits for the next frame.
			if (mTakeSnapshot) {
				exportSnapshot(gl, renderWidth, renderHeight);
				mTakeSnapshot = false;
				mHasTakenSnapshot = true;
				dismissProgressDialog();
				handler.post(new SnapshotFlagClearRunnable());
			}
			else if (mSaveVideo) {
				mSaveVideo = false;
				isSavingVideo = true;

				exportVideo(renderWidth, renderHeight);
				
				// Posted as soon as exportVideo returns; for a GIF the conversion thread may still
				// be running then.
				handler.post(new VideoSavedToast());
			}
			
			// Independent of the snapshot branch, so if both run in one frame the JPEG registered
			// is the one just written; the gallery insert runs here and the toast and dismissal
			// are posted.
			if (mSaveImageToGallery) {
				mSaveImageToGallery = false;
				
				final boolean success = doSaveImageToGallery();
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							ALAppController.logEvent("Share Action", "Download Content", "Photo", -1);
							Toast.makeText(mContext, R.string.image_saved, Toast.LENGTH_LONG).show();
						}
						else {
							Toast.makeText(mContext, R.string.image_not_saved, Toast.LENGTH_LONG).show();
						}

						dismissProgressDialog();
					}
				});
			}
			
			// Because the counter wraps, a request made at count 95 waits through 95..99 and
			// 0..31, about 36 frames.
			if (shouldLaunchShareMenu && renderCount > 30) {
				shouldLaunchShareMenu = false;
				handler.post(new ShareMenuRunnable());
			}

			if (shouldDoAction) {
				handler.post(new ProcessingDoneRunnable());
			}

			// Wrapping at 100 keeps the counter small and never lets it overflow.
			renderCount++;
			renderCount %= 100;
		}
		
		handlePostRenderingActions();
	}
	
	/**
	 * Dismisses the dialog now and clears isProcessing one second later.
	 */
	class ProcessingDoneRunnable implements Runnable {
		@Override
		public void run() {
			dismissProgressDialog();
			handler.postDelayed(new ClearProcessingRunnable(), 1000);
		}
		
		class ClearProcessingRunnable implements Runnable {
			@Override
			public void run() {
				isProcessing = false;
			}
		}
	}
	
	/**
	 * Clears the fragment's own share flag before triggering its share action.
	 */
	class ShareMenuRunnable implements Runnable {
		@Override
		public void run() {
			((NewPhotoActivity) mContext).mEffectsFragment.shouldLaunchShareMenu = false;
			((NewPhotoActivity) mContext).mEffectsFragment.shareButtonClick();
		}
	}
	
	/**
	 * isExportingGif is read when the runnable runs, not when it was posted.
	 */
	class VideoSavedToast implements Runnable {
		@Override
		public void run() {
			if (isExportingGif) {
				Toast.makeText(mContext, R.string.gif_saved, Toast.LENGTH_LONG).show();
				ALAppController.logEvent("Share Action", "Download Content", "GIF", -1);
			}
			else {
				ALAppController.logEvent("Share Action", "Download Content", "Video", -1);
				Toast.makeText(mContext, R.string.video_saved, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Re-enables touches on the activity window after a snapshot.
	 */
	class SnapshotFlagClearRunnable implements Runnable {
		@Override
		public void run() {
			((NewPhotoActivity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}
	/**
	 * Re-enables touches on the activity window after a new face is built.
	 */
	class RenderFlagClearRunnable implements Runnable {
		@Override
		public void run() {
			((NewPhotoActivity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

    /**
     * Frames are scaled to 512 wide keeping the view's aspect; e.g. renderWidth 1024 and
     * renderHeight 1502 give 512/1024*1502 = 751, which the even rule below lowers to 750.
     */
    void exportVideo(int renderWidth, int renderHeight) {
        final int masterWidth = 512;
        int destHeight = (int) (masterWidth / (float) renderWidth * renderHeight);
        
        // keep the height even
        if (destHeight % 2 != 0) {
        	--destHeight;
        }
        
    	int FRAME_RATE = 20;
        
        // Names are timestamped to the second, so two exports in one second share a name and -y
        // overwrites the earlier file.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String output_filename = dateFormat.format(new Date()) + ".mp4";
        currentVideoName = output_filename;

        String output_dir = DataManager.getExportPath();
        String output_path = output_dir + "/" + output_filename;

        File outputDir = new File(output_dir);
        outputDir.mkdirs();

		// Runs before the command is built so overridden length and delay reach both -itsoffset
		// and ffmpegPipe.
		setCurrentVideoParameters(currentVideoAction);
		
		if (isExportingGif) {
			// GIF exports render frames at 10 per second instead of 20.
			FRAME_RATE = 10;
		}
		
        // One argument per line: the audio input delayed by currentVideoDelay/1000 seconds, then
        // raw RGBA frames of 512 by destHeight read from stdin at FRAME_RATE, flipped vertically
        // and encoded as yuv420p with AAC audio.
        String videoCommand = 
        		  "ffmpeg\n" 
                + "-y\n" 
                + "-itsoffset\n"
                + currentVideoDelay / 1000f + "\n"
                + "-i\n" 
                + getVideoSoundPath(currentVideoAction) + "\n" 
        		+ "-r\n"
        		+ FRAME_RATE + "\n"
                + "-f\n" 
                + "rawvideo\n" 
                + "-pix_fmt\n"
                + "rgba\n" 
                + "-s\n" 
                + "512x" + destHeight + "\n" 
                + "-i\n" 
                + "-\n" // frames are read from stdin
                + "-preset\n" 
                + "ultrafast\n" 
                + "-vf\n" 
                + "vflip\n" 
                + "-pix_fmt\n" 
                + "yuv420p\n" 
                + "-c:a\n"
                + "aac\n"
                + "-strict\n" 
                + "experimental\n" 
                + "-async\n"
                + "1\n"
                + output_path;
        
    	// Gets the frame size, action, length, delay and rate alongside the command so it can feed
    	// frames to ffmpeg's stdin.
    	engine.getGl2jniLib().ffmpegPipe(videoCommand, masterWidth, destHeight, currentVideoAction, currentVideoLength, currentVideoDelay, FRAME_RATE);
		
		if (isExportingGif) {
			String input_path = output_path;
			// The timestamp pattern has only digits, dashes and an underscore, so replace changes
			// just the extension.
			final String gif_output_path = output_dir + "/" + output_filename.replace("mp4", "gif");
			
			String gifCommand = 
					  "ffmpeg\n"
					+ "-y\n"
			        + "-i\n"
					+ input_path + "\n"
			        + "-pix_fmt\n"
			        + "rgb24\n"
			        + "-loop\n"
			        + "0\n"
			        + gif_output_path;

			// Stored in the field and read back by the worker thread below.
			pendingOutput = gifCommand;

			// Runs the conversion off the main thread. The progress dialog and isSavingVideo are
			// released after the GIF is registered, or when the conversion fails.
			Thread thread = new Thread() { 
				public void run()
				{
					try {
						// give the video export time to finish before converting
						Thread.sleep(5000);
						
						engine.getGl2jniLib().ffmpeg(pendingOutput);
						
						// Registers the GIF with the image/gif MIME type, since isExportingGif is
						// read inside exportToGallery.
						exportToGallery(gif_output_path);

						dismissProgressDialog();
						isSavingVideo = false;
					} catch (Exception e) {
						e.printStackTrace();
						dismissProgressDialog();
						isSavingVideo = false;
					}
				}
			};
			
			thread.start();
		}
		else {
			// MP4 path: the path is read back from the field by ExportToGalleryRunnable on the
			// Handler's thread.
			pendingOutput = output_path;
			handler.post(new ExportToGalleryRunnable());
		}
    }
    
    /**
     * Registers the MP4 in the gallery, then releases the dialog and isSavingVideo.
     */
    class ExportToGalleryRunnable implements Runnable {
		@Override
		public void run() {
			exportToGallery(pendingOutput);
			dismissProgressDialog();
			isSavingVideo = false;
		}
	}
	
    /**
     * Reads the file's duration with MediaMetadataRetriever, then inserts a MediaStore video row
     * with MIME type, path, size, duration and capture time and broadcasts a media scan. The
     * normal path falls through to the insert at the end, while each catch block builds and
     * inserts the same row itself. Returns the inserted Uri, or null after a toast when there is
     * no application context.
     */
    private Uri exportToGallery(String video_path) {
        Uri uri = null; 
        // 12000 ms is kept as the duration when the metadata has none.
        long timeInMillisec = 12 * 1000;
        
        Context context = ApptlyApplication.context();
        if(context==null){
        	Toast.makeText(mContext, "Failed to export video.", Toast.LENGTH_LONG).show();
			return uri; 
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		File file = new File(video_path);
        if (retriever != null) {
			try {
				FileInputStream fInputStream = new FileInputStream(
						file.getAbsolutePath());
				try {
					retriever.setDataSource(fInputStream.getFD());
					fInputStream.close();
					String time = retriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					// Duration metadata is a decimal string of milliseconds.
					if (time != null) {
						timeInMillisec = Long.parseLong(time);
					}
				} catch (Exception e) {
					e.printStackTrace();
					fInputStream.close();
					String time = retriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					if (time != null) {
						timeInMillisec = Long.parseLong(time);
					}
					String mime_type ;
					if (isExportingGif) {
						mime_type = "image/gif";
					} else {
						mime_type = "video/mp4";
					}
					ContentValues values = new ContentValues();
					values.put(MediaStore.Video.Media.MIME_TYPE, mime_type);
					values.put(MediaStore.Video.Media.DATA, video_path);
					values.put(MediaStore.Video.Media.SIZE, file.length());
					values.put(MediaStore.Video.Media.DURATION,
							timeInMillisec);
					values.put(MediaStore.Video.Media.DATE_TAKEN,
							System.currentTimeMillis());
					uri = context.getContentResolver().insert(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
					context.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.parse("file://" + video_path)));
					
					return uri;
				}
			} catch (Exception e) {
				e.printStackTrace();
				String time = retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				if (time != null) {
					timeInMillisec = Long.parseLong(time);
				}
				String mime_type;
				if (isExportingGif) {
					mime_type = "image/gif";
				} else {
					mime_type = "video/mp4";
				}
				ContentValues values = new ContentValues();
				values.put(MediaStore.Video.Media.MIME_TYPE, mime_type);
				values.put(MediaStore.Video.Media.DATA, video_path);
				values.put(MediaStore.Video.Media.SIZE, file.length());
				values.put(MediaStore.Video.Media.DURATION, timeInMillisec);
				values.put(MediaStore.Video.Media.DATE_TAKEN,
						System.currentTimeMillis());
				uri = context.getContentResolver().insert(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
				context.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.parse("file://" + video_path)));
				
				return uri;
			
			}
        }
        String mime_type;
		if (isExportingGif) {
			mime_type = "image/gif";
		} else {
			mime_type = "video/mp4";
		}
		
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.MIME_TYPE, mime_type);
		values.put(MediaStore.Video.Media.DATA, video_path);
		values.put(MediaStore.Video.Media.SIZE, file.length());
		values.put(MediaStore.Video.Media.DURATION, timeInMillisec);
		values.put(MediaStore.Video.Media.DATE_TAKEN,
				System.currentTimeMillis());
		uri = context.getContentResolver().insert(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		context.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
						.parse("file://" + video_path)));
		
        return uri;
		}	
    
    /**
     * Overridable hook giving the audio input used after -i for the given action.
     */
    protected String getVideoSoundPath(int action) { 
		return "";
	}
	
	/**
	 * Defaults of 6000 ms length and 2000 ms audio delay; an override can vary them per action.
	 */
	protected void setCurrentVideoParameters(int action) {
		currentVideoLength = 6000;
		currentVideoDelay = 2000;
	}
	
	public void handleRevealActions() {}
	
	/**
	 * Consumes isLoadingFace once and hides the progress bar through a thread hop to the Handler.
	 */
	void handlePostRenderingActions() {
		if (isLoadingFace) {
			isLoadingFace = false;
			
			try {
				Thread thread = new Thread(new HideProgressBarTask());
				thread.start();
			} 
			catch (Exception e) {}
		}
	}

	class HideProgressBarTask implements Runnable {
		@Override
		public void run() {
			handler.post(new HideProgressBarRunnable());
		}
		
		/**
		 * Order: hide the bar, leave edit mode if requested, run postLoadingFace, re-enable
		 * touches, then show a pending tap tutorial.
		 */
		class HideProgressBarRunnable implements Runnable {
			@Override
			public void run() {
				((NewPhotoActivity) mContext).hideProgressBar();
				
				if (Model.this.shouldExitEditMode) {
					Model.this.shouldExitEditMode = false;
					Model.this.exitEditMode();
				}
				
				postLoadingFace();
				((NewPhotoActivity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				
				if (Model.this.shouldShowTapTutorial) {
					Model.this.shouldShowTapTutorial = false;
					Model.this.showTapTutorial();
				}
			}
		}
	}
	
	public void showProgressBar() {
		Thread thread = new Thread(new ShowProgressBarTask());
		thread.start();
	}

	class ShowProgressBarTask implements Runnable {
		@Override
		public void run() {
			handler.post(new ShowProgressBarRunnable());
		}
		
		class ShowProgressBarRunnable implements Runnable {
			@Override
			public void run() {
				((NewPhotoActivity) mContext).showProgressBar();
			}
		}
	}
	
	// sets isLoadingFace on the main thread so the next render hides the progress bar
	public void hideProgressBar() {
		Thread thread = new Thread(new LoadingFaceDelayTask());
		thread.start();
	}

	class LoadingFaceDelayTask implements Runnable {
		@Override
		public void run() {
			try {
				// Waits 100 ms before setting the flag, so the bar is hidden after the next render
				// following that.
				Thread.sleep(100);
			} catch (Exception e) {}
			
			handler.post(new SetLoadingFaceRunnable());
		}
		
		class SetLoadingFaceRunnable implements Runnable {
			@Override
			public void run() {
				isLoadingFace = true;
			}
		}
	}	
	
	/**
	 * Hides the share button, swaps the toggle to the apply drawable, shows the edit controls,
	 * then puts the native library into edit mode.
	 */
	public void prepareEditMode() {	
		ImageButton shareButton = (ImageButton) ((NewPhotoActivity) mContext).findViewById(R.id.shareButton);
		shareButton.setVisibility(View.INVISIBLE);
		
		ImageView controlToggle = (ImageView) ((NewPhotoActivity) mContext).findViewById(R.id.edit_apply_button);
		controlToggle.setBackgroundResource(R.drawable.edit_apply_button);
		
		((NewPhotoActivity) mContext).findViewById(R.id.edit_control_view).setVisibility(View.VISIBLE);
		engine.getGl2jniLib().enterToEditMode();
	}
	
	/**
	 * Only restores the views and checks each for null; the native edit state is left alone here
	 * and is cancelled in prepareToGoBackToScrollView.
	 */
	public void exitEditMode() {
		ImageButton shareButton = (ImageButton) ((NewPhotoActivity) mContext).findViewById(R.id.shareButton);
		if (shareButton != null) {
			shareButton.setVisibility(View.VISIBLE);
		}
		
		View view = ((NewPhotoActivity) mContext).findViewById(R.id.edit_control_view);
		if (view != null) {
			view.setVisibility(View.INVISIBLE);
		}
    }
	
	/**
	 * Marks the face files as present and a snapshot as taken, and clears shouldResetEvent so
	 * render does not rebuild the face.
	 */
	protected void setLoaded() {
		doFilesExist = true;

		mTakeSnapshot = false;
		mHasTakenSnapshot = true;
		
		shouldResetEvent = false;
	}
	
	/**
	 * Maps touches to 0..1 with y flipped so 0 is the bottom; e.g. (250, 200) in a 1000 by 800
	 * view becomes x 0.25, y 0.75. Actions other than down, up and move are ignored.
	 */
	public void handleAction(Context mContext, MotionEvent event, float width, float height) {
		float x = event.getX() / width;
		float y = 1 - event.getY() / height;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			engine.getGl2jniLib().handleActionDown(x, y);
			handleActionDown();
			break;
		case MotionEvent.ACTION_UP:
			engine.getGl2jniLib().handleActionUp(x, y);
			handleActionUp();
			break;
		case MotionEvent.ACTION_MOVE:
			engine.getGl2jniLib().handleActionMove(x, y);
			break;
		}
	}
	
	public void handlePanGesture(MotionEvent gesture) {
		
	}
	
	public void handleRotationGesture(MotionEvent gesture) {
		
	}
	
	public void handleScaleGesture(MotionEvent gesture) {
		
	}

	/**
	 * Only registers the already written JPEG in MediaStore by its path; returns false when no
	 * snapshot name exists or the insert throws.
	 */
	public boolean doSaveImageToGallery() {
		String path = DataManager.getExportPath();
		boolean success = false;

		if (currentJpegName == null) {
			Log.e(TAG, "error: currentJpegName is null");
		} else {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
			values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
			values.put(MediaStore.Images.Media.DATA, path + "/" + currentJpegName);
		
			try {
				ApptlyApplication.context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				success = true;
			} catch (Exception e) {
				Log.e(TAG, "error: failed to insert URI");
				success = false;
			}
		}
		
		return success;
	}
	
	/**
	 * Captures the whole w by h surface from its origin. Both branches read the same pixels. The
	 * share branch goes through getPixels so subclasses can override it.
	 */
	public String exportSnapshot(GL10 gl, int w, int h) {
		int[] offsets = {0, 0, w, h};

		Bitmap bitmap = null;
		
		// The share flag is consumed here so the next plain snapshot uses the helper directly.
		if (mTakeSnapshotForShare) {
			mTakeSnapshotForShare = false;
			bitmap = getPixels(offsets[0], offsets[1], offsets[2], offsets[3], gl);
		}
		else {
			bitmap = GLSnapshotHelper.savePixels(offsets[0], offsets[1], w, h, gl);
		}
        
		String path = DataManager.getExportPath() + "/";

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		currentJpegName = format.format(new Date()) + ".jpg"; // used by doSaveImageToGallery()
		String filename = currentJpegName;

		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File imageFile = new File(dir, filename);
		// A file from the same second is replaced.
		if (imageFile.exists()) {
			imageFile.delete();
		}

		// Compresses at JPEG quality 90 and returns the full path; on failure it logs and returns
		// null, with currentJpegName already set.
		try (FileOutputStream fout = new FileOutputStream(imageFile)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);

			return path + filename;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		return null;
	}

	/**
	 * Overridable capture used by the share branch of exportSnapshot.
	 */
	public Bitmap getPixels(int offsetX, int offsetY, int width, int height, GL10 gl) {
		return GLSnapshotHelper.savePixels(offsetX, offsetY, width, height, gl);
	}
	
	/**
	 * Marks the effect unlocked by writing true under its SKU key in shared preferences,
	 * committing synchronously, then refreshes the effects list through the hook.
	 */
	public void unlockEffect(Effect newEffect) {
		String sku = "";
		try {
			sku = newEffect.getSKU();
		} catch (FreeEffectException e) {
			e.printStackTrace();
		}

		if (sku.equals("")) {
			Log.e("Model", "sku is null!");
		}

		SharedPreferences sp = ALAppController.getSharedPreference();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(sku, true);
		editor.commit();

		updateEffectsHorizontalScrollView();
	}
	
	public void resetCrossEffects() {
		
	}
	
	/**
	 * Chooses the store URI scheme from ApptlyApplication.isAmazonApp(); with no activity to
	 * handle it nothing happens.
	 */
	protected void showAppPage(String pname) {
		try {
			if (ApptlyApplication.isAmazonApp()) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + pname)));
			}
			else {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pname)));
			}
		} catch (ActivityNotFoundException anfe) {
		}
	}
	
	public void handleActionDown() {}
	
	public void handleActionUp() {}
	
	public void onViewCreated() {}
	
	public void updateEffectsHorizontalScrollView() {}
	
	public boolean didChangeEffect() {
		return false;
	}
	
	/**
	 * Restores the views and discards the native edit result.
	 */
	public void prepareToGoBackToScrollView() {
		exitEditMode();
		getEngine().getGl2jniLib().cancelEditResult();
	}
	
	public void setSelectedEffect() {}
	
	public void scrollToStore() {}

	/**
	 * Shows the effects list, hides the mix and video lists, then refreshes the effects list.
	 */
	public void effectRadioButtonTapped() {
		((NewPhotoActivity) mContext).findViewById(R.id.effect_scrolls).setVisibility(View.VISIBLE);
		((NewPhotoActivity) mContext).findViewById(R.id.mix_scrolls).setVisibility(View.GONE);
		((NewPhotoActivity) mContext).findViewById(R.id.video_scrolls).setVisibility(View.GONE);
		updateEffectsHorizontalScrollView();
	}

	public void updateEffectViews(int mode) {}
	
	/**
	 * Delegates to the native library's own check.
	 */
	public boolean didEditEnough() {
		return engine.getGl2jniLib().didEditEnough();
	}
	
	public void postLoadingFace() {}

	public boolean updateThumbnailIfNeeded() {
		return false;
	}
	
	public int getRandomVideoAction() {
		return 0;
	}
	
	/**
	 * Shows the tutorial image and plays the scale animation on it.
	 */
	public void showTapTutorial() {
		ImageView tapTutorial = (ImageView) ((NewPhotoActivity) mContext).findViewById(R.id.tapTutorialImage);
		tapTutorial.setVisibility(View.VISIBLE);
        tapTutorial.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale));
	}
}
