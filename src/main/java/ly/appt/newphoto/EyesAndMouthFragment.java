/*
 * Second step of the photo flow. It shows the bitmap NewPhotoActivity holds in EyesAndMouthView,
 * where eye, ear and mouth points are placed. On Next, those points are packed into FaceVectors
 * scaled against the bitmap height, and this fragment is replaced with EffectsFragment. Once its
 * view exists it clears the touch block left by CameraFragment's capture, and it sets that block
 * again just before moving on. If the activity holds no usable bitmap, it shows a toast and pops
 * back to the camera.
 */
package ly.appt.newphoto;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.ads.AdView;

import ly.appt.ALAppController;
import ly.appt.EyesAndMouthView;
import ly.appt.model.FaceVectors;

import prank.world.linkaadharwithpan.R;
import prank.world.linkaadharwithpan.splash.Cons;

public class EyesAndMouthFragment extends LargeViewFragment {
	private static final String TAG = EyesAndMouthFragment.class.getSimpleName();


	/**
	 * Height of the source bitmap, recorded in onViewCreated and used by nextStep to scale the
	 * view's points. It stays 0 when no bitmap was available.
	 */
	private int bitmapHeight;
	EyesAndMouthView mEyesAndMouthTouchView;
	ImageView previewImageView;
	private View mBackButtonView;
	private View mNextButtonView;
	
    private AdView adView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_eyes_and_mouth,
				container, false);
		 Cons.LoadGoogleinterstitial2(getActivity(), Cons.Interstitial2);


		mEyesAndMouthTouchView = (EyesAndMouthView) rootView
				.findViewById(R.id.eyes_and_mouth_touch_view);

		previewImageView = (ImageView) rootView
				.findViewById(R.id.preview_image);

		mBackButtonView = rootView.findViewById(R.id.btn_back);

		mBackButtonView.setOnClickListener(new BackClickListener());

		mNextButtonView = rootView.findViewById(R.id.btn_next);
		mNextButtonView.setOnClickListener(new NextClickListener());
		if (ALAppController.isImageCaptured) {
			
		}
		return rootView;
	}

	/**
	 * Highlighting gives a translucent black background with alpha 0x77; turning it off sets a
	 * fully transparent background.
	 */
	public void highlightImageButton(Button imageButton, boolean highlight) {
		if (highlight) {
			imageButton.setBackgroundColor(0x77000000);
			imageButton.invalidate();
		} else {
			imageButton.setBackgroundColor(0x00000000);
			imageButton.invalidate();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		Bitmap bitmap = ((NewPhotoActivity) getActivity()).getCurrentBitmap();
		// A null or recycled bitmap cannot be drawn, so the else branch asks the user to retake
		// and returns to the previous back stack entry.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmapHeight = bitmap.getHeight();
			// Ear handles are turned off on the view, although nextStep still reads its ear points
			// into FaceVectors.
			mEyesAndMouthTouchView.setEarsEnabled(false);
			mEyesAndMouthTouchView.setPreviewImageBitmap(bitmap);
			// The touch view and the preview image are both resized by
			// LargeViewFragment.scaleLargeView to the same square side.
			scaleLargeView(mEyesAndMouthTouchView);
			scaleLargeView(previewImageView);

		} else {
			Toast.makeText(getActivity(), "Please retake photo",
					Toast.LENGTH_LONG).show();
			getActivity().getFragmentManager().popBackStack();
		}
		// Posted rather than run inline. The null check covers the case where the fragment has
		// already detached when the runnable executes, for example after the popBackStack above.
		new Handler().post(new ClearFlagsRunnable());

	}

	class ClearFlagsRunnable implements Runnable {
		@Override
		public void run() {
			if (getActivity() != null)
				getActivity()
				.getWindow()
				.clearFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}



	class NextClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onNextClick();
		}
	}

	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			backClicked();
		}
	}


	public void backClicked() {

		getFragmentManager().popBackStack();
	}

	public void onNextClick() {
		// The logged content_format depends on whether the bitmap came from the camera or from the
		// gallery.
		String format =  ALAppController.isImageCaptured ? "capture_image" : "upload_image";
	    if (!ALAppController.didInitTapstream) {
	    	ALAppController.initTapstream(getActivity().getApplication());
	    }
	    Bundle params = new Bundle();
	    params.putString("content_format", format);
	    ALAppController.logEvent(getActivity(), "effect_creation", params);
	    // This screen always passes false for isMale.
	    nextStep(false);
	}

	/**
	 * Window touches are blocked before the next screen is built, so taps during the transition
	 * are ignored.
	 */
	private void nextStep(boolean isMale) {
		// FaceVectors: leftEye, leftEar, rightEye, rightEar,
		// mouth;
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

		((NewPhotoActivity) getActivity()).setIsMale(isMale);

		FaceVectors vectors = new FaceVectors(
				mEyesAndMouthTouchView.getLeftEyePoint(),
				mEyesAndMouthTouchView.getLeftEarPoint(),
				mEyesAndMouthTouchView.getRightEyePoint(),
				mEyesAndMouthTouchView.getRightEarPoint(),
				mEyesAndMouthTouchView.getMouthPoint());


		// The view was resized by scaleLargeView, so its height generally differs from
		// bitmapHeight. Both heights are passed so FaceVectors can rescale points taken in view
		// pixels.
		vectors.scale(mEyesAndMouthTouchView.getHeight(), bitmapHeight);

		((NewPhotoActivity) getActivity()).setCurrentFaceVectors(vectors);

		EffectsFragment effectFragment = new EffectsFragment();

		((NewPhotoActivity) getActivity()).setEffectsFragment(effectFragment);

		FragmentManager fragMan = getFragmentManager();
		FragmentTransaction fragTransaction = fragMan.beginTransaction();
		// Replace removes this fragment from the container, and the back stack entry restores it
		// when the user goes back.
		fragTransaction.replace(android.R.id.content, effectFragment);
		fragTransaction.addToBackStack(null);
		
		fragTransaction.commit();
	}
}
