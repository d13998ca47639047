/*
 * Draws a small filled triangle over a progress bar at a point proportional to mDividerPosition
 * out of mMaxProgress. Callers set the maximum, then setDrawPositions, which stores the position
 * and asks for a redraw; nothing is drawn while the maximum is 0 or the position is
 * DIVIDER_INVISIBLE.
 */
package jp.co.vellato.android.uiframework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ProgressbarOverlayView extends View{

	private Paint mPaintDivider;
	private int mMaxProgress;
	private int mDividerPosition;
	
	public static final int DIVIDER_INVISIBLE = -1;
	
	public void setMaxProgress(int maxProgress){
		// Does not redraw; the new maximum shows on the next draw, e.g. after setDrawPositions.
		mMaxProgress = maxProgress;
	}
	
	public void setDrawPositions(int dividerPostion){
		mDividerPosition = dividerPostion;
		invalidate();
	}
	
	
	public ProgressbarOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaintDivider = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		
		mPaintDivider.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintDivider.setColor(0xFFFFCC00);
		mPaintDivider.setStrokeWidth(4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mMaxProgress == 0 || mDividerPosition==DIVIDER_INVISIBLE)return;
		
		
		int width = getWidth();
		// Multiplying before dividing keeps precision: width 300, position 25 and maximum 100 give
		// x = 7500 / 100 = 75.
		int x = (width * mDividerPosition) / mMaxProgress;
		//Divider
		canvas.translate(x, 28);

		// After the translate the tip is at (x, 28) and the 22-pixel base lies 20 pixels above it.
		Path path = new Path();
		path.lineTo(-11, -20);
		path.lineTo(11, -20);
		path.lineTo(0, 0);
		canvas.drawPath(path, mPaintDivider);

	}

}
