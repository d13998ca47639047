/*
 * Settings menu screen that inflates the menu layout, fills the activity-wide navigation bar and
 * its own toolbar, and sends each tap to the host through Fragment017Callback. Depending on the
 * button, the host switches to another screen fragment by screen constant or starts the profile
 * activity, or the fragment opens an external page or a web dialog for email registration.
 * onViewCreated finds the layouts and must run before onActivityCreated, which builds the bars
 * into them. One click listener serves every button. The web dialog is kept in a field so
 * onDestroy can dismiss it.
 */
package com.minenia.voisnapcamera_android.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.minenia.voisnapcamera_android.R;
import com.minenia.voisnapcamera_android.Voisnap019ProfileActivity;
import com.minenia.voisnapcamera_android.VoisnapApplication;
import com.minenia.voisnapcamera_android.model.AuthInfo;
import com.minenia.voisnapcamera_android.util.VoisnapSettingManager;
import com.minenia.voisnapcamera_android.util.WebAuthView;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.vellato.android.uiframework.widget.TextOnImageView;

public class Fragment017SetupMenu extends FragmentBase {

	// レイアウト
	private LinearLayout mNavigationbar;
	private LinearLayout mToolbar;

	private View mBtnSetting;
	private View mBtnView;
	private View mBtnStartRec;
	private View mBtnMyPage;
	// webView
	private WebAuthView mWebView;
	/**
	 * Hook URL handed to WebAuthView together with hookListener when showAuthWebview builds the
	 * dialog.
	 */
	private String hookUrl = "minenia://email_regist_complete.php";
	

	// コールバック変数
	private Fragment017Callback fragmentCallback;
	
	/**
	 * Implemented by the host; the fragment never replaces itself but asks the host to swap
	 * fragments or start an activity.
	 */
	public interface Fragment017Callback {
		public void onButtonClick(String viewName);
		public void transitNextFragment(int nextScreen, Bundle args);
		public void goNextActivity(Class<? extends Activity> activityClass, Bundle args);
	}

