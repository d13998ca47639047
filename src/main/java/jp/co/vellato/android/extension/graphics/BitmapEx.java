package jp.co.vellato.android.extension.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapEx {

	/**
	 * Rotates the bitmap by the given angle; returns null for a null bitmap.
	 * 
	 * @param bitmap
	 * @param angle
	 * @return
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
		Bitmap resultBitmap = null;

		if (bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);

			resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		}

		return resultBitmap;
	}

	/**
	 * PNG方式保存图片
	 * 
	 * @param filePath
	 * @param bitmap
	 * @param quality
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void saveBitmap(String filePath, Bitmap bitmap, int quality)
			throws FileNotFoundException, IOException {
		saveBitmap(filePath, bitmap, Bitmap.CompressFormat.PNG, quality);
	}

	/**
	 * save图片到指定路径，并指定保存方式
	 * 
	 * @param filePath
	 * @param bitmap
	 * @param format
	 * @param quality
	 * @throws IOException
	 */
	public static void saveBitmap(String filePath, Bitmap bitmap,
			Bitmap.CompressFormat format, int quality) throws IOException {
		// The stream is not closed if compress throws.
		FileOutputStream fos = new FileOutputStream(filePath);
		bitmap.compress(format, quality, fos);
		fos.close();
	}

	/**
	 * 按指定视图长宽拉缩图片
	 * 
	 * @param filePath
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap loadBitmap(String filePath, final int width,
			final int height) {
		// Read only the image bounds first
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The size is read first so that the sample factor can be chosen before any pixels are
		// allocated.
		opt.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, the call returns null and only fills in the size. An
		// unreadable file leaves outWidth and outHeight at -1, so sampleSize stays 1.
		BitmapFactory.decodeFile(filePath, opt);

		// Halve the size while it still covers the requested size
		// Each pass halves both sides only while both halves still reach the target. For example a
		// 4000x3000 file with a 1000x1000 target gives 2000x1500, then stops because 750 is under
		// 1000, so sampleSize is 2.
		int sampleSize = getSampleSize(opt.outWidth, opt.outHeight, width, height);

		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sampleSize;

		return BitmapFactory.decodeFile(filePath, opt);
	}

	/**
	 * Loads a downsampled bitmap from a content URI.
	 * 
	 * @param context
	 * @param uri
	 * @param width
	 * @param height
	 * @return
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static Bitmap loadOptimizedBitmap(Context context, Uri uri,
			final int width, final int height) throws IOException {
		try {
			// Read only the image bounds first
			InputStream is = context.getContentResolver().openInputStream(uri);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			// The decode with inJustDecodeBounds only fills outWidth and outHeight. A stream
			// cannot be rewound, so the URI is opened a second time for the real decode.
			BitmapFactory.decodeStream(is, new Rect(-1, -1, -1, -1), opt);
			is.close();

			// Halve the size while it still covers the requested size
			int sampleSize = getSampleSize(opt.outWidth, opt.outHeight, width, height);

			opt.inJustDecodeBounds = false;
			opt.inSampleSize = sampleSize;

			is = context.getContentResolver().openInputStream(uri);
			Bitmap retBitmap = BitmapFactory.decodeStream(is, new Rect(-1, -1,
					-1, -1), opt);
			is.close();
			return retBitmap;
		} catch (FileNotFoundException e) {
			throw e;
		}
	}


	public static Bitmap createStrechBitmap(String filePath, int width, int height) throws IOException{
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, option);

		// The +1 always rounds the factor up, so the result may end up smaller than the target.
		// For example 4000/1000+1 gives 5, and a 1000-wide file with width 1000 still gets 2. A
		// zero width or height throws ArithmeticException.
		int sx = (option.outWidth / width) + 1;
		int sy = (option.outHeight / height) + 1;

		// The larger factor keeps both sides within the target. The decoder may round a
		// non-power-of-two value down to a power of two.
		option.inSampleSize = Math.max(sx, sy);
		option.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(filePath, option);
	}

	public static Bitmap createScaleBitmap(float heightScale, float widthScale, String bitmapPath) {
		Bitmap bm = BitmapFactory.decodeFile(bitmapPath);
		int nHeight = bm.getHeight();
		int nWidth = bm.getWidth();
		// the height's factor comes first, the width's second
		Matrix matrix = new Matrix();
		// postScale takes the width factor first.
		matrix.postScale(widthScale, heightScale);
		Bitmap resizeBitmap = Bitmap.createBitmap(bm, 0, 0, nWidth, nHeight,
				matrix, true);
		// The source is recycled here because only this method holds it, unless createBitmap
		// handed it back unchanged. If the decode fails, bm is null and the getHeight call above
		// throws.
		if (resizeBitmap != bm)
			bm.recycle();
		return resizeBitmap;
	}

	public static Bitmap createScaleBitmap(float heightScale, float widthScale, Bitmap bm) {
		int nHeight = bm.getHeight();
		int nWidth = bm.getWidth();
		// the height's factor comes first, the width's second
		Matrix matrix = new Matrix();
		matrix.postScale(widthScale, heightScale);
		return Bitmap.createBitmap(bm, 0, 0, nWidth, nHeight,
				matrix, true);
	}

	/**
	 * For an unreadable file the returned width and height are -1.
	 */
	public static BitmapRect getBitmapSize(String filePath) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, option);
		return new BitmapRect(option.outWidth, option.outHeight);
	}

	public static BitmapRect getBitmapSize(Resources res, int resourceId) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resourceId, option);
		return new BitmapRect(option.outWidth, option.outHeight);
	}

	/**
	 * Decodes a file, downsampled while it stays at least the given size.
	 * 
	 * @param filePath
	 * @param leastWidth minimum width
	 * @param leastHeight minimum height
	 * @return
	 */
	public static Bitmap decodeSampleSizedFile(String filePath, int leastWidth,
			int leastHeight) {

		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, option);

		int sampleSize = getSampleSize(option.outWidth, option.outHeight,
				leastWidth, leastHeight);

		option.inJustDecodeBounds = false;
		option.inSampleSize = sampleSize;

		return BitmapFactory.decodeFile(filePath, option);
	}

	/**
	 * Decodes a resource, downsampled while it stays at least the given size.
	 * 
	 * @param context
	 * @param rid
	 *            resoucID
	 * @param leastWidth
	 * @param leastHeight
	 * @return
	 */
	public static Bitmap decodeSampleSizedResouce(Context context, int rid,
			int leastWidth, int leastHeight) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), rid, option);

		int sampleSize = getSampleSize(option.outWidth, option.outHeight,
				leastWidth, leastHeight);

		option.inJustDecodeBounds = false;
		option.inSampleSize = sampleSize;

		return BitmapFactory.decodeResource(context.getResources(), rid, option);
	}

	/**
	 * Decodes a content URI, downsampled while it stays at least the given size.
	 * 
	 * @param context
	 * @param uri
	 * @param leastWidth
	 * @param leastHeight
	 * @return
	 * @throws IOException
	 */
	public static Bitmap decodeSampleSizedStream(Context context, Uri uri,
			int leastWidth, int leastHeight) throws IOException {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream is = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(is, null, opts);
		is.close();

		int sampleSize = getSampleSize(opts.outWidth, opts.outHeight,
				leastWidth, leastHeight);

		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;

		is = context.getContentResolver().openInputStream(uri);
		Bitmap retBitmap = BitmapFactory.decodeStream(is, null, opts);
		is.close();

		return retBitmap;
	}

	private static int getSampleSize(int picWidth, int picHeight,
			int leastWidth, int leastHeight) {
		int sampledWidth = picWidth;
		int sampledHeight = picHeight;
		int sampleSize = 1;
		// The loop stops as soon as either halved side would fall below its minimum, so both
		// decoded sides stay at or above the minimums when the source is that large. With a zero
		// or negative minimum it stops before a side would fall to zero.
		while ((sampledWidth / 2 >= leastWidth) && (sampledHeight / 2 >= leastHeight)
				&& (sampledWidth / 2 > 0) && (sampledHeight / 2 > 0)) {
			sampledWidth /= 2;
			sampledHeight /= 2;
			sampleSize *= 2;
		}

		return sampleSize;
	}

	public static Bitmap createSquareBitmap(byte[] by, int pixel) {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inDither = true;

		Bitmap bm = BitmapFactory.decodeByteArray(by, 0, by.length, opt);

		int height = bm.getHeight();
		int width = bm.getWidth();
		Bitmap trimmedBM;
		// The square is cut from the centre of the longer side. For example 400x300 gives an x
		// offset of 50 and a 300x300 crop.
		if (width > height) {
			trimmedBM = Bitmap.createBitmap(bm, (width - height) / 2, 0,
					height, height);
		} else {
			trimmedBM = Bitmap.createBitmap(bm, 0, (height - width) / 2, width,
					width);
		}

		// The decoded bitmap is recycled here. If the crop covers the whole bitmap, createBitmap
		// hands back the same object, so it is left for the recycle of trimmedBM after scaling,
		// which in turn is skipped when scaling hands trimmedBM back.
		if (trimmedBM != bm)
			bm.recycle();
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(trimmedBM, pixel,
				pixel, true);
		if (scaledBitmap != trimmedBM)
			trimmedBM.recycle();

		return scaledBitmap;

	}

	public static Bitmap createSquareBitmap(Bitmap bm, int pixel) {
		int height = bm.getHeight();
		int width = bm.getWidth();
		Bitmap trimmedBM;
		if (width > height) {
			trimmedBM = Bitmap.createBitmap(bm, (width - height) / 2, 0,
					height, height);
		} else {
			trimmedBM = Bitmap.createBitmap(bm, 0, (height - width) / 2, width,
					width);
		}

		// The bitmap passed in is recycled, and the caller loses it after this call unless it comes
		// back as the result.
		if (trimmedBM != bm)
			bm.recycle();
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(trimmedBM, pixel,
				pixel, true);
		if (scaledBitmap != trimmedBM)
			trimmedBM.recycle();

		return scaledBitmap;

	}
}
