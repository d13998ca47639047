/*
 * A FrameLayout that stacks a TextView over an ImageView, both filling the view, and swaps the
 * image by state: the pressed image on touch down, the normal image on touch up and the disabled
 * image when disabled. The enabled flag is kept in its own field, and while it is false every
 * touch is refused before the frame sees it. The text methods forward to the inner TextView,
 * resolving resource ids through the stored context.
 */
package jp.co.vellato.android.uiframework.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 画像の上にテキストを重ねて表示するウィジェット
 * 
 */
public class TextOnImageView extends FrameLayout {
	private int mNormalImageResourceId;
	private int mPressedImageResourceId;
	private int mDisabledImageResourceId;
	/**
	 * Used to resolve string and colour resource ids.
	 */
	Context mContext;
	private ImageView mImageView;
	private TextView mTextView;
	/**
	 * Kept apart from View's enabled state; setEnabled here does not call super, so only this
	 * field changes.
	 */
	private boolean isEnabled=true;

	public TextOnImageView(Context context, int normalImageResourceId,
			int pressedImageResourceId, int disabledImageResourceId) {
		super(context);
		// Width 0 with full height; a parent that supplies its own params replaces these.
		LayoutParams lp = new LayoutParams(0, LayoutParams.FILL_PARENT);
		setLayoutParams(lp);
		mContext = context;
		mNormalImageResourceId = normalImageResourceId;
		mPressedImageResourceId = pressedImageResourceId;
		mDisabledImageResourceId = disabledImageResourceId;

		mImageView = new ImageView(context);
		mImageView.setImageResource(mNormalImageResourceId);

		mTextView = new TextView(context);
		mTextView.setGravity(Gravity.CENTER);
		// Both fill this view, so the text covers the whole image.
		this.addView(mImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(mTextView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view does not consume the touch and keeps showing the disabled image.
		if(!isEnabled) return false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// An id of 0 means no pressed image, so the current image stays.
				if (mPressedImageResourceId != 0) {
					mImageView.setImageResource(mPressedImageResourceId);
				}
				break;
			// Only ACTION_UP restores the normal image; move events leave the pressed one.
			case MotionEvent.ACTION_UP:
				if (mNormalImageResourceId != 0) {
					mImageView.setImageResource(mNormalImageResourceId);
				}
				break;
		}
		// Click handling is left to the frame's default.
		return super.onTouchEvent(event);
	}

	/**
	 * @param text
	 *            TextViewに表示するテキスト:
	 * @see android.widget.TextView#setText(java.lang.CharSequence)
	 */
	public void setText(String text) {
		mTextView.setText(text);
	}

	public void setText(int stringResourceId) {
		mTextView.setText(mContext.getString(stringResourceId));
	}

	public void setTextColor(int color) {
		mTextView.setTextColor(color);
	}
	
	public void setTextColorResource(int colorResourceId){
		mTextView.setTextColor(mContext.getResources().getColor(colorResourceId));
	}
	
	/**
	 * @param left
	 *            the left padding in pixels
	 * @param top
	 *            the top padding in pixels
	 * @param right
	 *            the right padding in pixels
	 * @param bottom
	 *            the bottom padding in pixels
	 */
	public void setTextPadding(int left, int top, int right, int bottom) {
		mTextView.setPadding(left, top, right, bottom);
	}

	public void setTextSize(int sp, Typeface typeFace, int style) {
		// TextView.setTextSize with one argument reads the value as sp.
		mTextView.setTextSize(sp);
		mTextView.setTypeface(typeFace, style);
	}
	
	/**
	 * このViewの有効無効を切り替えます.
	 * @param enabled
	 */
	public void setEnabled(boolean enabled){
		isEnabled = enabled;
		if(enabled){
			// Enabling shows the normal image, even if the pressed one was showing.
			mImageView.setImageResource(mNormalImageResourceId);
		}else{
			mImageView.setImageResource(mDisabledImageResourceId);
		}
	}
}
