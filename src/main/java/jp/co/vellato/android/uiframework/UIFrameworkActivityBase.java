/*
 * Builds each screen inside an ActivityGroup as a RelativeLayout root holding a content area, an
 * optional navigation bar pinned to the top and an optional toolbar pinned to the bottom. onCreate
 * calls onPrepareConfig first, so a subclass sets themeId, navigateType or the bar switch there,
 * before the theme is applied and views are built. The content is inflated from getLayoutId() or,
 * when that returns 0, taken from setLayout(). Its params place it below the bar's id and above
 * the toolbar's id. After onCreate, subclasses fill the bar with setNavigateButton and add or
 * remove the toolbar through the root kept in mRootView.
 */
package jp.co.vellato.android.uiframework;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.minenia.voisnapcamera_android.VoisnapApplication;

import java.util.ArrayList;

/**
 * レイアウト等はばらつきがあるものの出来上がるイメージは ナビゲーションバー コンテンツ [ツールバー] が下側の ナビゲーションだけの
 * アプリ/ツール系のアプリ/ツール/ナビゲーションとコンテンツが複合しているアプリを作る際
 * 基本レイアウトを規定する
 * 
 * 下部分にツールバーを追加できる
 */
public abstract class UIFrameworkActivityBase extends ActivityGroup {
	/********
	 * Navigateバー Widgetを登録できる navigatetype==UITYPE_IPHONEの場合は左側でANDROIDの場合は右端
	 ********/

	private static final int DEFAULT_TOOLBAR_SIZE = 50;
	/**
	 * Navigation bar height in density-independent units; createNavigationbar scales it, e.g. 50
	 * at density 1.5 gives 75 pixels. Being static, a new value applies to every bar built
	 * afterwards in the process.
	 */
	protected static int TOOLBAR_SIZE = DEFAULT_TOOLBAR_SIZE;

	// ビューの設定（指定の情報で ナビゲーション？が取り付けられる)
	public static int UITYPE_IPHONE = 0x02000100;
	/**
	 * setNavigateButton compares navigateType with these two values only, to pick the order of the
	 * bar's children.
	 */
	public static int UITYPE_ANDROID = 0x02000200;

	/**
	 * Default order is button1, title, button2; change it in onPrepareConfig or before calling
	 * setNavigateButton.
	 */
	protected int navigateType = UITYPE_IPHONE;
	/**
	 * Ids given to the bar and the toolbar so the content's BELOW and ABOVE rules can refer to
	 * them as siblings in the RelativeLayout.
	 */
	private static final int TITLEBAR_ID = 0x800100;
	private static final int TOOLBAR_ID = 0x800900;
	/**
	 * -1 selects Theme_Light_NoTitleBar; any other value must be a theme id set before onCreate
	 * applies it, e.g. in onPrepareConfig.
	 */
	protected int themeId = -1;

	/**
	 * 不要な場合はこの変数は全てnullでいい コンテンツが押し出されるように上下にViewがある
	 */
	protected View paddingTop;
	protected View paddingBottom;
	/**
	 * Stays null unless onCreate builds the bar; setNavigateButton uses it without a check, so
	 * call that only after onCreate with the bar enabled.
	 */
	private LinearLayout mNavigatebar = null;
	/**
	 * Null means no toolbar; addToolbar and removeToolbar both use it as that flag.
	 */
	private LinearLayout mToolbarLayout = null;
	protected ViewGroup contentsView;
	/**
	 * 最上位階層のViewGroupです toolbarやnavigatebarを追加する前にルートを取得して変更を開始してください
	 */
	protected ViewGroup mRootView;

	/*
	 * ナビゲーションバー生成前に指定された背景
	 */
	private Drawable mBgDrawable = null;

	/**
	 * Assigned only at the end of onCreate, so it is still null inside onPrepareConfig,
	 * getLayoutId and setLayout.
	 */
	protected GuiHelper guiHelper;

