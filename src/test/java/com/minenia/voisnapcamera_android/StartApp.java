package com.minenia.voisnapcamera_android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import stubs.TwitterApiStub;
import stubs.WebApiStub;

/**
 * Starts the program (README: the start command): the stand-ins from stubs/, then the launcher
 * activity with the app's own VoisnapApplication under Robolectric. Prints the texts of the
 * visible screen and writes a PNG of it. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * A test only so the Robolectric runner will start it; it asserts nothing.
	 */
	@Test
	public void start() throws Exception {
		WebApiStub.install();
		TwitterApiStub.start();
		VoisnapMainActivity activity = Robolectric.buildActivity(VoisnapMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// The device would now create the camera preview's surface.
		for (SurfaceView view : surfaces(root, new ArrayList<SurfaceView>())) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
				// a preview that resizes itself to the camera's size hears of its new size too
				for (int i = 0; i < 2; i++) {
					callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
					shadowOf(Looper.getMainLooper()).idle();
				}
			}
		}
		// Getting a transformation first starts any animation that waits for its first frame, so
		// the time below counts for it.
		animate(root);
		// 150 rounds of 20 ms: 3 seconds of both real time, for work on other threads, and looper
		// time.
		for (int i = 0; i < 150; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		animate(root);
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("Screen texts:" + texts);

		// createBitmap refuses a width or height of 0, so this needs the window laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path can be set with -Dscreen.png; a relative path resolves from the working
		// directory.
		File png = new File(System.getProperty("screen.png", "target/screen.png")).getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("Screen picture: " + png);
	}

	/** Robolectric draws no frames: runs the views' animations by the clock, as frames would. */
	private static void animate(View view) {
		Animation animation = view.getAnimation();
		if (animation != null) {
			Transformation t = new Transformation();
			animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
			// Only alpha is carried over, the part collectTexts reads; moves and scales are not
			// applied.
			view.setAlpha(t.getAlpha());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				animate(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static List<SurfaceView> surfaces(View view, List<SurfaceView> found) {
		if (view instanceof SurfaceView) {
			found.add((SurfaceView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				surfaces(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// A hidden or fully faded view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
