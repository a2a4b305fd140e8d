/*
 * Base fragment that sizes a view to a square computed from the display. The side starts as the
 * screen height minus an 80 dp control bar and is kept only when that is at least the screen
 * width; otherwise the width is used. The chosen side is also recorded in the static
 * blazarViewHeight. scaleLargeView and scaleBlazarView run the same computation.
 */
package ly.appt.newphoto;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

public class LargeViewFragment extends Fragment {


	/**
	 * Shared by all instances and overwritten by every scaling call; it holds 400 until the first
	 * call.
	 */
	public static int blazarViewHeight = 400;

	/**
	 * Height in dp reserved for controls, converted to pixels with the display density.
	 */
	int UIHeightInPoint = 80;

	public LargeViewFragment() {
		
	}
	
	public void scaleLargeView(View blazarView) {
		ViewGroup.LayoutParams params = blazarView.getLayoutParams();

		Display display = getActivity().getWindowManager().getDefaultDisplay();

		int width = 0;
		int height = 0;
		double heightInPixels = UIHeightInPoint
				* getResources().getDisplayMetrics().density;


		// Display.getSize is used from API 13; older releases use getHeight and getWidth.
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			display.getSize(size);
			height = size.y - (int) heightInPixels;
			width = size.x;
		} else {
			height = display.getHeight() - (int) heightInPixels;
			width = display.getWidth();
		}

		// Picks the square side. For example, on a 1080x1920 screen at density 3.0 the height is
		// 1920 - 240 = 1680, which is at least 1080, so the side is 1680 px, wider than the
		// screen.
		if (height >= width) {
			width = height;
		}

		params.width = width;
		params.height = params.width;

		Point size = new Point();
		display.getSize(size);
		
		if (size.x > size.y) {
			width = size.x;
		} else {
			height = size.y;
		}

		blazarViewHeight = params.height;
		
		blazarView.setLayoutParams(params);

	}
	
	void scaleBlazarView(View blazarView) {
		ViewGroup.LayoutParams params = blazarView.getLayoutParams();

		Display display = getActivity().getWindowManager().getDefaultDisplay();

		int width = 0;
		int height = 0;
		double heightInPixels = UIHeightInPoint
				* getResources().getDisplayMetrics().density;


		// Same computation as scaleLargeView, applied to the view passed in.
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			display.getSize(size);
			height = size.y - (int) heightInPixels;
			width = size.x;
		} else {
			height = display.getHeight() - (int) heightInPixels;
			width = display.getWidth();
		}

		if (height >= width) {
			width = height;
		}

		params.width = width;
		params.height = params.width;

		Point size = new Point();
		display.getSize(size);
		
		if (size.x > size.y) {
			width = size.x;
		} else {
			height = size.y;
		}

		blazarViewHeight = params.height;

		blazarView.setLayoutParams(params);

	}

	


}
