/*
 * Loads one bitmap into an AsyncImageView on a worker thread, taking its source from the tag
 * string given to the constructor. A tag with no scheme is decoded from a local file; any other
 * tag is fetched with an HTTP GET, decoded, and stored in the ImageCache. onPostExecute applies
 * the result only if the view still carries the same tag, so a view that has since been given
 * another image is left alone. A failed load shows the shared errBitmap.
 */
package com.minenia.voisnapcamera_android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.minenia.voisnapcamera_android.VoisnapApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.vellato.android.extension.util.ImageCache;
import jp.co.vellato.android.uiframework.widget.AsyncImageView;

import org.apache.http.HttpException;

/**バックグランドでサムネイルをダウンロードします。同じURLからダウンロードされたイメージはキャッシュします。
 * 
 * DownloderとImageCacheをインスタンス化し、execute(Url())を実行することでサムネイルがダウンロードされ、
 * リストに渡された参照に代入されます。<br>
 * <br>
 * 
 */

public class ThumbnailDownloder extends AsyncTask<String, Integer, Bitmap> {

	/**
	 * ダウンロードに失敗した時に、ダウンロードを試みるURLの代わりに返すBitmapデータです。
	 * このオブジェクトはメインのメインスレッドより生成していくんでください。
	 */
	public static Bitmap errBitmap = null;

	private AsyncImageView mImageView;
	private ImageCache mImageCache;
	private String mTag;
	/**
	 * The empty default means the three-argument constructor keys the cache by path alone.
	 */
	private String mUniqueKey = "";

	public ThumbnailDownloder(AsyncImageView image, ImageCache cache, String tag) {
		mImageView = image;
		mImageCache = cache;
		mTag = tag;
	}

	public ThumbnailDownloder(AsyncImageView image, ImageCache cache,
			String tag, String uniqueKey) {
		mImageView = image;
		mImageCache = cache;
		mTag = tag;
		if (uniqueKey == null)
			throw new IllegalArgumentException("unique key must not be null");
		mUniqueKey = uniqueKey;
	}

	@Override
	protected void onPreExecute() {
		mImageView.startLoading();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bm = null;
		Uri uri;

		String id = mUniqueKey;
		id += Uri.parse(mTag).getPath().replaceAll("/", ".");

		uri = Uri.parse(mTag);

		// Local files are decoded directly and are not put in the cache.
		if (uri.getScheme() == null)
			bm = BitmapFactory.decodeFile(uri.getPath());
		else {

			try {
				byte[] b = getByteData(new URL(mTag));
				bm = BitmapFactory.decodeByteArray(b, 0, b.length);
				if (bm != null)
					mImageCache.putImage(id, bm);
			} catch (Exception e) {
				VoisnapApplication.log(getClass().getSimpleName()
						+ "doInBackground() e:" + e.toString());
			}
		}
		return bm;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// Compares against the view's current tag, because the view may have been given a new tag
		// while this download ran.
		if (mTag.equals(mImageView.getTag())) {
			if (result == null) {
				mImageView.setImageBitmap(errBitmap);
			} else
				mImageView.setImageBitmap(result);
			mImageView.StopLoading();
		}
	}

	private byte[] getByteData(URL url) throws HttpException, IOException {
		byte[] data = null;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) url.openConnection();
			con.setAllowUserInteraction(false);
			con.setInstanceFollowRedirects(true);
			con.setRequestMethod("GET");
			con.connect();
			InputStream in = null;
			try {
				in = con.getInputStream();
				data = toBytes(in);
			} finally {
				if (in != null)
					in.close();
			}
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return data;
	}

	private byte[] toBytes(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = null;
		try {
			buffer = new ByteArrayOutputStream();
			byte[] buff = new byte[2048];
			// Reads in 2048-byte chunks until read returns -1 at the end of the stream, so the
			// whole body is held in memory before decoding.
			for (int len = in.read(buff); len != -1; len = in.read(buff)) {
				buffer.write(buff, 0, len);
			}
			return buffer.toByteArray();
		} finally {
			if (buffer != null)
				buffer.close();
		}
	}

}
