/*
 * Shows a full-screen dialog in which the user positions an image under a fixed trimming frame,
 * then delivers the cropped result through OnTrimCompleteListener when the dialog's button is
 * pressed. The Bitmap overload displays the caller's bitmap as is. The file-path overloads first
 * read the EXIF orientation, then decode the file downsampled by a power of two until both sides
 * fit a size limit, and rotate it upright. The overloads that build the dialog configure
 * ImageTrimView before showing it, and the frame ratio must reach the view before it is laid out.
 */
package com.dalvirio.surya.android.imagetrim;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;
import android.view.View;

import java.io.IOException;

public class ImageTrim {
	
	/**
	 * ImageTrimView.onDraw checks only for OUTLOOK_CENTER_MARK, so this and any other value draw
	 * just the shaded surround and the frame.
	 */
	public static final int OUTLOOK_DEFAULT = 0;
	
	/**
	 * トリミング枠の中心にプラスマークを表示します
	 */
	public static final int OUTLOOK_CENTER_MARK = 1;

	public interface OnTrimCompleteListener {
		void trimComplete(Bitmap bitmap);
	}

	public static void showImageTrimDialog(final Context context, final Bitmap bitmap, final int pixel, OnTrimCompleteListener trimCompleteListener) {
		showImageTrimDialog(context, bitmap, pixel, OUTLOOK_DEFAULT, trimCompleteListener);
	}

