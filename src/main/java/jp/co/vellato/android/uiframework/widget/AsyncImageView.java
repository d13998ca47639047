/*
 * Shows a spinner in place of an image until the caller switches to the image. The ProgressBar is
 * added first and the ImageView second, so they sit at indexes 0 and 1 and the flipper starts on
 * the spinner. startLoading and StopLoading step between them with showPrevious and showNext, and
 * mViewIndex records which child is shown so a call flips only when the state really changes. The
 * bitmap, the scale type and the grayscale filter all go to the inner ImageView.
 */
package jp.co.vellato.android.uiframework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

/**
 * 画像読み込み中にProgressBarを出現させるクラスです。
 */
public class AsyncImageView extends ViewFlipper {
	/**
	 * These values equal the child indexes given by the order of addView calls.
	 */
	private final int STATUS_LOADING = 0;
	private final int STATUS_LOADED = 1;

	/**
	 * Starts at LOADING because a ViewFlipper first shows child 0, the spinner.
	 */
	private int mViewIndex = 0;

	/**
	 * Set only by the sized constructor; they stay 0 in the XML constructor, so the spinner there
	 * wraps its content.
	 */
	private int mHeight;
	private int mWidth;
	private ImageView mImageView;

	public AsyncImageView(Context context, int width, int height) {
		super(context);

		mHeight = height;
		mWidth = width;

		// Created after the size fields are set because createLoadingProgressBar reads them.
		ProgressBar progress = createLoadingProgressBar(context);

		mImageView = new ImageView(context);
		// CENTER_CROP fills the view and crops the overflow; setImageScaleType can change it.
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(progress);// .STATUS_LOADING
		addView(mImageView);// .STATUS_LOADED
	}

	public AsyncImageView(Context context, AttributeSet attribute) {
		super(context, attribute);

		ProgressBar progress = createLoadingProgressBar(context);

		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(progress);// .STATUS_LOADING
		addView(mImageView);// .STATUS_LOADED
	}
	
	/**
	 * このViewに設置された画像をモノクロにします.
	 * @param switchOn true:モノクロ false:通常の彩度に戻す
	 */
	public void setMonochrome(boolean switchOn){
		ColorMatrix ma = new ColorMatrix();
		//setSaturationに0を指定するとグレースケール(モノクロ)になり、1以上を指定するとより色鮮やかに、1未満を指定するとより色あせて見えます。
		if(switchOn){
			// Saturation 0 gives grayscale; 1 leaves colours unchanged, which undoes the
			// grayscale.
			ma.setSaturation(0.0f);
		}else{
			ma.setSaturation(1);
		}
		// A new filter replaces any previous one on the image.
		mImageView.setColorFilter(new ColorMatrixColorFilter(ma));
	}
	
	private ProgressBar createLoadingProgressBar(Context context) {
		ProgressBar progress = new ProgressBar(context, null,
				android.R.attr.progressBarStyleInverse);
		LayoutParams layoutParams = null;

		// コンストラクタで大きさが指定されている場合は大きさを指定する
		// 指定されていない場合は自動で計算する
		if (mWidth > 0 && mHeight > 0) {
			layoutParams = new LayoutParams(mWidth, mHeight);
		} else {
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}

		// 画面中央に
		layoutParams.gravity = Gravity.CENTER;
		progress.setLayoutParams(layoutParams);

		// 大きさの指定がある場合はpaddingを調整する
		if (mWidth > 0 && mHeight > 0) {
			// Padding of 40% on each side shrinks the spinner; a 100 × 80 view gets 40 and 32
			// pixels, leaving 20 × 16 for it.
			int w = (int) (mWidth * 0.4f);
			int h = (int) (mHeight * 0.4f);
			progress.setPadding(w, h, w, h);
		}
		return progress;
	}

	/**
	 * ロードを開始します。 読み込み中はProgressBarが表示されます。
	 */
	public void startLoading() {
		// Only flips back when the image is showing, so repeated calls are harmless.
		if (mViewIndex == STATUS_LOADED) {
			mViewIndex = STATUS_LOADING;
			this.showPrevious();
		}
	}

	/**
	 * ロード終了時にImageViewを表示します。 読み込み中が表示されていれば画像表示に切り替えます。
	 */
	public void StopLoading() {
		// Only flips forward from the spinner, so calling it twice does not go past the image.
		if (mViewIndex == STATUS_LOADING) {
			mViewIndex = STATUS_LOADED;
			this.showNext();
		}
	}

	/**
	 * ImageViewにBitmapをセットします
	 * 
	 * @param bitmap
	 */
	public void setImageBitmap(Bitmap bitmap) {
		// Setting the bitmap does not change which child is shown; StopLoading does that.
		mImageView.setImageBitmap(bitmap);
	}

	public void setImageScaleType(ImageView.ScaleType type) {
		mImageView.setScaleType(type);
	}
}