	/**
	 * The button views last given to setNavigateButton, or the blank placeholder Views put in for
	 * null.
	 */
	private View mNavigateButton1 = null;
	private View mNavigateButton2 = null;

	/**
	 * Read while onCreate builds the views and when the content params are made, so changes must
	 * come before that.
	 */
	private boolean isEnableTitlebar = true;

	@Override
	protected void onCreate(Bundle icicle) {
		// Runs before setTheme and super.onCreate so that settings made there are in place when
		// they are read.
		onPrepareConfig();
		// Title境界線非表示
		setTheme((themeId == -1) ? android.R.style.Theme_Light_NoTitleBar
				: themeId);
		super.onCreate(icicle);

		// The bar drawn by this class takes the place of the window title, so the title feature is
		// dropped while it is on.
		if (isEnableTitlebar)
			requestWindowFeature(Window.FEATURE_NO_TITLE);

		// まずはレイアウトの作成
		// イメージとしてはこのViewGroupに Navigate
		// [コンテンツ] Toolbar を並べる
		// コンテンツの位置はRelativeLayoutのルールでNavigateとToolbarの間に収める
		RelativeLayout rootView = new RelativeLayout(this);

		// getLayoutId()が0ならsetLayout()のViewGroupを、そうでなければレイアウトを読み込んで使う
		if (getLayoutId() == 0) {
			// With a layout id of 0 the subclass must supply the view; it gets the same BELOW/ABOVE
			// rules as an inflated layout.
			contentsView = setLayout();
			// Without a view there is nothing to place between the bars, so creation stops here.
			if (contentsView == null) {
				throw new RuntimeException(
						"Layout id is 0 and setLayout returned null, can't create View at UIFrameWorkActivityBase#onCreate()");
			}
			setContentsViewParams(contentsView);
		} else {
			// Passing rootView with attachToRoot false lets the inflater turn the XML size
			// attributes into RelativeLayout params without attaching; the view is added by hand
			// below.
			contentsView = (ViewGroup) getLayoutInflater().inflate(
					getLayoutId(), rootView, false);

			// contentsViewの場合はRelativeLayoutのLayoutParamsが必要
			setContentsViewParams(contentsView);
		}
		// The content is added even when both bars are absent; its params are already set, so no
		// rules are lost.
		rootView.addView(contentsView);// 必ずコンテンツが入る

		// Navigatebar Widget作成開始
		if (isEnableTitlebar) {
			// With the bar disabled mNavigatebar stays null and the content gets no BELOW rule.
			mNavigatebar = createNavigationbar(this);
			rootView.addView(mNavigatebar);
		}
		// 最後にセットして完成
		setContentView(rootView);
		/**
		 * こっちはルートのViewを使う場合必須
		 */
		mRootView = rootView;

		// Runs last, after the root view exists.
		initHelperRef();

	}

	/**
	 * 階層構造がわかれてるのでこうするしかない
	 */
	protected ViewGroup getRootView() {
		// Null before onCreate has finished building the layout.
		return mRootView;
	}

	/**
	 * getLayoutId()が0の場合に使うレイアウトを返す
	 */
	protected ViewGroup setLayout() {
		// This default makes onCreate throw when getLayoutId() returns 0, so such subclasses must
		// override it.
		return null;
	}

	/**
	 * 子でGUIHelperを扱いやすくする。
	 */
	private final void initHelperRef() {
		guiHelper = new GuiHelper(this);
	}

	/**
	 * 設定を行う
	 * 
	 */
	protected void onPrepareConfig() {
		// The default only logs; overrides run before the theme and views exist.
		VoisnapApplication.log("UIFrameworkActivityBase::onPrepareConfig is called");
	}

	/**
	 * naviagebarを利用するか
	 */
	protected void enableNavigationBar(boolean isEnable) {
		// Takes effect only when called before onCreate builds the views, for example from
		// onPrepareConfig.
		isEnableTitlebar = isEnable;
	}
	
