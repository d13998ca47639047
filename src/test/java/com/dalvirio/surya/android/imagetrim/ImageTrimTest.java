/*
 * Drives ImageTrimView and the ImageTrim dialog under Robolectric with native graphics, feeding
 * built touch events and reading the image matrix to check zoom and translation. view() lays out a
 * fresh trim view at 480x800, and touch() builds one- or two-finger events on a shared, rising
 * clock. pinch() combines those events into a full two-finger gesture. The tests check that drags
 * and pinches move the image with the fingers, and that the image edges stay outside the frame
 * during inertia and zoom-out.
 */
package com.dalvirio.surya.android.imagetrim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The trim dialog and its view: a 480x800 view, whose frame spans x 96..384 (and y 256..544 at
 * ratio 1), with drags and pinches given as touch events.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTrimTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Event time shared by both touch helpers; each event comes 10 ms after the previous one.
	 */
	private long time;

	/** A trim view of 480x800 in the activity, showing a bitmapWidth x bitmapHeight bitmap. */
	private ImageTrimView view(int bitmapWidth, int bitmapHeight, float ratio) {
		ImageTrimView v = new ImageTrimView(activity, null);
		v.setRatio(ratio);
		v.setImageBitmap(Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888));
		FrameLayout root = new FrameLayout(activity);
		root.addView(v, new FrameLayout.LayoutParams(480, 800));
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(480, v.getWidth());
		return v;
	}

	private static float value(ImageTrimView v, int index) {
		float[] values = new float[9];
		v.getImageMatrix().getValues(values);
		return values[index];
	}

	private void touch(ImageTrimView v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, time += 10, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private void touch(ImageTrimView v, int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = i == 0 ? y0 : y1;
		}
		// Arguments after the pointer arrays: meta state 0, button state 0, x and y precision 1,
		// then device id, edge flags, source and flags, all 0.
		MotionEvent e = MotionEvent.obtain(0, time += 10, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Pinches with the first finger from x0 to x0 + dx0 and the second from x1 to x1 + dx1, at y 400. */
	private void pinch(ImageTrimView v, float x0, float x1, float dx0, float dx1) {
		// Puts pointer index 1 into the action, so the pointer down and pointer up events concern
		// the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(v, MotionEvent.ACTION_DOWN, x0, 400);
		touch(v, MotionEvent.ACTION_POINTER_DOWN | second, x0, 400, x1, 400);
		for (int i = 1; i <= 10; i++) {
			touch(v, MotionEvent.ACTION_MOVE, x0 + dx0 * i / 10, 400, x1 + dx1 * i / 10, 400);
		}
		touch(v, MotionEvent.ACTION_POINTER_UP | second, x0 + dx0, 400, x1 + dx1, 400);
		touch(v, MotionEvent.ACTION_UP, x0 + dx0, 400);
	}

	@Test
	public void pinchWithOneFingerStillZooms() {
		ImageTrimView v = view(400, 300, 1);
		float scale = value(v, Matrix.MSCALE_X);
		// The first finger stays at 100 while the second goes from 300 to 500, so the distance
		// between them grows from 200 to 400.
		pinch(v, 100, 300, 0, 200);
		assertTrue(value(v, Matrix.MSCALE_X) > scale * 1.5f);
	}

	@Test
	public void dragMovesTheImageAsFarAsTheFinger() {
		ImageTrimView v = view(400, 300, 1);
		touch(v, MotionEvent.ACTION_DOWN, 400, 400);
		touch(v, MotionEvent.ACTION_MOVE, 100, 400);
		// A 300 px drag to the left must leave the horizontal translation at -300, within half a
		// pixel.
		assertEquals(-300, value(v, Matrix.MTRANS_X), 0.5f);
	}

	@Test
	public void inertiaKeepsTheLeftEdgeOutsideTheFrame() {
		ImageTrimView v = view(400, 300, 1);
		touch(v, MotionEvent.ACTION_DOWN, 100, 400);
		// Moving 60 px in one 10 ms step makes a fast rightward fling on release. Every 20 ms
		// frame after that must keep the image's left edge at or left of the frame's left side,
		// 96.
		touch(v, MotionEvent.ACTION_MOVE, 160, 400);
		touch(v, MotionEvent.ACTION_UP, 160, 400);
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			assertTrue(value(v, Matrix.MTRANS_X) <= 96.01f);
		}
	}

	@Test
	public void zoomingOutKeepsTheRightEdgeOutsideTheFrame() {
		ImageTrimView v = view(400, 300, 1);
		// the right edge of the image onto the right side of the frame
		touch(v, MotionEvent.ACTION_DOWN, 450, 400);
		// Dragging 800 px left pushes the image as far as it may go. Its right edge, the
		// translation plus 400 times the scale, must end on 384.
		touch(v, MotionEvent.ACTION_MOVE, -350, 400);
		touch(v, MotionEvent.ACTION_UP, -350, 400);
		assertEquals(384, value(v, Matrix.MTRANS_X) + 400 * value(v, Matrix.MSCALE_X), 0.5f);
		// The fingers close from 400 px apart to 200. This zoom out must leave the scale above 1
		// and the right edge still on 384.
		pinch(v, 40, 440, 100, -100);
		assertTrue(value(v, Matrix.MSCALE_X) > 1);
		assertEquals(384, value(v, Matrix.MTRANS_X) + 400 * value(v, Matrix.MSCALE_X), 0.5f);
	}

	@Test
	public void wideFrameIsCoveredAtTheLeastZoom() {
		ImageTrimView v = view(2400, 1800, 9f / 16f);
		// The fingers go from 0 and 900 to 350 and 550, so their distance shrinks from 900 to 200.
		// Even so, the image must stay at least as wide as the 288 px frame.
		pinch(v, 0, 900, 350, -350);
		assertTrue(value(v, Matrix.MSCALE_X) * 2400 >= 288 - 0.5f);
	}

	@Test
	public void inertiaStopsWhenTheDialogCloses() {
		final Bitmap[] trimmed = new Bitmap[1];
		ImageTrim.showImageTrimDialog(activity, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 128,
				new ImageTrim.OnTrimCompleteListener() {
					public void trimComplete(Bitmap bitmap) {
						trimmed[0] = bitmap;
					}
				});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertNotNull(trimmed[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After a further second, no task may remain on the main looper, which the looper shadow
		// reports as Duration.ZERO. So no inertia step is still scheduled once the dialog has
		// closed.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
