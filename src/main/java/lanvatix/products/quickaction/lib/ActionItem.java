/*
 * Holds one entry of the quick-action popup, which is a title, an icon and a click listener, each
 * stored and returned as given. QuickAction.addActionItem reads all three when it builds the
 * entry's button.
 */
package lanvatix.products.quickaction.lib;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * QuickActionに並べる1項目(アイコン, タイトル, 押したときの処理)
 */
public class ActionItem {
	private String mTitle;
	private Drawable mIcon;
	private View.OnClickListener mListener;

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	public View.OnClickListener getOnClickListener() {
		return mListener;
	}
}