	/**
	 * ツールバーを追加します
	 */
	protected boolean addToolbar(ArrayList<View> viewArray) {
		// Builds a toolbar only when none exists; while one is present the passed list is ignored.
		boolean ret = false;
		if (mToolbarLayout == null) {
			// Toolbar生成開始

			mToolbarLayout = createToolbar(this);
			// viewArray must not be null; its views are appended left to right in list order with
			// the params they already carry.
			final int n = viewArray.size();
			((RelativeLayout) mRootView).addView(mToolbarLayout);
			for (int i = 0; i < n; i++) {
				mToolbarLayout.addView(viewArray.get(i));
			}
			mRootView.invalidate();

		}
		return ret;
	}

	protected void removeToolbar() {
		if (mToolbarLayout != null) {
			// Clearing the field lets a later addToolbar build a fresh toolbar.
			mRootView.removeView(mToolbarLayout);
			mToolbarLayout = null;
		}
	}

	/**
	 * ナビゲーションバーを生成する
	 */
	private LinearLayout createNavigationbar(Context context) {
		// パラメータの設定
		final int titleHeight = (int) (TOOLBAR_SIZE * getDensity(this));
		LinearLayout v = new LinearLayout(this);
		v.setOrientation(LinearLayout.HORIZONTAL);
		v.setId(TITLEBAR_ID);
		// Fills the root's width; the height is TOOLBAR_SIZE times density, truncated by the int
		// cast, e.g. 50 × 2.0 gives 100 pixels.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, titleHeight);

		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		v.setLayoutParams(lp);

		// ここに背景を装飾
		if (mBgDrawable == null) {
			// A background given to setLayoutBackGround before the bar existed is used instead of
			// this gradient.
			v.setBackgroundDrawable(createDefaultGradientDrawable());
		} else {
			v.setBackgroundDrawable(mBgDrawable);
		}
		return v;
	}

	/**
	 * ナビゲーションバーの背景を変える。
	 * ナビゲーションバー生成前に呼ぶと生成時にその背景が使われる。
	 */
	protected void setLayoutBackGround(Drawable drawable) {
		// An existing bar changes at once; otherwise the drawable is kept for createNavigationbar,
		// and dropped when the bar is disabled.
		if (mNavigatebar != null) {
			mNavigatebar.setBackgroundDrawable(drawable);
		} else {
			if (isEnableTitlebar)
				mBgDrawable = drawable;
		}
	}

	protected void setLayoutBackGround(Bitmap bm) {
		Drawable drawable = new BitmapDrawable(bm);
		setLayoutBackGround(drawable);
	}

	protected void setLayoutBackGround(int resourceId) {
		Drawable drawable = getResources().getDrawable(resourceId);
		setLayoutBackGround(drawable);
	}

