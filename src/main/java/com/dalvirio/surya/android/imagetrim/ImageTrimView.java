/*
 * Displays a bitmap through an image matrix beneath a fixed trimming frame centred in the view,
 * and lets the user drag it and pinch-zoom it about the view centre while keeping the frame
 * covered by the image. Touches go through onTouch, which records finger speed and mode and then
 * feeds GestureDetector (drag via onScroll) and ScaleGestureDetector (zoom via adjustScale); after
 * the finger lifts, a Handler loop in redraw keeps moving the image with decaying speed. Every
 * matrix change is mirrored into mMatrixValues, which the clamps and getTrimmedBitmap read to map
 * the frame back to bitmap pixels. setRatio and setImageBitmap must precede the first
 * onSizeChanged, which derives the frame, minimum zoom and initial scale from them.
 */
package com.dalvirio.surya.android.imagetrim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 画像トリミング、画像縮小・拡大のView
 *
 * 画面中央にトリミング領域を枠で表示するImageViewのカスタムView。
 * ドラッグで移動、ピンチ操作で画面中心を基準に拡大縮小できる。
 * ImageViewのメソッドとMatrixの値を使って自分で描画する。
 */
public class ImageTrimView extends ImageView implements View.OnTouchListener,
		GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
	/**
	 * onTouch sets the mode; redraw moves the image only in NONE, and moves arriving in NONE are
	 * not passed to the detectors.
	 */
	enum Mode {
		NONE, ONE_POINT, TWO_POINT
	}

	private Paint mPaintRect;
	private Paint mPaintBG;

	private Matrix mMatrix = new Matrix();

	/**
	 * Copy of mMatrix's nine entries, refreshed with getValues after each change; the clamps and
	 * the crop read translation and scale from here, so a matrix update without getValues would
	 * leave them working on stale values.
	 */
	private float[] mMatrixValues;

	/**
	 * Kept alongside the matrix scale: each pinch step multiplies it, it is clamped between
	 * mLeastScaleFactor and MAX_SCALEFACTOR, and the edge clamps use it for the image's on-screen
	 * size.
	 */
	private float mScaleFactor; // 拡大縮小率

	/**
	 * Smallest zoom at which the image still covers the frame; set in onSizeChanged.
	 */
	private float mLeastScaleFactor;
	
	/**
	 * Frame size in view pixels; mTrimRect holds the same frame as view coordinates.
	 */
	private float mTrimWidth;
	private float mTrimHeight;

	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector mGestureDetector;

	private RectF mTrimRect;
	private float mViewWidth;
	private float mViewHeight;

	/**
	 * Dimensions of the displayed bitmap, taken in setImageBitmap.
	 */
	private int mBitmapWidth;
	private int mBitmapHeight;

	private int mOutlook; // トリミング枠の見た目

	public void setOutlook(int outlook) {
		this.mOutlook = outlook;
	}

	private static final float MAX_SCALEFACTOR = 20.0f;

	private boolean inertial = true;
	/**
	 * Each inertia tick multiplies the speed by this factor, so it has to stay below 1 for the
	 * motion to die away.
	 */
	private float speedDecRatio = 0.8f;

	private PointF previous = new PointF(); // 前回イベントでの指の位置を格納

	private PointF speed = new PointF(); // previousとの差から速度を求める
	/**
	 * Milliseconds between inertia ticks.
	 */
	private int interval = 20;

	private Handler handler = new Handler();
	private Runnable runnable;

	private Mode mode = Mode.NONE;

	/**
	 * Frame height divided by width; 1 gives a square frame. It is read only in onSizeChanged.
	 */
	private float mTrimRatio = 1;

	public ImageTrimView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setRatio(float ratio) {
		this.mTrimRatio = ratio;
	}

	/**
	 * Reads the bitmap back from the drawable to record its size, which onSizeChanged and every
	 * bound check rely on; the cast requires the drawable set by super to be a BitmapDrawable.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		BitmapDrawable bd = (BitmapDrawable) getDrawable();
		Bitmap bitmap = bd.getBitmap();
		mBitmapWidth = bitmap.getWidth();
		mBitmapHeight = bitmap.getHeight();
	}

	public ImageTrimView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}

	private void initView(Context context, AttributeSet attrs, int defStyle) {
		// MATRIX scale type makes setImageMatrix decide where and how large the bitmap is drawn.
		setScaleType(ImageView.ScaleType.MATRIX);
		if (attrs != null) {
			// The attributes are read without a namespace, so the layout must give them as
			// unprefixed names; absent ones keep the defaults.
			interval = attrs.getAttributeIntValue(null, "interval", 20); // speedの更新間隔
			speedDecRatio = attrs.getAttributeFloatValue(null, "speedDecRatio",
					0.8f); // 減速率
			inertial = attrs.getAttributeBooleanValue(null, "inertial", true); // 慣性
		}

		// タッチ操作を自分で処理する
		setOnTouchListener(this);

		mScaleGestureDetector = new ScaleGestureDetector(context, this);
		mGestureDetector = new GestureDetector(context, this);

		// With inertial off, runnable stays null and onAttachedToWindow starts nothing.
		if (inertial) {
			runnable = new Runnable() {
				public void run() {
					redraw();
					// The loop reposts itself every interval ms while the view is attached to a
					// window; onAttachedToWindow starts it again.
					if (getWindowToken() != null)
						handler.postDelayed(this, interval);
				}
			};
			// 一定間隔で慣性移動を更新する
			handler.postDelayed(runnable, interval);
		}

		mMatrixValues = new float[9];

		mPaintBG = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		mPaintBG.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintBG.setColor(0x66444488);

		mPaintRect = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		mPaintRect.setStyle(Paint.Style.STROKE);
		mPaintRect.setStrokeWidth(7.0f);
		mPaintRect.setColor(Color.BLUE);

		mTrimRect = new RectF();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (runnable != null) {
			// Removing pending posts first keeps a single copy of the loop running when the view
			// is attached again.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, interval);
		}
	}

	/**
	 * One inertia tick, run only with no finger down: the speed left by the last move is clamped,
	 * decayed and applied as a translation. With the default 0.8, a release speed of 10 px moves
	 * the image 8, 6.4, 5.12 … px and stops after ten moves, about 200 ms at an interval of 20.
	 */
	private void redraw() {
		if (mode == Mode.NONE) {
			/* はみ出さないように処理。 */
			float transX = mMatrixValues[Matrix.MTRANS_X];
			// Clamps the inertial step so the image edge cannot pull inside the frame; mirrors the
			// clamp in onScroll, with speed positive where onScroll's distance is negative.
			if ((mTrimRect.left - transX) < speed.x) {
				speed.x = (mTrimRect.left - transX);
			} else if (speed.x < (mTrimRect.right - transX)
					- mBitmapWidth * mScaleFactor) {
				speed.x = (mTrimRect.right - transX
						- mBitmapWidth * mScaleFactor);
			}

			// Same clamp for the vertical axis against the frame's top and bottom.
			float transY = mMatrixValues[Matrix.MTRANS_Y];
			if ((mTrimRect.top - transY) < speed.y) {
				speed.y = (mTrimRect.top - transY);
			} else if (speed.y < (mTrimRect.bottom - transY)
					- mBitmapHeight * mScaleFactor) {
				speed.y = (mTrimRect.bottom - transY
						- mBitmapHeight * mScaleFactor);
			}

			/* 減速処理 */
			speed.set(speed.x * speedDecRatio, speed.y * speedDecRatio);

			/* 1未満は0に。 */
			if (-1 < speed.x && speed.x < 1)
				speed.x = 0;
			if (-1 < speed.y && speed.y < 1)
				speed.y = 0;

			previous.set(previous.x + speed.x, previous.y + speed.y);

			mMatrix.postTranslate(speed.x, speed.y);

			mMatrix.getValues(mMatrixValues);
			setImageMatrix(mMatrix);
		}
	}

	/**
	 * Lays out the frame and resets the zoom whenever the view size changes. The frame is the
	 * middle 60% of the width and mTrimRatio times that tall, centred vertically: a 1080x1920 view
	 * with ratio 1 gives left 216, right 864, top 636, bottom 1284.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mViewWidth = w;
		mViewHeight = h;

		mTrimRect.left = mViewWidth * 2f / 10f;
		mTrimRect.right = mViewWidth * 8f / 10f;
		mTrimWidth = mViewWidth * 6f / 10f;
		
		mTrimHeight = mTrimWidth * mTrimRatio;
		
		mTrimRect.top = (mViewHeight - mTrimHeight) / 2f;
		mTrimRect.bottom = mViewHeight - mTrimRect.top;

		// The minimum zoom makes the bitmap side that is shorter relative to the frame equal to the
		// frame's matching side, so the image can still cover the frame.
		if (mBitmapWidth * mTrimHeight >= mBitmapHeight * mTrimWidth) {
			// For a 1600x1200 bitmap and a 648x648 frame, 1600*648 >= 1200*648, so the minimum is
			// 648 / 1200 = 0.54.
			mLeastScaleFactor = mTrimHeight / mBitmapHeight;
		} else {
			mLeastScaleFactor = mTrimWidth / mBitmapWidth;
		}

		// The initial scale fills the view height for a landscape bitmap and the width otherwise,
		// with no translation, so any earlier drag is discarded and the image starts at the
		// top-left: 1600x1200 in a 1080x1920 view gets 1.6, drawing 2560x1920.
		float initialScaleFactor;
		if (mBitmapWidth > mBitmapHeight) {
			initialScaleFactor = (float) h / mBitmapHeight;
		} else {
			initialScaleFactor = (float) w / mBitmapWidth;
		}
		mScaleFactor = initialScaleFactor;

		mMatrix.setScale(initialScaleFactor, initialScaleFactor);
		mMatrix.getValues(mMatrixValues);
		setImageMatrix(mMatrix);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas); // 初期化直後禁止
		} catch (RuntimeException e) {
		}

		// An identity canvas matrix draws the overlay in view coordinates regardless of the image
		// matrix; the four rectangles then shade everything outside the frame without overlapping:
		// full-height strips left and right, and the parts above and below the frame between them.
		Matrix matrix = new Matrix();
		canvas.setMatrix(matrix);

		// 四角く囲む
		canvas.drawRect(0, 0, mTrimRect.left, mViewHeight, mPaintBG);
		canvas.drawRect(mTrimRect.right, 0, mViewWidth, mViewHeight, mPaintBG);
		canvas.drawRect(mTrimRect.left, 0, mTrimRect.right, mTrimRect.top,
				mPaintBG);
		canvas.drawRect(mTrimRect.left, mTrimRect.bottom, mTrimRect.right,
				mViewHeight, mPaintBG);
		canvas.drawRoundRect(mTrimRect, 10.0f, 10.0f, mPaintRect);

		// The cross marks the view centre, which is also the pivot used by pinch zoom.
		if (mOutlook == ImageTrim.OUTLOOK_CENTER_MARK) {
			canvas.drawLine(mViewWidth / 2, mViewHeight / 2 - 20, mViewWidth / 2,
					mViewHeight / 2 + 20, mPaintRect);
			canvas.drawLine(mViewWidth / 2 - 20, mViewHeight / 2, mViewWidth / 2
					+ 20, mViewHeight / 2, mPaintRect);			
		}
	}

	/**
	 * Writes the cached matrix entries, bitmap size, zoom and frame as red text, stacked 30 px
	 * apart.
	 */
	private void drawDebugValues(Canvas canvas) {
		Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		paint2.setTextSize(30);
		paint2.setColor(Color.RED);
		int baseY = 100;
		int lineHeight = 30;
		canvas.drawText("MPERSP_0 : " + mMatrixValues[Matrix.MPERSP_0], 0,
				baseY + lineHeight, paint2);
		canvas.drawText("MPERSP_1 : " + mMatrixValues[Matrix.MPERSP_1], 0,
				lineHeight + 130, paint2);
		canvas.drawText("MPERSP_2 : " + mMatrixValues[Matrix.MPERSP_2], 0,
				lineHeight + 160, paint2);

		canvas.drawText("MSCALE_X : " + mMatrixValues[Matrix.MSCALE_X], 0,
				lineHeight + 190, paint2);
		canvas.drawText("MSCALE_Y : " + mMatrixValues[Matrix.MSCALE_Y], 0,
				lineHeight + 220, paint2);

		canvas.drawText("MSKEW_X : " + mMatrixValues[Matrix.MSKEW_X], 0,
				lineHeight + 250, paint2);
		canvas.drawText("MSKEW_Y : " + mMatrixValues[Matrix.MSKEW_Y], 0,
				lineHeight + 280, paint2);

		canvas.drawText("MTRANS_X : " + mMatrixValues[Matrix.MTRANS_X], 0,
				lineHeight + 310, paint2);
		canvas.drawText("MTRANS_Y : " + mMatrixValues[Matrix.MTRANS_Y], 0,
				lineHeight + 340, paint2);

		canvas.drawText("BitmapWidth : " + mBitmapWidth, 0, lineHeight + 370, paint2);
		canvas.drawText("BitmapHeight : " + mBitmapHeight, 0, lineHeight + 400, paint2);

		canvas.drawText("scaleFactor : " + mScaleFactor, 0, lineHeight + 430, paint2);

		canvas.drawText("rect top: " + mTrimRect.top + " left:" + mTrimRect.left
				+ " right:" + mTrimRect.right + " bottom:" + mTrimRect.bottom, 0,
				lineHeight + 460, paint2);
	}

	/**
	 * Maps the frame back into bitmap pixels by undoing the image matrix, x = (frame left -
	 * translation) / scale. With translation -200, frame left 216 and scale 1.6, the crop starts
	 * at x 260 and spans 648 / 1.6 = 405 pixels. The region is then clamped, cut out and scaled to
	 * pixel by pixel unless pixel is -1.
	 */
	protected Bitmap getTrimmedBitmap(int pixel) { // TODO: まだ四角しか対応してない
		BitmapDrawable bd = (BitmapDrawable) getDrawable();
		Bitmap retBitmap = bd.getBitmap();

		/* 枠とはみ出た画像の差分からcreateBitmapのパラメータを求める。 */
		int startX = (int) ((-1 * mMatrixValues[Matrix.MTRANS_X] + mTrimRect.left) / mMatrixValues[Matrix.MSCALE_X]);
		int startY = (int) ((-1 * mMatrixValues[Matrix.MTRANS_Y] + mTrimRect.top) / mMatrixValues[Matrix.MSCALE_Y]);
		int width = (int) (mTrimWidth / mMatrixValues[Matrix.MSCALE_X]);
		int height = (int) (mTrimHeight / mMatrixValues[Matrix.MSCALE_Y]);

		// These clamps keep the region within the bitmap, as createBitmap requires of its source
		// rectangle.
		if (startX < 0) {
			startX = 0;
		}
		if (startY < 0) {
			startY = 0;
		}
		if (startX + width > mBitmapWidth) {
			width = mBitmapWidth - startX;
		}

		if (startY + height > mBitmapHeight) {
			height = mBitmapHeight - startY;
		}
		retBitmap = Bitmap.createBitmap(retBitmap, startX, startY, width, height);

		if (retBitmap != null && pixel != -1) {
			retBitmap = Bitmap.createScaledBitmap(retBitmap, pixel, pixel, true);
		}

		return retBitmap;
	}
	
	/**
	 * Same mapping as the square version, but the crop is scaled to widthPixel by heightPixel; -1
	 * in either skips the scaling.
	 */
	protected Bitmap getTrimmedBitmap(int widthPixel, int heightPixel) {
		BitmapDrawable bd = (BitmapDrawable) getDrawable();
		Bitmap retBitmap = bd.getBitmap();

		/* 枠とはみ出た画像の差分からcreateBitmapのパラメータを求める。 */
		int startX = (int) ((-1 * mMatrixValues[Matrix.MTRANS_X] + mTrimRect.left) / mMatrixValues[Matrix.MSCALE_X]);
		int startY = (int) ((-1 * mMatrixValues[Matrix.MTRANS_Y] + mTrimRect.top) / mMatrixValues[Matrix.MSCALE_Y]);
		int width = (int) (mTrimWidth / mMatrixValues[Matrix.MSCALE_X]);
		int height = (int) (mTrimHeight / mMatrixValues[Matrix.MSCALE_Y]);

		if (startX < 0) {
			startX = 0;
		}
		if (startY < 0) {
			startY = 0;
		}
		if (startX + width > mBitmapWidth) {
			width = mBitmapWidth - startX;
		}

		if (startY + height > mBitmapHeight) {
			height = mBitmapHeight - startY;
		}
		retBitmap = Bitmap.createBitmap(retBitmap, startX, startY, width, height);

		if (retBitmap != null && widthPixel != -1 && heightPixel != -1) {
			retBitmap = Bitmap.createScaledBitmap(retBitmap, widthPixel, heightPixel, true);
		}

		return retBitmap;
	}

	/**
	 * Records the finger's latest movement as speed, which redraw later continues as inertial
	 * velocity, and updates mode before handing the event to both detectors.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Zeroing speed means a touch with no movement leaves no inertia to resume after the
			// finger lifts.
			speed.set(0, 0);
			previous.set(event.getX(), event.getY());
			mode = Mode.ONE_POINT;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			previous.set(event.getX(), event.getY());
			mode = Mode.TWO_POINT;
			break;
		case MotionEvent.ACTION_MOVE:
			PointF nowPoint0;
			if (mode == Mode.ONE_POINT) {
				nowPoint0 = new PointF(event.getX(), event.getY());
			} else if (mode == Mode.TWO_POINT) {
				nowPoint0 = new PointF();
			} else {
				return false; // 勝手に通過する。
			}
			// speed is the movement since the previous event, e.g. x going from 100 to 112 gives
			// 12, and the last value before release is what redraw continues with.
			speed = new PointF(nowPoint0.x - previous.x, nowPoint0.y
					- previous.y);
			previous.set(nowPoint0.x, nowPoint0.y);
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			// Lifting any finger returns to NONE, which lets redraw's inertia run again.
			mode = Mode.NONE;
			break;
		}

		// スルー (both detectors see every event, so a scroll does not starve the pinch)
		return mGestureDetector.onTouchEvent(event)
				| mScaleGestureDetector.onTouchEvent(event)
				|| super.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * distanceX and distanceY are the previous position minus the current one, so the image moves
	 * by their negation. They are clamped so the image's left edge never passes right of the
	 * frame's left and its right edge, transX + width * scale, never passes left of the frame's
	 * right; likewise vertically. Example: transX -10, frame left 216 and a 300 px rightward drag
	 * (distanceX -300) is cut to -226, stopping the image edge at 216.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		/* はみ出さないように処理。 */
		float transX = mMatrixValues[Matrix.MTRANS_X];
		if ((transX - mTrimRect.left) > distanceX) {
			distanceX = (transX - mTrimRect.left);
		} else if (distanceX > (transX - mTrimRect.right)
				+ mBitmapWidth * mScaleFactor) {
			distanceX = (mBitmapWidth * mScaleFactor - mTrimRect.right + transX);
		}

		float transY = mMatrixValues[Matrix.MTRANS_Y];
		if ((transY - mTrimRect.top) > distanceY) {
			distanceY = (transY - mTrimRect.top);
		} else if (distanceY > (transY - mTrimRect.bottom)
				+ mBitmapHeight * mScaleFactor) {
			distanceY = (mBitmapHeight * mScaleFactor - mTrimRect.bottom + transY);
		}

		mMatrix.postTranslate(-distanceX, -distanceY);
		mMatrix.getValues(mMatrixValues);
		setImageMatrix(mMatrix);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Returning true makes the detector go on to deliver onScale for this gesture.
	 */
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		adjustScale(detector.getScaleFactor());
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		adjustScale(detector.getScaleFactor());
	}

	/**
	 * Applies a pinch step about the view centre. mScaleFactor is multiplied by the step and
	 * clamped; when clamped, the step is recomputed as limit / current matrix scale so the matrix
	 * lands exactly on the limit. For example, at scale 0.6 with minimum 0.54, a 0.8 step would
	 * give 0.48 and is replaced by 0.9. The result is then shifted so no gap opens inside the
	 * frame.
	 */
	private void adjustScale(float scaleFactor) {
		/* 現在の拡大率（上限・下限に達したときの倍率調整に使う） */
		float currentScale = mMatrixValues[Matrix.MSCALE_X];

		mScaleFactor *= scaleFactor;
		if (mScaleFactor > MAX_SCALEFACTOR) {
			mScaleFactor = MAX_SCALEFACTOR;
			/* 縮小率調整 */
			scaleFactor = mScaleFactor / currentScale;
		} else if (mScaleFactor < mLeastScaleFactor) {
			mScaleFactor = mLeastScaleFactor;
			/* 縮小率調整 */
			scaleFactor = mScaleFactor / currentScale;
		}

		mMatrix.postScale(scaleFactor, scaleFactor, mViewWidth / 2,
				mViewHeight / 2);
		mMatrix.getValues(mMatrixValues);

		/* 拡大縮小後、枠からはみ出さないように位置を補正 */
		if (scaleFactor > 0) {
			float transX = mMatrixValues[Matrix.MTRANS_X];
			float moveX = 0;
			// A positive transX - left means the image's left edge is inside the frame, so the
			// image moves left by that gap; otherwise, if its right edge transX + width * scale
			// falls short of the frame's right, it moves right by the shortfall.
			if ((transX - mTrimRect.left) > 0) {
				moveX = (transX - mTrimRect.left);
			} else if (0 > ((transX - mTrimRect.right) / mScaleFactor)
					+ mBitmapWidth) {
				moveX = (transX - mTrimRect.right)
						+ mBitmapWidth * mScaleFactor;
			}

			float transY = mMatrixValues[Matrix.MTRANS_Y];
			float moveY = 0;
			// Same correction vertically against the frame's top and bottom.
			if ((transY - mTrimRect.top) > 0) {
				moveY = (transY - mTrimRect.top);
			} else if (0 > ((transY - mTrimRect.bottom) / mScaleFactor)
					+ mBitmapHeight) {
				moveY = (transY - mTrimRect.bottom)
						+ mBitmapHeight * mScaleFactor;
			}

			mMatrix.postTranslate(-moveX, -moveY);
			mMatrix.getValues(mMatrixValues);
		}
		// Set once at the end so only the corrected matrix is displayed.
		setImageMatrix(mMatrix);
	}
}
