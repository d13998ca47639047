/*
 * Shows ActionItem entries in a PopupWindow above or below an anchor view, with an arrow aimed at
 * the anchor. The constructor inflates the layout and sets up the window once, and addActionItem
 * appends one button per entry to the tracks container. Each show() call measures that content,
 * places the window and arrow on screen, and uses the animation chosen by setLayoutStyle.
 */
package lanvatix.products.quickaction.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * アンカーViewの上か下に、アンカーを指す矢印つきで項目(ActionItem)を並べるポップアップ
 * 
 * 画面の下半分にあるアンカーには上に、上半分にあるアンカーには下に出す。
 * 横位置はアンカーの中央に合わせ、画面内に収める。
 */
public class QuickAction {
	/** 左から広がるアニメーション */
	public static final int STYLE_LEFT = 1;
	/** 中央から広がるアニメーション */
	public static final int STYLE_CENTER = 2;
	/** 右から広がるアニメーション */
	public static final int STYLE_RIGHT = 3;
	/** 矢印から広がるアニメーション(既定) */
	public static final int STYLE_REFLECT = 4;

	/**
	 * Indexed by mStyle - 1, so the order must follow STYLE_LEFT to STYLE_REFLECT. This array is
	 * used when the popup opens above the anchor, and ANIM_DOWN when it opens below.
	 */
	private static final int[] ANIM_UP = { R.style.Animations_PopUpMenu_Left,
			R.style.Animations_PopUpMenu_Center, R.style.Animations_PopUpMenu_Right,
			R.style.Animations_PopUpMenu_Reflect };
	private static final int[] ANIM_DOWN = { R.style.Animations_PopDownMenu_Left,
			R.style.Animations_PopDownMenu_Center, R.style.Animations_PopDownMenu_Right,
			R.style.Animations_PopDownMenu_Reflect };

	private final View mAnchor;
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final PopupWindow mWindow;
	private final View mRoot;
	private final ViewGroup mTracks;
	private final ImageView mArrowUp;
	private final ImageView mArrowDown;
	private int mStyle = STYLE_REFLECT;

	public QuickAction(View anchor) {
		mAnchor = anchor;
		mContext = anchor.getContext();
		mInflater = LayoutInflater.from(mContext);
		mRoot = mInflater.inflate(R.layout.popup, null);
		mTracks = (ViewGroup) mRoot.findViewById(R.id.tracks);
		mArrowUp = (ImageView) mRoot.findViewById(R.id.arrow_up);
		mArrowDown = (ImageView) mRoot.findViewById(R.id.arrow_down);

		mWindow = new PopupWindow(mContext);
		mWindow.setContentView(mRoot);
		// 背景はレイアウト側で描く. 背景を持たせることで外側タッチで閉じられる
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
	}

	/**
	 * 表示アニメーションを選ぶ(STYLE_*). それ以外の値はSTYLE_REFLECT
	 */
	public void setLayoutStyle(int style) {
		// For example, 0 or 5 becomes STYLE_REFLECT, which keeps mStyle - 1 a valid index into
		// both animation arrays in show().
		mStyle = (style >= STYLE_LEFT && style <= STYLE_REFLECT) ? style : STYLE_REFLECT;
	}

	/**
	 * 項目を末尾に追加する
	 */
	public void addActionItem(ActionItem item) {
		// Inflating against mTracks without attaching gives the button layout params suited to
		// that container. Entries appear in the order they are added.
		View v = mInflater.inflate(R.layout.action_item_btn, mTracks, false);
		((ImageView) v.findViewById(R.id.icon)).setImageDrawable(item.getIcon());
		((TextView) v.findViewById(R.id.title)).setText(item.getTitle());
		v.setOnClickListener(item.getOnClickListener());
		mTracks.addView(v);
	}

	public void show() {
		int[] loc = new int[2];
		mAnchor.getLocationOnScreen(loc);
		Rect anchor = new Rect(loc[0], loc[1], loc[0] + mAnchor.getWidth(), loc[1] + mAnchor.getHeight());
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

		// Example: with heightPixels 800, an anchor centred at y 500 lies in the lower half, so
		// the popup goes above it with the downward arrow.
		boolean above = anchor.centerY() > dm.heightPixels / 2;
		ImageView arrow = above ? mArrowDown : mArrowUp;
		// Visibility is set before measuring, so the hidden arrow takes no space and the shown
		// arrow gets a measured width for the margin below.
		arrow.setVisibility(View.VISIBLE);
		(above ? mArrowUp : mArrowDown).setVisibility(View.GONE);

		mRoot.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int w = mRoot.getMeasuredWidth();
		// 入りきらない分はスクロールさせる
		int h = Math.min(mRoot.getMeasuredHeight(), above ? anchor.top : dm.heightPixels - anchor.bottom);
		// Centres the popup on the anchor, then clamps it into the screen. With screen width 480,
		// w 300 and anchor centre 400, this gives 250, limited to 180.
		int x = Math.max(0, Math.min(anchor.centerX() - w / 2, dm.widthPixels - w));
		int y = above ? anchor.top - h : anchor.bottom;

		// 矢印の先をアンカーの中央に向ける
		int aw = arrow.getMeasuredWidth();
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		// Same example with a 20 px arrow: 400 - 180 - 10 = 210. The result is kept within 0..w -
		// aw so the arrow stays inside the popup.
		lp.leftMargin = Math.max(0, Math.min(anchor.centerX() - x - aw / 2, w - aw));
		arrow.requestLayout();

		mWindow.setWidth(w);
		mWindow.setHeight(h);
		mWindow.setAnimationStyle((above ? ANIM_UP : ANIM_DOWN)[mStyle - 1]);
		mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, x, y);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
