/*
 * Timer settings screen where the user picks how long to record before and after the shutter, from
 * three fixed millisecond values each, stored through VoisnapSettingManager. onViewCreated finds
 * the six choice buttons and the setting manager. onActivityCreated then builds the navigation bar
 * with Cancel and OK and calls getSetting to select the buttons matching the stored values. The
 * pending choice lives only in the buttons' selected state, one per group; OK writes it back with
 * putSetting, and both Cancel and OK leave through onBackPressed.
 */
package com.minenia.voisnapcamera_android.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.minenia.voisnapcamera_android.R;
import com.minenia.voisnapcamera_android.VoisnapApplication;
import com.minenia.voisnapcamera_android.util.VoisnapSettingManager;

import java.util.ArrayList;

import jp.co.vellato.android.uiframework.widget.TextOnImageView;

public class Fragment018Timer extends FragmentBase{
	
	// レイアウト
	private LinearLayout mNavigationbar;
	
	private TextOnImageView mBtnBack;
	private TextOnImageView mBtnOk;
	
	private View mBtnBeforeLv1;
	private View mBtnBeforeLv2;
	private View mBtnBeforeLv3;
	
	private View mBtnAfterLv1;
	private View mBtnAfterLv2;
	private View mBtnAfterLv3;
	
	/**
	 * Values as read by getSetting; clicks change only the buttons' selection, not these fields.
	 */
	private int mBeforeShutter;
	private int mAfterShutter;
	
	private VoisnapSettingManager mSettingManager;
	
	// コールバック変数
	private Fragment018Callback fragmentCallback;
	
	public interface Fragment018Callback {
		public void onButtonClick(String viewName);
		public void transitNextFragment(int nextScreen, Bundle args);
		public void goNextActivity(Class<? extends Activity> activityClass, Bundle args);
	}

	public Fragment018Timer(Fragment018Callback callback) {
		super();
		this.fragmentCallback = callback;
		VoisnapApplication.gCurrentScreen = VoisnapApplication.SCREEN018_TIMER;
	}
	
	/**
	 * Before-shutter choices in milliseconds (10, 20 and 30 seconds), matching the
	 * before_shutter_10/20/30 buttons.
	 */
	private static final int BEFORE_RECORD_LV1 = 10000;
	private static final int BEFORE_RECORD_LV2 = 20000;
	private static final int BEFORE_RECORD_LV3 = 30000;
	
	/**
	 * After-shutter choices in milliseconds (5, 10 and 20 seconds), matching the
	 * after_shutter_5/10/20 buttons.
	 */
	private static final int AFTER_RECORD_LV1 = 5000;
	private static final int AFTER_RECORD_LV2 = 10000;
	private static final int AFTER_RECORD_LV3 = 20000;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setNavigationbar();
		// Must follow onViewCreated, which assigned mSettingManager and the buttons that
		// getSetting reads and selects.
		getSetting();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment018timer, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mSettingManager = VoisnapApplication.getSettingManager();

		//navigationBar
		mNavigationbar = (LinearLayout)getActivity().findViewById(R.id.navigationBar);
		//ボタン
		mBtnBeforeLv1 = view.findViewById(R.id.before_shutter_10);//10sec
		mBtnBeforeLv2 = view.findViewById(R.id.before_shutter_20);//20sec
		mBtnBeforeLv3 = view.findViewById(R.id.before_shutter_30);//30sec
		
		mBtnAfterLv1 = view.findViewById(R.id.after_shutter_5);//5sec
		mBtnAfterLv2 = view.findViewById(R.id.after_shutter_10);//10sec
		mBtnAfterLv3 = view.findViewById(R.id.after_shutter_20);//20sec
		
