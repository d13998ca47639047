/*
 * Immutable pair of pixel width and height, set once at construction.
 */
package jp.co.vellato.android.extension.graphics;

/**
 * 画像の幅と高さ (ピクセル)
 */
public class BitmapRect {
	public final int width;
	public final int height;

	public BitmapRect(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