	private Drawable createDefaultGradientDrawable() {
		// Opaque two-colour gradient running from the first colour at the top to the second at the
		// bottom.
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xFF3B80AE, 0xFFB3D5E7 });
	}

	/**
	 * Buttonかtextviewのナビゲーションバー要素を追加する titleはボタンじゃなくてもよい
	 */
	protected void setNavigateButton(View title, View button1, View button2) {

		// Replaces every current child, so repeated calls do not pile up views.
		mNavigatebar.removeAllViews();
		// Width 0 lets weights share the bar: title 3, each button 1, so a 500-pixel bar gives the
		// title 300 and each button 100 when the buttons bring no size of their own.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.weight = 3;
		title.setLayoutParams(lp);

		if (button1 == null) {
			// A blank View keeps the slot and its share of width, so the title does not move when
			// a button is left out.
			button1 = new View(this);
		}
		mNavigateButton1 = button1;
		LinearLayout.LayoutParams lp1;
		if (mNavigateButton1.getLayoutParams() != null) {
			// A copy keeps the button's own width and height; its weight and gravity are then
			// overwritten.
			lp1 = new LinearLayout.LayoutParams(button1.getLayoutParams());
		} else {
			lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
		}
		lp1.weight = 1;
		lp1.gravity = Gravity.CENTER;
		mNavigateButton1.setLayoutParams(lp1);

		if (button2 == null) {
			button2 = new View(this);

		}
		mNavigateButton2 = button2;
		LinearLayout.LayoutParams lp2;
		if (mNavigateButton2.getLayoutParams() != null) {
			lp2 = new LinearLayout.LayoutParams(button2.getLayoutParams());
		} else {
			lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
		}
		lp2.weight = 1;
		lp2.gravity = Gravity.CENTER;
		mNavigateButton2.setLayoutParams(lp2);

		// The iPhone order puts the title between the buttons; the Android order puts both buttons
		// to the right of the title.
		if (navigateType == UITYPE_IPHONE) {
			mNavigatebar.addView(mNavigateButton1);
			mNavigatebar.addView(title);
			mNavigatebar.addView(mNavigateButton2);

		} else if (navigateType == UITYPE_ANDROID) {
			mNavigatebar.addView(title);
			mNavigatebar.addView(mNavigateButton1);
			mNavigatebar.addView(mNavigateButton2);

		} else {
			assert (false);
		}

	}

	/**
	 * 自由にViewを追加できる下部のツールバーを生成する
	 */
	private LinearLayout createToolbar(Context context) {
		// パラメータの設定
		final int toolbarHeight = (int) (DEFAULT_TOOLBAR_SIZE * getDensity(this));
		// Uses the fixed default size, so changing TOOLBAR_SIZE does not change the toolbar
		// height.
		LinearLayout v = new LinearLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, toolbarHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Matches the ABOVE rule that every content view gets.
		v.setId(TOOLBAR_ID);
		v.setLayoutParams(lp);
		return v;
	}

	private void setContentsViewParams(View viewGroup) {
		// Replaces the view's params with a RelativeLayout copy carrying the bar rules.
		viewGroup.setLayoutParams(getDefaultContentsViewParams(viewGroup.getLayoutParams()));
	}

	/**
	 * contentsViewに設定するパラメータを生成 ナビゲーションバーの下、ツールバーの上に配置する
	 */
	protected RelativeLayout.LayoutParams getDefaultContentsViewParams(
			ViewGroup.LayoutParams p) {
		RelativeLayout.LayoutParams params = null;
		// Without params the content fills the root; with params only the width and height carry
		// over, because the copy is made through the plain ViewGroup.LayoutParams constructor.
		if (p == null) {
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
		} else {
			params = new RelativeLayout.LayoutParams(p);
		}

		// BELOW is added only when the bar is built; ABOVE is always added.
		if (isEnableTitlebar)
			params.addRule(RelativeLayout.BELOW, TITLEBAR_ID);
		params.addRule(RelativeLayout.ABOVE, TOOLBAR_ID);
		return params;
	}

	/**
	 * 密度を取得する
	 */
	protected float getDensity(Context context) {
		// Pixels per density-independent unit of the given context's display, e.g. 2.0 on an xhdpi
		// screen.
		return context.getResources().getDisplayMetrics().density;
	}

	/***
	 * ツールバーにViewを追加する ツールバーが無い場合はfalse
	 ****/
	protected boolean addViewAtToolbar(ViewGroup views) {

		// Nothing is added without a toolbar, and the caller learns this from the false result.
		if (mToolbarLayout == null) {
			return false;
		} else {
			// Each added view fills the toolbar's height and gets weight 1, replacing any params
			// it had.
			LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			bp.weight = 1;
			views.setLayoutParams(bp);
			mToolbarLayout.addView(views);
		}
		return true;
	}

	/**
	 * Null while no toolbar exists.
	 */
	protected ViewGroup getToolbar() {
		return mToolbarLayout;
	}

	/**
	 * 次のActivityを起動する
	 */
	protected void nextActivityTransit(Class<? extends Activity> next) {
		// Explicit intent to the given class with no extras or flags.
		Intent intent = new Intent(this, next);
		startActivity(intent);

	}

	/**
	 * このLayoutをつかう場合実装しろ 0を返すとsetLayout()が使われる
	 */
	protected abstract int getLayoutId();

}
