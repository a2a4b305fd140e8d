/*
 * Shows a live preview from the older android.hardware.Camera API in a ViewGroup that holds a
 * single SurfaceView. setCameraId opens a camera, rotates its display by 90 degrees, binds it to
 * the surface holder, starts the preview and requests layout. onMeasure then picks the largest
 * landscape preview and picture sizes that fit the screen width and mMaxHeight, applies them and
 * sizes the view to the rotated preview's aspect ratio. The surface callbacks bind the camera when
 * the surface appears and release it when it goes away, and takePicture needs a camera that is
 * open.
 */
package ly.appt.newphoto;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

public class Preview extends ViewGroup implements SurfaceHolder.Callback {
    private final static String TAG = Preview.class.getSimpleName();
    private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * By default the screen height minus 360 pixels; setMaxHeight overrides it. It caps the scaled
     * preview height during size selection.
     */
    private int mMaxHeight = getResources().getDisplayMetrics().heightPixels - 360;

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);

        SurfaceView surface = new SurfaceView(context);
        addView(surface);

        mHolder = surface.getHolder();
        mHolder.addCallback(this);
        // Push buffers were required for camera preview on older platforms; the call is ignored
        // since API 11.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setCameraId(int cameraId) throws Exception {
        try {
            mCamera = Camera.open(cameraId);
            // The camera display is rotated by 90 degrees, so the landscape sensor frames show
            // upright in portrait; the size math below swaps width and height to match.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();

            requestLayout();
        } catch (Exception e) {
            // On failure the camera is released, so mCamera is null, and the exception is rethrown
            // to the caller.
            releaseCamera();

            e.printStackTrace();

            throw e;
        }
    }

    public void releaseCamera() {
        if (mCamera != null) {
            // Call stopPreview() to stop updating the preview surface.
            mCamera.stopPreview();
            // Important: Call release() to release the camera for use by other
            // applications. Applications should release the camera immediately
            // during onPause() and re-open() it during onResume()).
            mCamera.release();
            mCamera = null;
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, tell the camera where to draw.
        if (mCamera != null) {
            try {
                // setCameraId can run before the surface exists, so the camera is bound again once
                // the surface is created.
                mCamera.setPreviewDisplay(mHolder);
            } catch (IOException exception) {
                Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
            }
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    public void setMaxHeight(int maxHeight) {
        this.mMaxHeight = maxHeight;
    }

    /**
     * Returns the first camera with the requested facing. If none matches, it steps to the next id
     * after currentCameraId and wraps to 0.
     */
    public int getCameraId(int facing, int currentCameraId) {

        CameraInfo cameraInfo = new CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }

        // Example: with two back cameras, asking for the front camera with currentCameraId 1 gives
        // 0; with currentCameraId 0 it gives 1.
        if (currentCameraId + 1 < numberOfCameras) {
            return currentCameraId + 1;
        } else {
            return 0;
        }
    }

    public void takePicture(Camera.PictureCallback pictureCallback) {
        // Throws if no camera is open; only the JPEG callback is supplied.
        mCamera.takePicture(null, null, null, pictureCallback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            return;
        }

        final int width = getContext().getResources().getDisplayMetrics().widthPixels;
        final Size preferredPreviewSize = getBestPreviewSize(width);
        final Size preferredPictureSize = getBestPictureSize(width);

        if (preferredPreviewSize == null) {
            if (mCamera != null) {
                mCamera.startPreview();
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;

        } else if (mCamera == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;

        } else {
            try {
                final Camera.Parameters parameters = mCamera.getParameters();
                if (parameters == null) {
                    mCamera.startPreview();
                } else {
                    if (mCamera != null) {
                        mCamera.stopPreview();
                    }
                    parameters.setPreviewSize(preferredPreviewSize.width, preferredPreviewSize.height);
                    // With no picture size that fits, the camera keeps its own picture size.
                    if (preferredPictureSize != null) {
                        parameters.setPictureSize(preferredPictureSize.width, preferredPictureSize.height);
                    }
                    if (mCamera != null) {
                        mCamera.setParameters(parameters);
                        mCamera.startPreview();
                    }

                    // The preview is rotated, so height = width * previewWidth / previewHeight;
                    // for example, 1440x1080 on a 1080-wide screen gives 1440.
                    final int previewHeight = preferredPreviewSize.width * width / preferredPreviewSize.height;
                    setMeasuredDimension(width, previewHeight);

                    return;
                }

            } catch (Exception ex) {
                Log.w(TAG, "Could not set to best preview size", ex);
            }
            // Without parameters, or when setting them failed, default measuring is used.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            final int width = r - l;
            final int height = b - t;
            for (int index = 0; index < getChildCount(); ++index) {
                final View child = getChildAt(index);
                if (child != null) {
                    // Each child fills the whole view; layout is redone only when the bounds
                    // change.
                    child.layout(0, 0, width, height);
                }
            }
        }
    }

    private Size getBestPreviewSize(int width) {
        if (mCamera == null) {
            return null;
        }
        final List<Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
        if (sizes == null) {
            return null;
        }
        Size size = null;
        int bestHeight = 0;
        for (final Size currentSize : sizes) {
            // Portrait-shaped sizes (width < height) are skipped.
            final double ratio = (double) currentSize.width / currentSize.height;
            if (ratio < 1.) {
                continue;
            }
            final int currentHeight = currentSize.height;
            // The height must fit the screen width and the scaled height must stay within
            // mMaxHeight; the largest height wins. Example: width 1080 and max 1560 reject
            // 1920x1080 (scaled 1920) but accept 1440x1080 (scaled 1440).
            if (currentHeight <= width && currentSize.width * width / currentSize.height <= mMaxHeight && currentHeight > bestHeight) {
                bestHeight = currentHeight;
                size = currentSize;
            }
        }
        return size;
    }

    /**
     * Uses the same rule for picture sizes; any exception while reading the parameters gives null,
     * and onMeasure then leaves the picture size alone.
     */
    private Size getBestPictureSize(int width) {
        if (mCamera == null) {
            return null;
        }
        try {
            final List<Size> sizes = mCamera.getParameters().getSupportedPictureSizes();
            if (sizes == null) {
                return null;
            }
            Size size = null;
            int bestHeight = 0;
            for (final Size currentSize : sizes) {
                final double ratio = (double) currentSize.width / currentSize.height;
                if (ratio < 1.) {
                    continue;
                }
                final int currentHeight = currentSize.height;
                if (currentHeight <= width && currentSize.width * width / currentSize.height <= mMaxHeight && currentHeight > bestHeight) {
                    bestHeight = currentHeight;
                    size = currentSize;
                }
            }
            return size;
        } catch (Exception ex) {
        }
        return null;
    }
}