	/**
	 * Records this screen in the application-wide gCurrentScreen as soon as the fragment object is
	 * built, before any lifecycle callback.
	 */
	public Fragment017SetupMenu(Fragment017Callback callback) {
		super();
		this.fragmentCallback = callback;
		VoisnapApplication.gCurrentScreen = VoisnapApplication.SCREEN017_SETUP_MENU;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * mWebView is null unless the Minenia button was tapped, hence the null check before
	 * dismissing.
	 */
	@Override
	public void onDestroy() {
		// The web auth dialog goes with the screen's activity.
		if (mWebView != null) {
			mWebView.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated, so mNavigationbar and mToolbar are already assigned; building
		// the bars earlier would dereference null.
		setNavigationbar();
		setToolbar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment017setup_menu, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		view.findViewById(R.id.setting_btnProfile).setOnClickListener(onClickButtonListener);
		view.findViewById(R.id.setting_btnSNS).setOnClickListener(onClickButtonListener);
		view.findViewById(R.id.setting_btnTimer).setOnClickListener(onClickButtonListener);
		view.findViewById(R.id.setting_btnMinenia).setOnClickListener(onClickButtonListener);
		
		//ガイド、推薦文は日本のみ
		Locale locale =Locale.getDefault();
		// Only the default locale's country is tested, not its language; for example a ja_US
		// locale gives "US" and both buttons are hidden.
		if(locale.getCountry().equals("JP")){
			view.findViewById(R.id.setting_btnGuide).setOnClickListener(onClickButtonListener);
			view.findViewById(R.id.setting_btnRecommend).setOnClickListener(onClickButtonListener);
		}else{
			view.findViewById(R.id.setting_btnGuide).setVisibility(View.GONE);
			view.findViewById(R.id.setting_btnRecommend).setVisibility(View.GONE);			
		}

		// The navigation bar lives in the activity layout rather than this fragment's view, so it
		// is looked up on the activity; Fragment018Timer fills the same bar with its own contents.
		mNavigationbar = (LinearLayout)getActivity().findViewById(R.id.navigationBar);
		mToolbar = (LinearLayout)view.findViewById(R.id.toolBar);
	}


	/**
	 * ナビゲーションバーの構築
	 */
	private void setNavigationbar() {
		mNavigationbar.setBackgroundResource(R.drawable.navi_bg);

		ArrayList<View> viewList = new ArrayList<View>();
		TextOnImageView titleView = new TextOnImageView(getActivity(), R.drawable.navi_baloon, 0, 0);
		titleView.setTextSize(12, Typeface.SANS_SERIF, Typeface.BOLD);
		titleView.setText(R.string.screen017);

		// Blank Views on each side of the title keep the list at three entries, matching the three
		// values passed to setViews.
		viewList.add(new View(getActivity()));
		viewList.add(titleView);
		viewList.add(new View(getActivity()));

		setViews(mNavigationbar, viewList, new int[] { 1, 3, 1 }, true);
	}

	/**
	 * ツールバーの構築
	 */
	private void setToolbar() {
		ArrayList<View> views = new ArrayList<View>();

		// The setting icon uses the selected background and gets no click listener, marking this
		// screen as the current tab; the last voisnap icon gets none either.
		mBtnSetting = mGuiHelper.createImageView(0, 0, R.drawable.tool_bg_selected, R.drawable.tool_icon_setting);
		mBtnView = mGuiHelper.createImageView(R.drawable.tool_bg_pressed, 0, R.drawable.tool_bg_unselected, R.drawable.tool_icon_view);
		mBtnView.setOnClickListener(onClickButtonListener);
		mBtnStartRec = mGuiHelper.createImageView(R.drawable.tool_bg_center_pressed, 0, R.drawable.tool_bg_center_normal, R.drawable.tool_icon_rec);
		mBtnStartRec.setOnClickListener(onClickButtonListener);
		mBtnMyPage = mGuiHelper.createImageView(R.drawable.tool_bg_pressed, 0, R.drawable.tool_bg_unselected, R.drawable.tool_icon_mypage);
		mBtnMyPage.setOnClickListener(onClickButtonListener);
		View voisnap = mGuiHelper.createImageView(0, 0, R.drawable.tool_bg_unselected, R.drawable.tool_icon_voisnap);

		views.add(mBtnSetting);
		views.add(mBtnView);
		views.add(mBtnStartRec);
		views.add(mBtnMyPage);
		views.add(voisnap);

		setViews(mToolbar, views, new int[] { 2, 2, 3, 2, 2 }, false);
	}
	
	/**
	 * Toolbar buttons are created in code and have no layout id, so they are matched by reference
	 * first; layout buttons are matched by resource id afterwards. Guide and Recommend receive
	 * this listener only when the country is JP.
	 */
	private View.OnClickListener onClickButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBtnSetting) {

			} else if (v == mBtnView) {
				// 閲覧画面へ遷移
				Bundle args = new Bundle();
				fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN009_SNAP_LIST, args);

			} else if (v == mBtnStartRec) {
				// バックスタックを削除して遷移する
				Bundle args = new Bundle();
				args.putBoolean("clear_backstack", true);
				fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN003_START, args);

			} else if (v == mBtnMyPage) {
				// マイページへ遷移
				Bundle args = new Bundle();
				fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN015_MY_PAGE, args);
				
			}else if (v.getId() == R.id.setting_btnProfile) {
				// Passes null args here and for SNS and Timer, while the toolbar branches pass an
				// empty Bundle, so the host must accept both.
				fragmentCallback.goNextActivity(Voisnap019ProfileActivity.class, null);
				
			}else if (v.getId() == R.id.setting_btnSNS) {
				fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN020_SHARE, null);
				
			}else if (v.getId() == R.id.setting_btnTimer) {
				fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN018_TIMER, null);
				
			}else if (v.getId() == R.id.setting_btnMinenia) {
				showAuthWebview();
				
			}else if (v.getId() == R.id.setting_btnGuide) {
				// Hands the URI to whichever app handles ACTION_VIEW; startActivity throws
				// ActivityNotFoundException if no app does.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://doc.voisnap.example/0005/guide.html"));
				startActivity(i);
				
			}else if (v.getId() == R.id.setting_btnRecommend) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=app.minenia.yokubaridiary"));
				startActivity(i);
				
			}
		}
	};
	
	/**
	 * Builds the registration page URL from the stored AuthInfo and shows it in a cancelable
	 * WebAuthView dialog held in mWebView.
	 */
	private void showAuthWebview() {
		
		// AuthToken の取得
		VoisnapSettingManager settingManager = VoisnapApplication.getSettingManager();
		// The theme id, Minenia id and auth token read here form the page's query string.
		AuthInfo info = settingManager.getAuthInfo();
	
		//メール変更の場合
		String url = "https://apps.voisnap.example/web/php/app_email_regist.php?" + "theme_id=" + info.getThemeId() + "&" + "minenia_id=" + info.getMineniaId() + "&" + "token=" + info.getAuthToken();

		mWebView = new WebAuthView(getActivity(), url, hookUrl, hookListener);
		// Lets the Back key cancel the dialog; the cancel listener only logs.
		mWebView.setCancelable(true);
		mWebView.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				VoisnapApplication.log("WebView is canceled");
			}
		});
		// Dismiss イベントの登録
		mWebView.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
			}
		});
		// WebView 表示
		mWebView.show();
		
	}

	private WebAuthView.RequestHookListener hookListener = new WebAuthView.RequestHookListener() {

		@Override
		public void hookResponse(String mineniaId, String themeId, String token) {
			
		}
	};

}
