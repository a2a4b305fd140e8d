/*
 * Overlay that shows the area of an ImageView snapshot around a dragged view's centre, at the
 * loupe's own size. It draws a reticule over that point and a frame image on top. setPreviewImage
 * must run, and its posted snapshot must complete, before onDraw draws anything. attachTo places
 * the loupe and selects the reticule, and release hides it and moves it off-screen.
 */
package ly.appt.newphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;

import prank.world.linkaadharwithpan.R;

public class LoupeView extends FrameLayout {

    private static final String TAG = LoupeView.class.getSimpleName();

    /**
     * Centre of the area to show, in the coordinates used for the snapshot; set by attachTo.
     */
    private Point mPoint;
    private Bitmap mBitmap;
    /**
     * Frame image decoded once in init and stretched over the whole loupe.
     */
    private Bitmap mZoomFrame;
    /**
     * The reticule is decoded from mResId, and attachTo decodes again only when a different
     * resource id is passed.
     */
    private Bitmap mReticule;
    private int mResId;
    /**
     * Position the loupe is moved to in attachTo; setPreviewImage computes it from the measured
     * sizes.
     */
    private int mLeft = 0;
    private int mTop = 0;


    public LoupeView(Context context) {
        super(context);
        init();
    }

    public LoupeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoupeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // FrameLayout skips onDraw by default, so drawing is turned on here.
        setWillNotDraw(false);
        mZoomFrame = BitmapFactory.decodeResource(getResources(), R.drawable.btn_zoom);
    }

    public void setPreviewImage(Bitmap previewImage, final ImageView imageView) {
        if (imageView != null) {
            // Posted so the image view has been measured. While either measured dimension is 0, no
            // snapshot is taken, and any exception is swallowed, so mBitmap keeps its previous
            // value.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        // The loupe sits 66dp from the top and is centred horizontally on the image
                        // view, which is itself centred on the screen.
                        mTop = (int) (66.0f * metrics.density);
                        mLeft = (imageView.getMeasuredWidth() - getMeasuredWidth()) / 2;
                        if (imageView.getMeasuredWidth() > 0 && imageView.getMeasuredHeight() > 0) {
                            // The snapshot is taken at the image view's current size in RGB_565,
                            // which has no alpha channel.
                            mBitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(),
                                    Bitmap.Config.RGB_565);
                            Canvas c = new Canvas(mBitmap);
                            imageView.draw(c);
                        }
                    } catch (Exception err) {
                    }
                }
            });
        }
    }

    public void attachTo(View view, int resId) {
        ViewHelper.setX(this, mLeft);
        ViewHelper.setY(this, mTop);
        mPoint = new Point();
        // The point is the centre of the dragged view, from its x and y position plus half its
        // width and height.
        mPoint.x = (int) ViewHelper.getX(view) + view.getWidth() / 2;
        mPoint.y = (int) ViewHelper.getY(view) + view.getHeight() / 2;
        if (mResId != resId) {
            mReticule = BitmapFactory.decodeResource(getResources(), resId);
            mResId = resId;
        }
        setVisibility(View.VISIBLE);
        invalidate();
    }

    public void release() {
        setVisibility(View.INVISIBLE);
        // Moving by the negative measured size places the loupe just outside the top-left corner.
        ViewHelper.setX(this, -getMeasuredWidth());
        ViewHelper.setY(this, -getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is drawn until the snapshot, frame and reticule all exist, which means
        // setPreviewImage and attachTo must both have run.
        if (mBitmap == null || mZoomFrame == null || mReticule == null)
            return;

        Rect destRect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());

        switch (getVisibility()) {
            case View.VISIBLE:
                Rect srcRect = new Rect();
                int dX = 0;
                int dY = 0;
                // The source rect has the loupe's size and is centred on mPoint. If it runs off
                // the snapshot it is slid back inside, and the shift is kept in dX or dY. For
                // example, with a loupe 200 px wide and mPoint.x at 40, left is -60, so dX is -60
                // and the rect becomes 0 to 200.
                srcRect.left = mPoint.x - getMeasuredWidth() / 2;
                srcRect.right = mPoint.x + getMeasuredWidth() / 2;
                srcRect.top = mPoint.y - getMeasuredHeight() / 2;
                srcRect.bottom = mPoint.y + getMeasuredHeight() / 2;

                if (srcRect.left < 0) {
                    dX = srcRect.left;
                    srcRect.left -= dX;
                    srcRect.right -= dX;
                } else if (srcRect.right > mBitmap.getWidth()) {
                    dX = srcRect.right - mBitmap.getWidth();
                    srcRect.left -= dX;
                    srcRect.right -= dX;
                }

                if (srcRect.top < 0) {
                    dY = srcRect.top;
                    srcRect.top -= dY;
                    srcRect.bottom -= dY;
                } else if (srcRect.bottom > mBitmap.getHeight()) {
                    dY = srcRect.bottom - mBitmap.getHeight();
                    srcRect.top -= dY;
                    srcRect.bottom -= dY;
                }

                canvas.drawBitmap(mBitmap, srcRect, destRect, null);
                // The reticule is offset by the same dX and dY, so it stays over mPoint. In the
                // example above it is drawn 60 px left of centre, which is where x 40 lands in the
                // 200 px wide loupe.
                canvas.drawBitmap(mReticule, dX + (destRect.width() - mReticule.getWidth()) / 2, dY + (destRect.height() - mReticule.getHeight()) / 2, null);
                // The frame is drawn last so it sits above both the snapshot and the reticule.
                canvas.drawBitmap(mZoomFrame, null, destRect, null);
                break;
            // When the loupe is not visible, the whole area is cleared to transparent.
            default:
                Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                clearPaint.setColor(0x00000000);
                clearPaint.setAntiAlias(true);
                canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                canvas.drawRect(destRect, clearPaint);
                break;

        }
    }
}