	/**
	 * The bitmap is shown without rotation or downsampling and is not recycled here, so it stays
	 * the caller's. pixel is the side of the square output, or -1 to keep the crop at its source
	 * size; if getTrimmedBitmap returns null the dialog stays open.
	 */
	public static void showImageTrimDialog(final Context context, final Bitmap bitmap, final int pixel, final int outLook, OnTrimCompleteListener trimCompleteListener) {
		final Dialog cropDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		cropDialog.setContentView(R.layout.dialog_trim);
		
		final ImageTrimView imageTrimView = (ImageTrimView) cropDialog.findViewById(R.id.imageTrimView);
		imageTrimView.setOutlook(outLook);
		imageTrimView.setImageBitmap(bitmap);
		
		cropDialog.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 終了時点の正方形トリミング画像が取得できる
				Bitmap croppedBM = imageTrimView.getTrimmedBitmap(pixel);
				if (croppedBM != null) {
					trimCompleteListener.trimComplete(croppedBM);
					cropDialog.dismiss();
				}
			}
		});
		
		cropDialog.show();
	}

	/**
	 * Same square crop from a file, with the default look; any IOException comes from the full
	 * overload.
	 */
	public static void showImageTrimDialog(final Context context, final String filePath, final int pixel, OnTrimCompleteListener trimCompleteListener) throws IOException {
		showImageTrimDialog(context, filePath, pixel, OUTLOOK_DEFAULT, trimCompleteListener);
	}
	/**
	 * @param context
	 * @param filePath 画像ファイルのパス
	 * @param pixel 出力サイズ
	 * @param outLook 見た目
	 * @param trimCompleteListener コールバックリスナ
	 * @throws IOException
	 */
	public static void showImageTrimDialog(final Context context, final String filePath, final int pixel, final int outLook, OnTrimCompleteListener trimCompleteListener) throws IOException {
		// IOException is thrown before the dialog is shown, either by the ExifInterface
		// constructor or when the file cannot be decoded.
		final Dialog cropDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		cropDialog.setContentView(R.layout.dialog_trim);
		
		final ImageTrimView imageTrimView = (ImageTrimView) cropDialog.findViewById(R.id.imageTrimView);
		imageTrimView.setOutlook(outLook);

		// Exifの向き情報から回転角度を求める
		ExifInterface exifInterface = new ExifInterface(filePath);
		int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int degree = 0;
		// Only the three plain rotations are mapped; mirrored or transposed orientations and a
		// missing tag leave degree at 0, so the image is shown unrotated.
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			case ExifInterface.ORIENTATION_NORMAL:
				degree = 0;
				break;
		}

		BitmapFactory.Options option = new BitmapFactory.Options();

		// A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, option);

		// 画像サイズ取得
		int originalWidth = option.outWidth;
		int originalHeight = option.outHeight;

		// 閾値サイズ
		int thresholdWidth = 1600;
		int thresholdHeight = 1600;
		int scale = 1;
		// Halves both sides until neither exceeds 1600: a 4000x3000 image goes to 2000x1500 with
		// scale 2, then 1000x750 with scale 4, so the real decode uses inSampleSize 4.
		while (true) {
			if (originalWidth > thresholdWidth || originalHeight > thresholdHeight) {
				originalWidth /= 2;
				originalHeight /= 2;
				scale *= 2;
			} else {
				break;
			}
		}
		option.inJustDecodeBounds = false;
		option.inSampleSize = scale;

		// 縮小画像を取得
		Bitmap bm;
		// If the decode runs out of memory it is retried once at twice the sample size; an error
		// on the retry is not caught.
		try {
			bm = BitmapFactory.decodeFile(filePath, option);
		} catch (OutOfMemoryError error) {
			Log.d("hogehoge", "OutOfMemoryError scale * 2");
			option.inSampleSize = scale * 2;
			bm = BitmapFactory.decodeFile(filePath, option);
		}
		// decodeFile returns null rather than throwing for a file it cannot read as an image, so
		// that case becomes an IOException.
		if (bm == null)
			throw new IOException("Can't decode " + filePath);
		// A 90 or 270 degree turn swaps width and height, so the view receives upright dimensions
		// for its frame and zoom limits.
		if (degree != 0)
			bm = rotateBitmap(bm, degree);
		
		// A final copy is needed for the click listener to capture it.
		final Bitmap finalBitmap = bm;
		imageTrimView.setImageBitmap(finalBitmap);
		
		cropDialog.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 終了時点の正方形トリミング画像が取得できる
				Bitmap croppedBM = imageTrimView.getTrimmedBitmap(pixel);
				if (croppedBM != null) {
					trimCompleteListener.trimComplete(croppedBM);
				}
				// Unlike the Bitmap overload, the dialog closes even when no crop was produced,
				// and the decoded bitmap is recycled only after the listener has returned, unless
				// the crop handed it back as the result.
				cropDialog.dismiss();
				if (croppedBM != finalBitmap)
					finalBitmap.recycle();
			}
		});
		
		cropDialog.show();
	}
	
	/**
	 * @param context
	 * @param filePath 画像ファイルのパス
	 * @param width 出力幅（割合の分母）
	 * @param height 出力高さ（割合の分子）
	 * @param outLook
	 * @param trimCompleteListener
	 * @throws IOException
	 */
	public static void showImageTrimDialog(final Context context, final String filePath, final int width, final int height, final int outLook, OnTrimCompleteListener trimCompleteListener) throws IOException {
		// width and height set both the frame shape and the output size: 400 by 300 gives a ratio
		// of 0.75, so the frame is three quarters as tall as it is wide and the crop is scaled to
		// exactly 400x300.
		final Dialog cropDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		cropDialog.setContentView(R.layout.dialog_trim);
		
		final ImageTrimView imageTrimView = (ImageTrimView) cropDialog.findViewById(R.id.imageTrimView);
		imageTrimView.setOutlook(outLook);

		// Exifの向き情報から回転角度を求める
		ExifInterface exifInterface = new ExifInterface(filePath);
		int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int degree = 0;
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			case ExifInterface.ORIENTATION_NORMAL:
				degree = 0;
				break;
		}

		BitmapFactory.Options option = new BitmapFactory.Options();

		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, option);

		// 画像サイズ取得
		int originalWidth = option.outWidth;
		int originalHeight = option.outHeight;

		// 閾値サイズ
		int thresholdWidth = 1700;
		int thresholdHeight = 1700;
		int scale = 1;
		// Same halving as the square overload with a 1700-pixel limit: 4000x3000 stops at 1000x750
		// with scale 4, while 3400x2000 stops at 1700x1000 with scale 2, since 1700 is not above
		// the limit.
		while (true) {
			if (originalWidth > thresholdWidth || originalHeight > thresholdHeight) {
				originalWidth /= 2;
				originalHeight /= 2;
				scale *= 2;
			} else {
				break;
			}
		}
		option.inJustDecodeBounds = false;
		option.inSampleSize = scale;

		// 縮小画像を取得
		Bitmap tempBitmap;
		try {
			tempBitmap = BitmapFactory.decodeFile(filePath, option);
		} catch (OutOfMemoryError error) {
			Log.d("hogehoge", "OutOfMemoryError scale * 2");
			option.inSampleSize = scale * 2;
			tempBitmap = BitmapFactory.decodeFile(filePath, option);
		}
		if (tempBitmap == null)
			throw new IOException("Can't decode " + filePath);
		final Bitmap finalBitmap = degree != 0 ? rotateBitmap(tempBitmap, degree) : tempBitmap;
		// The float cast avoids integer division, which would make 300 / 400 zero.
		float ratio = (float) height / width;
		imageTrimView.setRatio(ratio); // こっちのメソッドを先に（layoutが変わるので）
		imageTrimView.setImageBitmap(finalBitmap);
		
		cropDialog.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			// The crop is scaled to exactly width by height pixels; -1 for either leaves it at its
			// source size.
			public void onClick(View v) {
				// 終了時点のトリミング画像が取得できる
				Bitmap croppedBM = imageTrimView.getTrimmedBitmap(width, height);
				if (croppedBM != null) {
					trimCompleteListener.trimComplete(croppedBM);
				}
				cropDialog.dismiss();
				if (croppedBM != finalBitmap)
					finalBitmap.recycle();
			}
		});
		
		cropDialog.show();
	}
	
	/**
	 * Returns a new bitmap rotated about the origin; createBitmap sizes the result to the rotated
	 * bounds and filters the pixels. A null input yields null.
	 */
	private static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
		Bitmap retBitmap = null;
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			retBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
		return retBitmap;
	}
	
}