		//イベントリスナ登録
		mBtnBeforeLv1.setOnClickListener(onClickButtonListener);
		mBtnBeforeLv2.setOnClickListener(onClickButtonListener);
		mBtnBeforeLv3.setOnClickListener(onClickButtonListener);
		mBtnAfterLv1.setOnClickListener(onClickButtonListener);
		mBtnAfterLv2.setOnClickListener(onClickButtonListener);
		mBtnAfterLv3.setOnClickListener(onClickButtonListener);

	}
	
	/**
	 * Rebuilds the activity-owned navigation bar as Cancel, title and OK, three views matching the
	 * three values passed to setViews.
	 */
	private void setNavigationbar() {
		mNavigationbar.setBackgroundResource(R.drawable.navi_bg);

		ArrayList<View> viewList = new ArrayList<View>();

		TextOnImageView titleView = new TextOnImageView(getActivity(), R.drawable.navi_baloon, 0, 0);
		titleView.setTextSize(12, Typeface.SANS_SERIF, Typeface.BOLD);
		titleView.setText(R.string.screen018);

		mBtnBack = new TextOnImageView(getActivity(), R.drawable.navi_general_normal, R.drawable.navi_general_pressed, 0);
		mBtnBack.setTextSize(10, Typeface.SANS_SERIF, Typeface.BOLD);
		mBtnBack.setText(R.string.s0701_cancel);
		mBtnBack.setTextColorResource(R.color.voisnap_navi_btn_text);
		mBtnBack.setOnClickListener(onClickButtonListener);

		mBtnOk = new TextOnImageView(getActivity(), R.drawable.navi_general_normal, R.drawable.navi_general_pressed, 0);
		mBtnOk.setTextSize(10, Typeface.SANS_SERIF, Typeface.BOLD);
		mBtnOk.setText(R.string.s0702_ok);
		mBtnOk.setTextColorResource(R.color.voisnap_navi_btn_text);
		mBtnOk.setOnClickListener(onClickButtonListener);

		viewList.add(mBtnBack);
		viewList.add(titleView);
		viewList.add(mBtnOk);

		setViews(mNavigationbar, viewList, new int[] { 1, 3, 1 }, true);
	}
	
	/*
	 * 有効な設定項目
	 */
	public void getSetting(){
		// Both groups are cleared before selecting, so a repeated call still leaves exactly one
		// button selected per group.
		mBeforeShutter = mSettingManager.getRecordingTime();
		mAfterShutter = mSettingManager.getAfterTakeRecordingTime();
		
		//全てのボタンをfalseにする
		allFalseBtnBefore();
		allFalseBtnAfter();
		
		//それぞれのシャッター前後の録音時間に合ったボタンを選択する
		if(mBeforeShutter == BEFORE_RECORD_LV1){
			mBtnBeforeLv1.setSelected(true);
		}else if(mBeforeShutter == BEFORE_RECORD_LV2){
			mBtnBeforeLv2.setSelected(true);
		}else{
			// Any stored value other than 10000 or 20000 lands here; for example a stored 15000
			// shows 30 seconds selected, and OK would then save 30000.
			mBtnBeforeLv3.setSelected(true);
		}
		if(mAfterShutter == AFTER_RECORD_LV1){
			mBtnAfterLv1.setSelected(true);
		}else if(mAfterShutter == AFTER_RECORD_LV2){
			mBtnAfterLv2.setSelected(true);
		}else{
			// Likewise, any after-value other than 5000 or 10000 selects the 20-second button.
			mBtnAfterLv3.setSelected(true);
		}
	}
	
	/**
	 * Saves whatever buttons are selected at that moment; called from the OK handler before
	 * leaving the screen.
	 */
	public void putSetting(){
		mSettingManager.setMaxRecodingTime(checkBeforeRecordTime());
		mSettingManager.setAfterTakeRecodingTime(checkAfterRecordTime());
	}
	
	/**
	 * With no button selected, the assert fires only when assertions are enabled; otherwise 0 is
	 * returned and saved.
	 */
	private int checkBeforeRecordTime(){
		int recordTime = 0;
		if(mBtnBeforeLv1.isSelected()){
			recordTime = BEFORE_RECORD_LV1;
		}else if(mBtnBeforeLv2.isSelected()){
			recordTime = BEFORE_RECORD_LV2;
		}else if(mBtnBeforeLv3.isSelected()){
			recordTime = BEFORE_RECORD_LV3;
		}else{
			assert(false);
		}
		return recordTime;
	}
	
	private int checkAfterRecordTime(){
		int recordTime = 0;
		if(mBtnAfterLv1.isSelected()){
			recordTime = AFTER_RECORD_LV1;
		}else if(mBtnAfterLv2.isSelected()){
			recordTime = AFTER_RECORD_LV2;
		}else if(mBtnAfterLv3.isSelected()){
			recordTime = AFTER_RECORD_LV3;
		}else{
			assert(false);
		}
		return recordTime;
	}
	
	//クリック時にそれ以外を全てfalseにする
	private View.OnClickListener onClickButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//ボタンのselectedをtrueにする
			if(v == mBtnBack){
				// Cancel leaves without saving, so selections made on this screen are discarded.
				getActivity().onBackPressed();
				
			}else if(v == mBtnOk){
				// Saves before onBackPressed so the chosen durations are stored before the screen
				// is left.
				putSetting();
				getActivity().onBackPressed();
				
			}else if(v == mBtnBeforeLv1 || v == mBtnBeforeLv2 || v == mBtnBeforeLv3 ){
				allFalseBtnBefore();
				v.setSelected(true);
			}else{
				// Any view other than Back, OK or a before button is treated as an after button,
				// so this listener must not be attached to any other view.
				allFalseBtnAfter();
				v.setSelected(true);
			}
			
		}
	};
	
	//シャッター前の時間に関して,全てをfalseにする
	private void allFalseBtnBefore(){
        mBtnBeforeLv1.setSelected(false);
        mBtnBeforeLv2.setSelected(false);
        mBtnBeforeLv3.setSelected(false);
	}
	
	private void allFalseBtnAfter(){
        mBtnAfterLv1.setSelected(false);
        mBtnAfterLv2.setSelected(false);
        mBtnAfterLv3.setSelected(false);   
	}
	
}
