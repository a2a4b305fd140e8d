/*
 * Lays out a horizontal strip of EffectView tiles, one per effect passed to addEffects, all
 * sharing one click listener. A click is either applied as a selection at once or first offered to
 * an OnEffectClickListener, which accepts it by returning true. Selection is stored in each tile's
 * flag and read back by scanning the container's children; setting a selection also scrolls the
 * matching tile to the centre.
 */
package ly.appt.effectpicker;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import ly.appt.ALAppController;
import ly.appt.model.Effect;
import ly.appt.monsterfy.MonsterfySoundEffects;

import prank.world.linkaadharwithpan.R;

public class EffectsHorizontalScrollView extends HorizontalScrollView {

	@SuppressWarnings("unused")
	private static final String TAG = EffectsHorizontalScrollView.class.getSimpleName();

	public interface OnEffectClickListener {
		/**
		 * Return true to accept the click; the tile is then selected and a sound is played.
		 */
		public boolean onEffectClick(Effect effect, EffectView view);
	}

	private OnEffectClickListener mOnEffectClickListener;
	private final OnClickListener mOnClickListener = new EffectClickListener();
	private Effect[] mEffects;
	private LinearLayout mContainer;
	private Context mContext;

	public EffectsHorizontalScrollView(Context context) {
		super(context);
	}

	public EffectsHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EffectsHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnEffectClickListener(OnEffectClickListener onEffectClickListener) {
		mOnEffectClickListener = onEffectClickListener;
	}

	public Effect[] getEffects() {
		return mEffects;
	}

	public LinearLayout getContainer() {
		return mContainer;
	}

	/**
	 * The container is found on the first call, either as a LinearLayout first child or as the
	 * first LinearLayout inside a FrameLayout first child; later calls reuse it and clear it. Any
	 * other layout throws here or at addView.
	 */
	public void addEffects(Effect[] effects) {
		mEffects = effects;
		if (mContainer != null) {
			mContainer.removeAllViews();
		} else if (getChildAt(0) instanceof LinearLayout) {
			mContainer = (LinearLayout) getChildAt(0);
		} else {
			FrameLayout frm = (FrameLayout) getChildAt(0);
			for (int i = 0; i < frm.getChildCount(); i++) {
				View ll = frm.getChildAt(i);
				if (ll instanceof LinearLayout) {
					mContainer = (LinearLayout) ll;
					break;
				}
			}
		}
		for (Effect effect : effects) {
			// The parent supplies layout params but is not attached here; the row_effect root must
			// be an EffectView.
			EffectView eff = (EffectView) LayoutInflater.from(getContext()).inflate(R.layout.row_effect, mContainer,
					false);
			eff.setEffect(effect);
			eff.setOnClickListener(mOnClickListener);
			mContainer.addView(eff);
		}

	}

	class EffectClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The cast holds because EffectView reports itself, not its overlay, to this listener.
			EffectView effectView = (EffectView) v;
			if (mOnEffectClickListener == null) {
				setSelectedEffect(effectView.getEffect(), v);
			} else {
				if (mOnEffectClickListener.onEffectClick(effectView.getEffect(), effectView)) {
					setSelectedEffect(effectView.getEffect(), v);

					// The sound plays only when a listener accepted the click, not on the branch
					// with no listener.
					MonsterfySoundEffects.makeSound(ALAppController.currentMonsterType, true);

				}
			}
		}

	}

	public Effect getSelectedEffect() {
		// Returns the first selected tile's effect in child order, or null when none is selected
		// or the container is unset.
		if (mContainer != null && mContainer.getChildCount() > 0) {
			for (int x = 0; x < mContainer.getChildCount(); x++) {
				EffectView eff = (EffectView) mContainer.getChildAt(x);
				if (eff != null && eff.isEffectSelected()) {

					return eff.getEffect();
				}
			}
		}

		return null;
	}

	public int getSelectedEffectIndex() {
		if (mContainer != null && mContainer.getChildCount() > 0) {
			for (int x = 0; x < mContainer.getChildCount(); x++) {
				EffectView eff = (EffectView) mContainer.getChildAt(x);
				if (eff != null && eff.isEffectSelected()) {
					return x;
				}
			}
		}
		// -1 when nothing is selected or the container is empty or unset.
		return -1;

	}

	public void setSelectedEffect(Effect effect) {
		if (mContainer != null && effect != null && mContainer.getChildCount() > 0) {
			EffectView child = null;
			for (int x = 0; x < mContainer.getChildCount(); x++) {
				EffectView eff = (EffectView) mContainer.getChildAt(x);
				if (eff != null) {
					// Compares by identity, so only the tile holding this exact Effect instance is
					// marked and all others are cleared.
					eff.setEffectSelected(effect == eff.getEffect());
					// The scroll target is matched by effect mode instead, and the last match
					// wins, so it may differ from the selected tile.
					if (effect.getEffectMode(true) == eff.getEffect().getEffectMode(true)) {
						child = eff;
					}
				}
			}
			if (child != null) {
				final View v = child;
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						// Centres the tile: with left 300, right 420 and a width of 360, the
						// scroll x is 360 - 180 = 180.
						smoothScrollTo((v.getLeft() + v.getRight()) / 2 - getWidth() / 2, 0);
					}
				});
			}
		}
	}

	@SuppressWarnings("unused")
	public void setSelectedEffect(Effect effect, View v) {
		setSelectedEffect(effect);
	}

	public void update() {
		// Requires addEffects to have run first, since the container is unset until then.
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			EffectView eff = (EffectView) mContainer.getChildAt(i);
			if (eff != null) {

				eff.update();
			}

		}
	}

}
