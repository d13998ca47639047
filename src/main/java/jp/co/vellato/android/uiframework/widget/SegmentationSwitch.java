/*
 * A two-state image toggle that shows one background for left and another for right and switches
 * by where the user touches. A touch in the left half selects left and one in the right half
 * selects right; the background changes and the listener is called only when the state actually
 * flips. The halfway point comes from the width stored by onSizeChanged. The two drawables come
 * from constructor arguments, unprefixed XML attributes or setBackgroundResourceId.
 */
package jp.co.vellato.android.uiframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class SegmentationSwitch extends ImageView {
	/**
	 * 0 until onSizeChanged runs; until then width / 2 is 0 and a touch at x ≥ 0 counts as right.
	 */
	private int width;

	public static interface SegmentChangedListener {
		/**
		 * 左右の切り替えを通知する。
		 * 
		 * @param isLeft
		 *            左が選ばれれば true
		 */
		public void onSegmentChange(boolean isLeft);
	}

	SegmentChangedListener mSegmentChangedCallback = null;
	private boolean isLeft = true;
	/**
	 * Platform rewind and fast-forward icons are the defaults when nothing else is given.
	 */
	private int backgroundForLeft = android.R.drawable.ic_media_rew;
	private int backgroundForRight = android.R.drawable.ic_media_ff;

	public SegmentationSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public SegmentationSwitch(Context context, boolean setLeft,
			int leftResoureId, int rightResourceId) {
		super(context);
		// With null attributes this only installs the touch listener; the backgrounds are then set
		// from the arguments.
		initView(context, null);
		backgroundForLeft = leftResoureId;
		backgroundForRight = rightResourceId;
		isLeft = setLeft;
		if (isLeft) {
			setBackgroundResource(leftResoureId);
		} else {
			setBackgroundResource(rightResourceId);
		}

	}

	/**
	 * コールバックを設定します．
	 * 
	 * @param cb
	 */
	public void setOnSegmentChangedListener(SegmentChangedListener cb) {
		// Only one listener is kept; null stops notifications.
		mSegmentChangedCallback = cb;
	}

	/**
	 * この画像が左を示す画像であるか
	 */
	public boolean isLeft() {
		return isLeft;
	}

	/**
	 * このイメージのリソースを左と右に変える
	 * 
	 * @param set
	 */
	public void setLeft(boolean set) {
		// Changes the state and image but does not call the listener.
		if (set) {
			isLeft = true;
			setBackgroundResource(backgroundForLeft);
		} else {
			isLeft = false;
			setBackgroundResource(backgroundForRight);
		}
		
	}

	/**
	 * リソースを変更
	 * 
	 * @param leftResourceId
	 * @param rightResourceId
	 */
	public void setBackgroundResourceId(int leftResourceId, int rightResourceId) {
		// The shown background is not redrawn; the new ids apply at the next state change.
		backgroundForLeft = leftResourceId;
		backgroundForRight = rightResourceId;

	}

	private void initView(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// A null namespace reads attributes written without a prefix; a missing one falls back
			// to the platform icon.
			backgroundForLeft = attrs.getAttributeResourceValue(null,
					"backgroundForLeft", android.R.drawable.ic_media_rew);
			backgroundForRight = attrs.getAttributeResourceValue(null,
					"backgroundForRight", android.R.drawable.ic_media_ff);
			// Starts on the left image, matching the default isLeft of true.
			setBackgroundResource(backgroundForLeft);
		}

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Integer halving: a width of 201 gives 100, so x below 100 is left.
				if (event.getX() < width / 2) {
					// left
					if (isLeft == false) {
						isLeft = true;
						setBackgroundResource(backgroundForLeft);
						if (mSegmentChangedCallback != null) {
							mSegmentChangedCallback.onSegmentChange(true);
						}
					}

				} else {
					// right
					if (isLeft == true) {
						isLeft = false;

						setBackgroundResource(backgroundForRight);
						if (mSegmentChangedCallback != null) {
							mSegmentChangedCallback.onSegmentChange(false);
						}

					}
				}

				// Consuming every event means move events are checked too, so dragging across the
				// middle toggles the state during one gesture.
				return true;
			}

		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
	}
}
