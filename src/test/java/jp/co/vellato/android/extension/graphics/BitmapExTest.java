/*
 * Exercises BitmapEx's square crop from PNG bytes and from an immutable bitmap, its scaling of a
 * file, and its sampled decoding with a zero minimum. Each test checks the result's width or
 * presence, and that it is not recycled.
 */
package jp.co.vellato.android.extension.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Square crops, scaling and sampled decoding of bitmaps. */
@RunWith(RobolectricTestRunner.class)
public class BitmapExTest {

	private static byte[] png(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank ARGB_8888 bitmap; only its size matters to these tests.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static String pngFile(int width, int height) throws Exception {
		// Uses the same file name on each call, so a later call overwrites the earlier picture.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(png(width, height));
		out.close();
		return file.getPath();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void squarePictureBytesAreScaled() {
		Bitmap square = BitmapEx.createSquareBitmap(png(100, 100), 50);
		assertEquals(50, square.getWidth());
		assertFalse(square.isRecycled());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void squareImmutableBitmapIsScaled() {
		// A bitmap made from a pixel array is immutable, unlike one made by createBitmap(width,
		// height, config).
		Bitmap picture = Bitmap.createBitmap(new int[100 * 100], 100, 100, Bitmap.Config.ARGB_8888);
		Bitmap square = BitmapEx.createSquareBitmap(picture, 50);
		assertEquals(50, square.getWidth());
		assertFalse(square.isRecycled());
	}

	@Test
	public void fileScaledByOneIsUsable() throws Exception {
		// A scale of 1 by 1 keeps the 100-pixel width.
		Bitmap scaled = BitmapEx.createScaleBitmap(1, 1, pngFile(100, 80));
		assertEquals(100, scaled.getWidth());
		assertFalse(scaled.isRecycled());
	}

	@Test
	public void sampledDecodeWithZeroMinimum() throws Exception {
		final String path = pngFile(100, 80);
		final Bitmap[] decoded = new Bitmap[1];
		Thread decode = new Thread(new Runnable() {
			public void run() {
				decoded[0] = BitmapEx.decodeSampleSizedFile(path, 0, 0);
			}
		});
		// The decode runs on its own thread, joined for at most 10 s, so a decode that never
		// returns fails assertNotNull instead of stalling the run. As a daemon thread it cannot
		// keep the JVM alive.
		decode.setDaemon(true);
		decode.start();
		decode.join(10000);
		assertNotNull(decoded[0]);
	}
}
