package jp.co.vellato.android.extension.widgetEx;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.List;

import jp.co.vellato.android.extension.hardware.CameraSupport22;

/**
 * A camera preview over android.hardware.Camera. The camera is opened when the view is made and
 * kept until closeCamera(); the preview starts once the surface exists and the view has been
 * sized to the preview's aspect ratio inside its parent.
 */
public class SodaCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * How the preview is sized inside its parent.
	 */
	public enum LayoutMode {
		/** the whole preview is seen; blank bands may remain at two sides of the parent */
		FitToParent,
		/** the parent is covered; parts of the preview may lie outside it */
		NoBlank
	}

	/**
	 * Tells when the preview runs, or why it can't.
	 */
	public interface PreviewReadyCallback {
		/**
		 * @param width width of this view in pixels while the preview runs
		 * @param height height of this view in pixels while the preview runs
		 */
		public void onPreviewReady(int width, int height);

		public void onError(Exception e);
	}

	/**
	 * Null when opening failed or after closeCamera. autoFocus and the flash methods need it open.
	 */
	private Camera mCamera;
	private final int mDirection;
	private final LayoutMode mLayoutMode;
	/**
	 * Compared with the shorter side of each supported size.
	 */
	private final int mSize;
	private PreviewReadyCallback mPreviewReadyCallback;

	/**
	 * @param context コンテキスト
	 * @param direction Camera.CameraInfo.CAMERA_FACING_BACK/FRONT, or -1 for the device's default
	 *            camera
	 * @param layoutMode how the preview is sized inside the parent
	 * @param size the shorter side, in pixels, that the preview and the picture should reach at
	 *            least
	 */
	public SodaCameraPreview(Context context, int direction, LayoutMode layoutMode, int size) {
		super(context);
		mDirection = direction;
		mLayoutMode = layoutMode;
		mSize = size;
		getHolder().addCallback(this);
		// Older Android versions need this type for the camera to draw into the surface.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		if (direction < 0) {
			// Opens the first back-facing camera.
			mCamera = Camera.open();
		} else {
			// null when the camera is missing or in use; reported once the surface exists
			mCamera = CameraSupport22.getInstance().openWithCameraID(direction);
		}
	}

	public void setOnPreviewReady(PreviewReadyCallback callback) {
		mPreviewReadyCallback = callback;
	}

	public int getNumberOfCameras() {
		return CameraSupport22.getInstance().getNumberOfCameras();
	}

	/**
	 * Starts (or restarts) the preview on this view's surface.
	 *
	 * @throws IOException when the camera is closed or the surface can't take the preview
	 */
	public void startPreview() throws IOException {
		if (mCamera == null) {
			throw new IOException("Camera is not open");
		}
		mCamera.setPreviewDisplay(getHolder());
		mCamera.startPreview();
	}

	public void stopPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	/**
	 * Releases the camera; this view can't preview any more.
	 */
	public void closeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Focuses, then takes the picture.
	 *
	 * @param jpeg receives the JPEG data
	 * @param shutter called at the moment of the shot
	 */
	public void autoFocus(final Camera.PictureCallback jpeg, final Camera.ShutterCallback shutter) {
		mCamera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				// The picture is taken whether or not focusing succeeded.
				camera.takePicture(shutter, null, jpeg);
			}
		});
	}

	/**
	 * @return the camera's flash mode, or null when it has no flash
	 */
	public String getFlashMode() {
		return mCamera.getParameters().getFlashMode();
	}

	/**
	 * @return true when the camera supports the mode and has taken it
	 */
	public boolean setFlashMode(String flashMode) {
		Camera.Parameters params = mCamera.getParameters();
		List<String> modes = params.getSupportedFlashModes();
		// A null list means the camera has no flash modes.
		if (modes == null || !modes.contains(flashMode)) {
			return false;
		}
		params.setFlashMode(flashMode);
		mCamera.setParameters(params);
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera == null) {
			notifyError(new IOException("Failed to open the camera"));
			return;
		}
		try {
			// Only the display is set here. The preview starts in surfaceChanged, once the size is
			// known.
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			notifyError(e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null) {
			return;
		}
		// Sizes can't change while the preview runs, so it is stopped first.
		mCamera.stopPreview();

		boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		Camera.Parameters params = mCamera.getParameters();
		// Preview and picture are chosen separately, so their aspect ratios can differ.
		Camera.Size previewSize = chooseSize(params.getSupportedPreviewSizes());
		Camera.Size pictureSize = chooseSize(params.getSupportedPictureSizes());
		if (previewSize != null) {
			params.setPreviewSize(previewSize.width, previewSize.height);
		}
		if (pictureSize != null) {
			params.setPictureSize(pictureSize.width, pictureSize.height);
		}
		mCamera.setParameters(params);
		// The camera's image is landscape; in portrait it is turned a quarter for display.
		mCamera.setDisplayOrientation(portrait ? 90 : 0);

		// Resizing calls this again with the new size; the preview then starts.
		if (previewSize != null && resizeToPreview(previewSize, portrait, width, height)) {
			// This pass ends. The new layout calls surfaceChanged again with the final size.
			return;
		}

		try {
			startPreview();
		} catch (IOException e) {
			notifyError(e);
			return;
		}
		if (mPreviewReadyCallback != null) {
			// Reports the surface size of this pass, which is the final one.
			mPreviewReadyCallback.onPreviewReady(width, height);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera stays open. Only closeCamera releases it.
		stopPreview();
	}

	private void notifyError(Exception e) {
		if (mPreviewReadyCallback != null) {
			mPreviewReadyCallback.onError(e);
		}
	}

	/**
	 * The smallest size whose shorter side reaches mSize, or the largest when none does.
	 */
	private Camera.Size chooseSize(List<Camera.Size> sizes) {
		Camera.Size best = null;
		Camera.Size largest = null;
		if (sizes == null) {
			return null;
		}
		for (Camera.Size s : sizes) {
			int shorter = Math.min(s.width, s.height);
			// E.g. with 640x480, 1280x720 and 1920x1080: mSize 700 gives 1280x720, while mSize
			// 1200 gives 1920x1080, since none reach it.
			if (largest == null || s.width * s.height > largest.width * largest.height) {
				largest = s;
			}
			if (shorter >= mSize && (best == null || s.width * s.height < best.width * best.height)) {
				best = s;
			}
		}
		return best != null ? best : largest;
	}

	/**
	 * Sizes this view to the preview's aspect ratio in the parent, centred in it.
	 *
	 * @return true when the size had to change
	 */
	private boolean resizeToPreview(Camera.Size previewSize, boolean portrait, int width, int height) {
		View parent = (View) getParent();
		// Before the parent is laid out, the current size is kept and the preview starts as is.
		if (parent == null || parent.getWidth() == 0 || parent.getHeight() == 0) {
			return false;
		}
		// In portrait the image is turned, so width and height swap.
		float previewWidth = portrait ? previewSize.height : previewSize.width;
		float previewHeight = portrait ? previewSize.width : previewSize.height;
		float widthScale = parent.getWidth() / previewWidth;
		float heightScale = parent.getHeight() / previewHeight;
		// E.g. preview 1280x720 in portrait, parent 1080x1800: scales 1.5 and 1.40625. FitToParent
		// gives 1012x1800, NoBlank gives 1080x1920.
		float scale = mLayoutMode == LayoutMode.FitToParent ? Math.min(widthScale, heightScale)
				: Math.max(widthScale, heightScale);
		int newWidth = (int) (previewWidth * scale);
		int newHeight = (int) (previewHeight * scale);
		// Stops the resize loop once the surface already has the computed size.
		if (newWidth == width && newHeight == height) {
			return false;
		}

		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = newWidth;
		lp.height = newHeight;
		// Centring only applies in a RelativeLayout. Other parents place the view their own way.
		if (lp instanceof RelativeLayout.LayoutParams) {
			((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		setLayoutParams(lp);
		return true;
	}
}
