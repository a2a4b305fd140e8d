/*
 * Renders one Effect as a square tile showing its image, its title and a badge that reflects
 * whether the effect is free or purchased. The child views are looked up lazily by init, which
 * both setEffect and setOnClickListener call, so those two work in either order once the layout is
 * inflated. Clicks are taken by the overlay child and reported with this tile as the view, and
 * selection is only a stored flag that callers read back.
 */
package ly.appt.effectpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.IAB.IABSupport;
import ly.appt.model.Effect;

import prank.world.linkaadharwithpan.R;

public class EffectView extends RelativeLayout {

	@SuppressWarnings("unused")
	private static final String TAG = EffectView.class.getSimpleName();

	private Effect mEffect;
	private static final int SELECTED_COLOR = Color.parseColor("#c00a09");

	ImageView mEffectImage;
	TextView mEffectText;
	TextView mEffectTextCenter;
	View mOverlay;
	ImageView mEffectImageBadge;
	ImageView mEffectImageBadgeTopLeft;
	private boolean mSelected = false;

	private static final float DEFAULT_SCALE = 1;
	private static final float SCALE = .0f;

	public EffectView(Context context) {
		super(context);
	}

	public EffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EffectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Resets the scale to the default of 1 on both axes through ViewHelper.
		ViewHelper.setScaleX(this, DEFAULT_SCALE);
		ViewHelper.setScaleY(this, DEFAULT_SCALE);
	}

	private void init() {
		// Looks up the children only while the image, title or overlay is still unset, so repeated
		// calls do no extra lookups; the children must already be inflated or later calls on them
		// throw.
		if (mEffectImage == null || mEffectText == null || mOverlay == null) {
			mEffectImage = (ImageView) findViewById(R.id.effect_image);
			// Setting any listener makes the image clickable, so taps on it are taken and dropped
			// here.
			mEffectImage.setOnClickListener(new NoOpClickListener());
			mEffectImageBadge = (ImageView) findViewById(R.id.effect_image_badge);
			mEffectText = (TextView) findViewById(R.id.effect_text);
			mEffectTextCenter = (TextView) findViewById(R.id.effect_text_center);
			mOverlay = findViewById(R.id.overlay);
			mEffectImageBadgeTopLeft = (ImageView) findViewById(R.id.effect_image_badge_topleft);
		}
	}

	public Effect getEffect() {
		// The effect is kept as the view tag, which only setEffect assigns in this class; before
		// that call this returns null.
		return (Effect) getTag();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void setOnClickListener(final OnClickListener onClickListener) {
		// A null listener is ignored, so an earlier overlay listener stays attached; super is
		// never called, so the tile itself never becomes clickable.
		if (onClickListener != null) {
			init();
			mOverlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports the tile rather than the overlay, so receivers can cast the view to
					// EffectView.
					onClickListener.onClick(EffectView.this);
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure as a square based on the height
		int height = heightMeasureSpec;
		// With an exact height spec of 120px, both dimensions are measured as 120px, so the width
		// follows the height.
		super.onMeasure(height, height);
	}

	public void setEffect(Effect effect) {
		// A null effect is ignored and the tile keeps whatever it showed before.
		if (effect != null) {
			init();
			mEffect = effect;
			mEffectImage.setImageResource(effect.getImageResource());
			mEffectText.setText(effect.getTitle());
			mEffectText.setTextColor(Color.WHITE);
			updateEffectImageBadge();
			// Stored as the tag so that getEffect can return it.
			setTag(effect);
		}
	}

	public void update() {
		// Requires an earlier setEffect, since mEffect is null until then; the text colour is left
		// unchanged.
		Effect effect = mEffect;
		mEffectImage.setImageResource(effect.getImageResource());
		mEffectText.setText(effect.getTitle());
		updateEffectImageBadge();
	}

	/**
	 * Shows the badge for effects that are neither free nor purchased, and
	 * hides it otherwise.
	 */
	public void updateEffectImageBadge() {
		Effect effect = mEffect;
		// isCrossEffect returns false, so only the two branches below run.
		if (isCrossEffect()) {
			updateCrossEffectImageBadge();
		} else if (!mEffect.isFree() && !isPurchased(effect) && !ALAppController.didPurchaseAll()) {
			mEffectImageBadge.setVisibility(View.VISIBLE);

			// When the controller's gen mode is 10, the top-left badge takes the place of the
			// standard one.
			if (ALAppController.getGenMode() == 10) {

				mEffectImageBadge.setVisibility(View.GONE);
				mEffectImageBadgeTopLeft.setVisibility(View.VISIBLE);

			}

		} else {
			mEffectImageBadge.setVisibility(View.GONE);
			mEffectImageBadgeTopLeft.setVisibility(View.GONE);
		}
	}

	public void updateCrossEffectImageBadge() {
		if (ApptlyApplication.isAmazonApp()) {
			ApptlyApplication.context()
					.getSharedPreferences(ALAppController.getAmazonSharedPreferenceName(), Context.MODE_PRIVATE);
		}

	}

	private boolean isCrossEffect() {
		return false;
	}

	/**
	 * Any exception from the billing lookup is logged and treated as not purchased, which leaves
	 * the badge showing.
	 */
	private static final boolean isPurchased(Effect effect) {
		boolean purchased = false;
		try {
			purchased = IABSupport.getInstance().isPurchased(effect);
		} catch (Exception e) {
			Log.w(TAG, e);
		}
		return purchased;
	}

	public void setEffectSelected(boolean selected) {
		// Changes only the flag; nothing is redrawn here.
		if (mSelected != selected) {
			mSelected = selected;
		}
	}

	public boolean isEffectSelected() {
		return mSelected;
	}

	class NoOpClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

		}

	}

	public void setEffectButtonImage(int id) {
		mEffectImage.setImageResource(id);

	}

	public void setEffectTextColorAndTypeface(int color, int boldness) {

		mEffectText.setTextColor(color);
		// A null typeface keeps the default family; boldness is a style constant such as
		// Typeface.BOLD.
		mEffectText.setTypeface(null, boldness);

	}

	public void setCenterText(String str) {

		// INVISIBLE keeps the title's layout space while the centred text is shown.
		mEffectText.setVisibility(View.INVISIBLE);
		mEffectTextCenter.setVisibility(View.VISIBLE);
		mEffectTextCenter.setText(str);

	}

	public void setBadgeImage(int id) {

		// Forces the badge visible; a later updateEffectImageBadge may hide it again.
		mEffectImageBadge.setVisibility(View.VISIBLE);
		mEffectImageBadge.setImageResource(id);

	}

}
