/*
 * Shows the detail screen of one voice snap and the actions a viewer can take on it. The
 * constructor reads the screen id, chip id and book id from a Bundle. onViewCreated binds views,
 * onActivityCreated builds the navigation bar for that screen, and onResume starts a worker thread
 * that fetches the detail into mDetail. The thread then posts updateUIvalue to the UI thread,
 * which fills the texts, starts the image download and media load, and on SCREEN010 also fetches
 * the poster's profile. Suteki, favorite, delete, edit and play actions call VoisnapAPI on their
 * own threads and report back through toasts, progress dialogs and the host callback. The play
 * dialog is driven by a Handler poller that moves the seek bar and toggles a shutter image around
 * the recorded cut time.
 */
package com.minenia.voisnapcamera_android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minenia.voisnapcamera_android.R;
import com.minenia.voisnapcamera_android.VoisnapApplication;
import com.minenia.voisnapcamera_android.exception.VoisnapAPIException;
import com.minenia.voisnapcamera_android.exception.VoisnapErrorType;
import com.minenia.voisnapcamera_android.model.AttractiveMark;
import com.minenia.voisnapcamera_android.model.AuthInfo;
import com.minenia.voisnapcamera_android.model.UserProfile;
import com.minenia.voisnapcamera_android.model.VoiceImageDetail;
import com.minenia.voisnapcamera_android.net.VoisnapAPI;
import com.minenia.voisnapcamera_android.net.VoisnapAPIFactory;
import com.minenia.voisnapcamera_android.util.SoundPlayer;
import com.minenia.voisnapcamera_android.util.VoisnapSettingManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.vellato.android.extension.FileEx;
import jp.co.vellato.android.extension.StringEx;
import jp.co.vellato.android.extension.net.HttpConnectionEx;
import jp.co.vellato.android.extension.net.HttpDefaultConnection;
import jp.co.vellato.android.uiframework.widget.ProgressbarOverlayView;
import jp.co.vellato.android.uiframework.widget.TextOnImageView;

import lanvatix.products.quickaction.lib.ActionItem;
import lanvatix.products.quickaction.lib.QuickAction;

/**
 * ボイスナップ詳細ページの動作クラス.
 * 
 */
public class FragmentSnap extends FragmentBase {

    /**
     * Lets the host handle navigation. This class calls only transitNextFragment, passing a screen
     * id constant and a Bundle holding the ids the next screen needs.
     */
    public interface FragmentSnapCallback{
    	public void goNextActivity(Class<? extends Activity> nextActivity, Bundle extra);
    	public void transitNextFragment(int nextFragmentId, Bundle extra);
    	public void onButtonClick(String message);
    }
    /**
     * Assigned in the constructor and used by the comment, suteki list, profile and edit
     * transitions, so it must not be null when those views are tapped.
     */
    private FragmentSnapCallback fragmentCallback;

	/**
	 * Screen id read from "screen_id". It chooses the navigation bar layout, whether the profile
	 * views are hidden, and whether the profile is fetched after the detail arrives.
	 */
	private int mPageStatus;
	/**
	 * mChipId identifies the snap in every API call. mBookId starts as the Bundle value and is
	 * replaced by mDetail.getBookId() once the detail has loaded.
	 */
	private int mChipId, mBookId;
	/**
	 * Read only on SCREEN016; when it equals TAG_FAVORITE, setNavigationbar builds the edit button
	 * blank and without a listener.
	 */
	private int mSelectedTag;

	// ナビゲーションバー
	private LinearLayout mNavigationbar;
	/**
	 * Created in setNavigationbar, not inflated. The click listener tells buttons apart by
	 * reference.
	 */
	private TextOnImageView mBtnBack;
	/**
	 * On SCREEN010 with the favor button disabled, this is an empty view with no listener that
	 * only fills the right slot of the bar.
	 */
	private TextOnImageView mBtnFavor;
	/**
	 * Assigned only in the SCREEN016 branch of setNavigationbar; on other screens it stays null,
	 * so the click listener never matches it.
	 */
	private TextOnImageView mBtnEdit;

	// 基本情報
	private TextView mTextTheme;
	/**
	 * Shows the view count between two label strings, set in updateUIvalue.
	 */
	private TextView mTextViewCount;
	private TextView mTextTitle;
	/**
	 * Shows the label s0106 followed by mDetail.getMemoryDate().
	 */
	private TextView mTextUpdateTime;
	/**
	 * Shows the total recording time in whole seconds through integer division, so 7900 ms is
	 * shown as 7.
	 */
	private TextView mTextRecordTime;

	/**
	 * 再生時間+閲覧数のレイアウト
	 */
	private View mLayoutThemeViewPlaytime;

	/**
	 * Its selected state mirrors isSelectedAttractive. It is disabled while a set-on or set-off
	 * request runs and enabled again when the progress dialog is dismissed.
	 */
	private View mBtnAttractiveIcon;
	// スキのボタン
	private TextView mBtnAttractive;
	// コメントのボタン
	private TextView mBtnComment;

	/**
	 * スナップ詳細画像
	 * サイズに応じて上下左右の余白を設定てきるようにする
	 */
	private ImageView mPictureImage;

	/**
	 * スナップ音声再生ボタン
	 * 音声があるときのみ、有効になる.
	 */
	private ImageView mImageBtnSound;

	// ユーザプロファイル
	/**
	 * プロフィール画像
	 */
	private ImageView mImageProfile;
	/**
	 * Hidden, together with the profile image, on SCREEN014 and SCREEN016.
	 */
	private TextView mTextNickname;

	/**
	 * True when the loaded detail has a non-zero suteki id. Worker threads flip it after a
	 * successful request, and the click listener reads it to choose between setting and removing
	 * the suteki.
	 */
	private boolean isSelectedAttractive = false;

	/**
	 * Assigned in onActivityCreated. Every worker thread reads AuthInfo from it, which relies on
	 * onActivityCreated running before onResume in the fragment lifecycle.
	 */
	private VoisnapSettingManager mSettingManager;

	/**
	 * Written by the delete worker thread and read by mDeleteFinishListener. It is reset to false
	 * before each delete, so an exception reads as a failure.
	 */
	private boolean mThreadResult;

	/**
	 * Set by the profile request thread and null when the request fails. updateUserProfilevalue
	 * and getUserProfileImage read it afterwards.
	 */
	private UserProfile mUserProfile;

	/**
	 * SoundPlayerへのハンドラ
	 */
	private SoundPlayer mSoundPlayer;

	/**
	 * スナップ詳細音声再生のためのダイアログ.
	 */
	private Dialog mPlaySnapDialog;

	/**
	 * スナップ詳細画像をダイアログへ渡すブリッジ.
	 */
	private Bitmap mPictureBitmap;

	// 音声再生用シークバー.
	private SeekBar mSeekbar;

	// シャッター切断時間をシークバーに表示するためのView.
	private ProgressbarOverlayView mSeekbarOverlayView;
	/**
	 * Set to the main layout width in pixels, so the seek bar has one step per pixel of screen
	 * width.
	 */
	private int mMaxProgress;
	/**
	 * Highest progress the poller has written; the poller only moves the bar forward. A user seek
	 * sets it to 0 so the next poll can move the bar back.
	 */
	private int mProgress;

	/**
	 * 音声をポーリングして、シャッター画像のON/OFFの状態を管理するためのブーリン値.
	 */
	private boolean isShutterImageOn = true;
	/**
	 * One-shot flags used by imageShutter: the after flag hides the shutter once 200 ms past the
	 * cut, and the before flag hides it once while playback is still early.
	 */
	private boolean isAfterShutterImage = true;
	private boolean isBeforeShutterImage = true;

	private ImageView mImageSnap;
	private ImageView mImageSnapShutter;
	private View mImageContainer;
	/**
	 * Fraction of the recording that comes before the cut: a before time of 3000 ms with a total
	 * of 5000 ms gives 0.6.
	 */
	float mShutterRatio;

	/**
	 * 問い合わせで取得したVoice情報.
	 */
	private VoiceImageDetail mDetail;

	/**
	 * お気に入り登録ボタンを表示するかどうか.
	 */
	private boolean enableFavorButton = true;

	
    // スキ数を取得し、デザインがセットされたあと実行
    private Runnable updateUIvalue = new Runnable(){
        // Runs on the UI thread after postVoisnapRequest finishes, whether the fetch succeeded or
        // not.
        @Override
        public void run(){
        	
        	// A null detail means the fetch threw; the error dialog sends the user back when it
        	// closes.
        	if(mDetail == null){
        		showErrorDialog();
        	}else{
        		// 有効なリソースが存在する場合
        		if(getActivity() == null){
        			// Returns early when the fragment is detached, because the resource and string
        			// lookups below need an attached activity.
        			return ;
        		}
        		// チームのテーマ名をリソースから取得
        		String [] themes = getResources().getStringArray(R.array.theme);
        		
        		// Private snaps clear the theme text. Snaps whose book is BOOK_ONLY_SNS keep
        		// whatever text the layout gave the view.
        		if(mDetail.isPrivate()){
        			// 非公開時
        			mTextTheme.setText("");
        		}else{
	        		// ボイスナップのテーマ名
	        		if(mDetail.getBookId() != VoisnapAPI.BOOK_ONLY_SNS){
	        			// Book ids are 1-based into the theme array, so book id 1 reads themes[0].
	        			mTextTheme.setText(getString(R.string.s0121_theme) + (themes[mDetail.getBookId() -1]));
	        		}
        		}
        		
                // ボイスナップのビュー数
                mTextViewCount.setText(getString(R.string.s0122_view_count_pre)
                                        + mDetail.getViewCount()
                                        + getString(R.string.s0123_view_count_post));
        		
        		// ボイスナップのタイトル
        		mTextTitle.setText(getString(R.string.s0105_title) + mDetail.getTitle());
        		// アップロード日
        		mTextUpdateTime.setText(getString(R.string.s0106_photo_taken_date) + mDetail.getMemoryDate());
        		// 録音時間を設定
        		mTextRecordTime.setText(getString(R.string.s0107_play_time) + (mDetail.getTotalRecordingTime()/ 1000) + getString(R.string.s0109_seconds));
        		
        		// シャッター切断時間
        		int before = mDetail.getBeforeRecordingTime();
        		// Integer millisecond times are cast to float before dividing, so 3000 and 5000
        		// give 0.6 instead of 0.
        		int total = mDetail.getTotalRecordingTime();
        		mShutterRatio = ((float) before) / ((float) total);
        		
        		// ボイスナップ画像　画像データのインスタンスを取得
        		if( !StringEx.isBlank(mDetail.getImageAbsolutePath())){
        			// レコードの画像パスが存在する
        			// 画像を取得して、ImageViewを非同期で更新する.
        			setVoiceImage(mDetail.getImageAbsolutePath(), mPictureImage);
        		}else{
        			// ダミー画像をセットしておく(レコードの画像パスが存在しない場合)
        			Bitmap bm = BitmapFactory.decodeResource(getResources(),
        					R.drawable.icon_failure);
        			// Shows the failure icon directly when the record has no image path.
        			mPictureImage.setImageBitmap(bm);
        		}
        		
        		// 音声を取得
        		if(!StringEx.isBlank(mDetail.getVoiceAbsolutePath())){
        			// Starts the media load only when there is a voice path; otherwise the play
        			// button stays hidden as onResume left it.
        			loadMedia(mDetail.getVoiceAbsolutePath());
        		}
        		
        		// ユーザ名を設定
        		mTextNickname.setText(mDetail.getNickname());
        		
        		// スキ数
        		setAttractiveCount(mDetail.getSutekiCount());
        		
        		// コメント数
        		mBtnComment.setText(String.valueOf(mDetail.getCommentCount()));
        		
        		// ブックIDを設定
        		mBookId = mDetail.getBookId();
        		
                // ImageViewの幅と高さが正方形でない時は上下左右に余白をつける
                adjustImageViewSize();
        		
        		// スキが付加されているかどうかを確認
        		if(mDetail.getSutekiId() == 0){
        			// スキついてない時
        			isSelectedAttractive = false;
        		}else{
        			// Any non-zero suteki id means the current user has already marked this snap.
        			isSelectedAttractive = true;
        		}
        		// Done after the count is set, so the icon and count reflect the same detail.
        		mBtnAttractiveIcon.setSelected(isSelectedAttractive);
        		
        		// The profile is fetched only on SCREEN010; the other screens hide the profile
        		// views in onActivityCreated.
        		if(mPageStatus == VoisnapApplication.SCREEN010_SNAP){
        			// ユーザプロファイルの問い合わせ実行
        			postUserProfileRequest();
        		}
        	}
        };
    };

    // ユーザプロフィールがセットされたあと実行
    private Runnable updateUserProfilevalue = new Runnable(){
        // Runs on the UI thread after postUserProfileRequest, using the mUserProfile it wrote.
        @Override
        public void run(){
            // Skips all work once the fragment has left its activity.
            if(getActivity() == null){
                return;
            }
            // A null profile means the request threw, so only a toast is shown.
            if(mUserProfile == null){
                VoisnapApplication.log(getClass().getSimpleName() + " updateUserProfilevalue()");
                mGuiHelper.raiseToast(getString(R.string.s0516_get_data_error));
            }else{
                // A null picture path leaves the profile image view as it is.
                String url = mUserProfile.getPorilePicturePath();
                if(url != null){
                    String key = mUserProfile.getMineniaId()
                            + Uri.parse(url).getPath().replaceAll("/", ".");
                    // A cached bitmap is shown at once; otherwise the picture is downloaded on a
                    // worker thread.
                    if(VoisnapApplication.gImageCache.hasImage(key)){
                        mImageProfile.setImageBitmap(VoisnapApplication.gImageCache.getImage(key));
                    }else{
                        getUserProfileImage();
                    }
                }
            }
        };
    };
	
    /**
     * The displayed text is the only copy of the count kept here; the suteki set-on and set-off
     * handlers parse it back, add or subtract one, and store it through this method.
     */
    private void setAttractiveCount(int sutekiCount){
    	mBtnAttractive.setText(String.valueOf(sutekiCount));
    	// Enables the count button so it can open the suteki list.
    	mBtnAttractive.setEnabled(true);
    }
    
	/**
	 * One listener serves every button, matching the clicked view by reference. The icon, profile
	 * and edit branches also require mDetail, so taps before the detail has loaded do nothing.
	 */
	private View.OnClickListener onClickButtonListener = new View.OnClickListener(){
    	@Override
    	public void onClick(View v){
    		 
    		 // The navigation back button forwards to the activity's back handling.
    		 if(v == mBtnBack){
    			 // ボタンが戻るとき戻る
    			 getActivity().onBackPressed();
    		 }else if(v == mBtnFavor){
    			// お気に入りに登録
    			 addFavor();
    		 }else if(v == mBtnAttractiveIcon && mDetail != null){
    			 // スキ付け、スキはずし
    			 if(isSelectedAttractive){
    				 // スキついてるとき
    				 setOffAttractive(mChipId);
    			 }else{
    				 // スキついていないとき
    				 setOnAttractive(mChipId);
    			 }
    		 }else if(v == mBtnAttractive){
    			// スキ一覧画面へ遷移
    			 if(Integer.valueOf(mBtnAttractive.getText().toString()) == 0){
    				 // スキ0人の時は遷移させない
    				 mGuiHelper.raiseToast(getString(R.string.s1203_snap_suteki_zero));
    			 }else{
    				 // Shown only for a non-zero count; a count of 0 raises a toast instead of
    				 // opening an empty list.
    				 Bundle extra = new Bundle();
    				 extra.putInt("book_id", mBookId);
			    	 extra.putInt("chip_id", mChipId);
			    	 // Opens the suteki list for this book and chip.
			    	 fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN011_SUTEKI_VIEW, extra);
    			 }
    		 }else if(v == mBtnComment){
    			//　コメント一覧画面へ遷移
    			 Bundle extra = new Bundle();
    			 extra.putInt("book_id", mBookId);
    			 extra.putInt("chip_id", mChipId);
    			 // The comment list opens for any count, including zero.
    			 fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN012_COMMENT_VIEW, extra);
    		 }else if(v == mImageBtnSound){
    			 // 結合した音声を再生する
    			 showPlaySnapDialog();
    		 }else if(v == mImageProfile && mDetail != null){
    			 // ユーザープロフィールへ遷移
    			 Bundle extra = new Bundle();
    			 // The profile screen is keyed by the poster's id from the loaded detail.
    			 extra.putString("minenia_id", mDetail.getMineniaId());
    			 fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN013_USERS_PAGE, extra);
    		 }else if(v == mImageSnap){
    			 // 再生ダイアログを閉じる
       			 mPlaySnapDialog.dismiss();
       		}else if(v == mBtnEdit && mDetail != null){
       			 // 編集メニュー option表示
   				showEditMenu(v);
    		 }
    	}
    };
    
	/**
	 * Runs when the user confirms deletion. A progress dialog covers the request, and its
	 * dismissal triggers mDeleteFinishListener, which reads the result.
	 */
	private DialogInterface.OnClickListener mDeleteConfirmListener = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 削除の問い合わせを実行する
			
			final Dialog progressDialog = mGuiHelper.createCustomProgressDialog(mDeleteFinishListener, false);
			// The dialog is created with mDeleteFinishListener, so closing it after the request is
			// what reports the outcome.
			progressDialog.show();
			
			// Cleared first so a thrown exception leaves a failure result.
			mThreadResult = false;
			// 別スレッド
			new Thread(new Runnable(){
				@Override
				public void run(){
					// Looks up the activity from the worker thread; the application context is
					// used to build the API.
					VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI(getActivity().getApplicationContext());
					
					try{
						// True means the server deleted the snap; both caught exceptions leave the
						// false from before.
						mThreadResult = api.deleteVoiceImageDetail(mSettingManager.getAuthInfo(), mBookId, mChipId);
					}catch(VoisnapAPIException e){
						VoisnapApplication.log(getClass().getSimpleName() + " deleteVoisnap() VoisnapAPIException");
						e.printStackTrace();
					}catch(IOException e){
						VoisnapApplication.log(getClass().getSimpleName() + " deleteVoisnap() IOException");
						e.printStackTrace();
					}
					// Dismissed after the result has been written, so the finish listener reads
					// the final value.
					progressDialog.dismiss();
				}
			}).start();
		}
	};
	
	/**
	 * 音声再生用シークバーのリスナ.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekbarChangeListener = new SeekBar.OnSeekBarChangeListener(){
		// Resets the three shutter flags on every progress change. This includes the poller's own
		// setProgress calls, which arrive with fromUser false, so the flags return to true each
		// time the bar advances.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// シークバーの値が変化した場合に呼び出される
			isShutterImageOn = true;
			isAfterShutterImage = true;
			isBeforeShutterImage = true;
			// For a drag, progress maps to media time: with a max of 1080, progress 540 and a
			// duration of 8000 ms, the player seeks to 4000 ms.
			if(fromUser){
				float ratio = (float)progress / (float)mMaxProgress;
				int mediaDuration = mSoundPlayer.getDuration();
				mSoundPlayer.seekTo((int)(mediaDuration * ratio));
				// Cleared so the poller can move the bar backward to the new position.
				mProgress = 0;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
	};
	
	/**
	 * 削除の問い合わせが終了した後の処理.
	 */
	private DialogInterface.OnDismissListener mDeleteFinishListener = new DialogInterface.OnDismissListener(){
		// Runs on the UI thread when the delete progress dialog closes.
		public void onDismiss(DialogInterface d){
			// On success the user is sent back to the previous screen; otherwise a delete error
			// toast is shown.
			if(mThreadResult == true){
				// 削除成功だった場合
				// 直前のScreenに戻る
				getActivity().onBackPressed();
			}else{
				// 失敗したとき
				mGuiHelper.raiseToast(getString(R.string.s0517_delete_voisnap_error));
			}
		}
	};
	
	
	/**
	 * 再生位置をポーリングするためのハンドラ.
	 */
	private Handler mHandler = new Handler();
	/**
	 * 再生位置に合わせてシークバーとシャッター画像を更新する.
	 * 再生が終わったらダイアログを閉じる
	 */
	private Runnable mPlaybackPoller = new Runnable(){
		// Polls playback every 10 ms while sound plays, and dismisses the play dialog once
		// playback stops.
		@Override
		public void run(){
			// Drops any pending copy first, so an extra post of this Runnable cannot start a
			// second polling chain.
			mHandler.removeCallbacks(mPlaybackPoller);
			if(mSoundPlayer.isPlaying()){
				int duration = mSoundPlayer.getDuration();
				int current = mSoundPlayer.getCurrentPosition();

				// Shows and hides the shutter image around the cut time before the bar is moved.
				imageShutter(current);
				
				// Scales the playback position to pixels: max 1080, position 2000 ms and duration
				// 8000 ms give 270.
				int progress = (mMaxProgress * current) / duration;
				// Only forward moves are applied; a user seek clears mProgress so the bar can go
				// back.
				if(progress > mProgress){
					mSeekbar.setProgress(progress);
					mProgress = progress;
				}
				mHandler.postDelayed(mPlaybackPoller, 10);
			}else{
				// Dismissing the dialog runs its listener, which removes this poller and pauses
				// the player. The flags are reset for the next playback.
				FragmentSnap.this.mPlaySnapDialog.dismiss();
				isShutterImageOn = true;
				isAfterShutterImage = true;
				isBeforeShutterImage = true;
			}
		}
	};
    

    /**
     * ボイスナップ詳細表示のフラグメント.
     */
    public FragmentSnap(Bundle extra, FragmentSnapCallback callback){
        // Stores the callback and the three ids, then records the screen id in the global
        // gCurrentScreen.
        fragmentCallback = callback;
        
        mPageStatus = extra.getInt("screen_id");
        mChipId = extra.getInt("chip_id");
        mBookId = extra.getInt("book_id");
        
		// An unknown screen id matches no case, so enableFavorButton stays true and gCurrentScreen
		// keeps its previous value.
		switch(mPageStatus){
		case VoisnapApplication.SCREEN010_SNAP:
			// The favor button is shown unless the caller passes false.
			enableFavorButton = extra.getBoolean("enable_favor_button", true);
			VoisnapApplication.gCurrentScreen = VoisnapApplication.SCREEN010_SNAP;
			break;
		case VoisnapApplication.SCREEN014_USERS_SNAP:
			VoisnapApplication.gCurrentScreen = VoisnapApplication.SCREEN014_USERS_SNAP;
			break;
		case VoisnapApplication.SCREEN016_MY_SNAP:
			// The selected tag is read only for the my-snap screen.
			mSelectedTag = extra.getInt("selected_tag");
			VoisnapApplication.gCurrentScreen = VoisnapApplication.SCREEN016_MY_SNAP;
			break;
		}
    }
    
	/**
	 * Hides the play button, starts the detail fetch, and takes the shared SoundPlayer.
	 * updateUIvalue, which later calls loadMedia, is posted to the UI thread, so it cannot run
	 * before this method has set mSoundPlayer.
	 */
	@Override
	public void onResume(){
		super.onResume();
		
		// 再生ボタンを隠しておく. postVoisnapRequest()で再生可能だった時再表示
		mImageBtnSound.setVisibility(View.GONE);
		// The detail is fetched again on every resume, so returning from an edit shows fresh data.
		postVoisnapRequest();
		
		mSoundPlayer = SoundPlayer.getInstance();
		// Any playback error hides the play button and shows a toast.
		mSoundPlayer.setSoundPlayerListener(new SoundPlayer.SoundPlayerListener(){
			@Override
			public void onError(int what, int extra){
				// 音声の再生中にエラーが発生した
				// 再生ボタンを隠しておく.
				mImageBtnSound.setVisibility(View.GONE);
				
	    		mGuiHelper.raiseToast(getString(R.string.s0504_read_media_err));
			}

			@Override
			public void onCompletion() {
			}
		});
		VoisnapApplication.log(getClass().getSimpleName() + " onResume() MediaPlayer is created");
		
	}
	
	/**
	 * Stops polling, closes the play dialog, and stops and destroys the player.
	 */
	@Override
	public void onPause(){
		super.onPause();
		
		// 音声再生用ダイアログを停止して終了
		mHandler.removeCallbacks(mPlaybackPoller);
		// Nulled so the next showPlaySnapDialog builds a new dialog.
		if(mPlaySnapDialog != null){
			mPlaySnapDialog.dismiss();
			mPlaySnapDialog = null;
		}
		
		// 再生していたら停止し、プレイヤーを破棄
		if(mSoundPlayer != null){
			// Setting the field to null makes a media load that finishes after pause skip
			// setMedia, because loadMedia checks for null.
			mSoundPlayer.stop();
			mSoundPlayer.destroy();
			mSoundPlayer = null;
		}
	}
	
	
    /**
     * setNavigationbar needs mNavigationbar, which onViewCreated looks up and which runs before
     * this method.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
    	super.onActivityCreated(savedInstanceState);
    	setNavigationbar();
    	
    	switch(mPageStatus){
		// The users-snap and my-snap screens hide the poster's image and nickname.
		case VoisnapApplication.SCREEN014_USERS_SNAP:
			// 自分のユーザ情報を隠す
			mImageProfile.setVisibility(View.INVISIBLE);
			mTextNickname.setVisibility(View.INVISIBLE);
			break;
		case VoisnapApplication.SCREEN016_MY_SNAP:
			// 自分のユーザ情報を隠す
			mImageProfile.setVisibility(View.INVISIBLE);
			mTextNickname.setVisibility(View.INVISIBLE);
			break;
		}
    	
    	// Must be set before onResume starts any request thread that reads AuthInfo.
    	mSettingManager =  VoisnapApplication.getSettingManager();
    	
    	// 再生ボタンを透明にしておく. postVoisnapRequest()で再生可能だった時再表示
    	mImageBtnSound.setVisibility(View.INVISIBLE);
    }
    
    /**
     * ボイスナップの詳細リクエストを実行する.
     */
    private void postVoisnapRequest(){
    	// Fetches the detail by chip id on a worker thread and always posts updateUIvalue when the
    	// activity is still attached; both failure kinds leave mDetail null.
    	Thread th = new Thread(new Runnable(){
    		@Override
    		public void run(){
    			VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI(getActivity().getApplicationContext());
    			try{
    				mDetail = api.getVoiceImageDetail(mSettingManager.getAuthInfo(), mChipId);
    			}catch(VoisnapAPIException e){
    				VoisnapApplication.log(e.getMessage(), e);
                    mDetail = null;
                    // Only an API error raises this toast; an IOException is just logged.
                    mGuiHelper.raiseToast(getString(R.string.s0503_read_image_err));
    			}catch(IOException e){
    				VoisnapApplication.log(e.getMessage() + " postVoisnapRequest() IO error", e);
    				mDetail = null;
    			}
    			// 取得結果を画面に反映する
                if(getActivity() != null){
                    // Runs updateUIvalue even on failure, so the null case can show the error
                    // dialog.
                    getActivity().runOnUiThread(updateUIvalue);
                }
    		}
    	});
    	th.start();
    }

    /**
     * ユーザプロフィールを取得する.
     */
    private void postUserProfileRequest(){
        // Called only from updateUIvalue's non-null branch, so mDetail is set when the poster id
        // is read.
        new Thread(new Runnable(){
            @Override
            public void run(){
                VoisnapApplication.log(getClass().getSimpleName() + " postUserProfileRequest()");
                VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI(getActivity().getApplicationContext());
                try{
                    mUserProfile = api.getProfile(mSettingManager.getAuthInfo(), mDetail.getMineniaId());
                }catch(VoisnapAPIException e){
                    e.printStackTrace();
                    mUserProfile = null;
                    // Only an API error raises this toast; an IOException just leaves the profile
                    // null.
                    mGuiHelper.raiseToast(getString(R.string.s0503_read_image_err));
                }catch(IOException e){
                    e.printStackTrace();
                    mUserProfile = null;
                }

                // ユーザプロファイル情報が取れたあとの処理を実行
                if(getActivity() != null){
                    // The UI Runnable handles the null profile with its own toast.
                    getActivity().runOnUiThread(updateUserProfilevalue);
                }

            }
        }).start();
    }
	
	/**
	 * Makes the picture square by shrinking its longer side to the shorter one, then fits the
	 * title and the theme and play-time bar inside it.
	 */
	private void adjustImageViewSize(){
		// 現在のレイアウトとイメージの大きさを取得する.
		int width = mPictureImage.getWidth();
		int height = mPictureImage.getHeight();
		// 上下または左右にマージンをつけて正方形にする.
		if(width > height){
			// 横長のサイズだった場合
			mPictureImage.getLayoutParams().width = height;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTextTitle.getLayoutParams();
			params.topMargin = mGuiHelper.convertDipToPixcel(5);
			params.width = height - mGuiHelper.convertDipToPixcel(10);
			FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) mLayoutThemeViewPlaytime.getLayoutParams();
			params2.bottomMargin = mGuiHelper.convertDipToPixcel(5);
			params2.width = height - mGuiHelper.convertDipToPixcel(10);
		}else{
			// 縦長のサイズだった場合
			mPictureImage.getLayoutParams().height = width;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTextTitle.getLayoutParams();
			params.topMargin = (height - width)/2 + mGuiHelper.convertDipToPixcel(5);
			params.width = width - mGuiHelper.convertDipToPixcel(10);
			FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) mLayoutThemeViewPlaytime.getLayoutParams();
			params2.bottomMargin =  (height - width)/2 + mGuiHelper.convertDipToPixcel(5);
			params2.width = width - mGuiHelper.convertDipToPixcel(10);
		}
		
		// 変更を反映させるため
		mPictureImage.requestLayout();
	}
	
	
	/**
	 * ボイスナップの画像のImageViewを非同期に更新する.
	 * @param url 画像のURL
	 * @param v Viewインスタンス
	 */
	private void setVoiceImage(final String url, final ImageView v){
		// Downloads the snap image on a worker thread, reading the path again from mDetail. Bytes
		// that cannot be decoded, or an IOException, fall back to the failure icon.
		Thread th = new Thread(new Runnable(){
			public void run(){
				
				// 画像を取得し、mPictureImage に設定する
		        Bitmap bm = null;
				HttpConnectionEx connection = HttpDefaultConnection.createHttpConnection(HttpDefaultConnection.HttpExVersion.VER_2x);
				try{
					byte[] b = connection.getByteRequest(mDetail.getImageAbsolutePath(), null);
					// decodeByteArray returns null for data it cannot decode, which triggers the
					// fallback below.
					bm = BitmapFactory.decodeByteArray(b, 0, b.length);
					if(bm == null){
						bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_failure);
					}
				}catch(IOException e){
					VoisnapApplication.log(e.getMessage(), e);
					mGuiHelper.raiseToast(getString(R.string.s0503_read_image_err));
					bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_failure);
				}finally{
					// GUIスレッドへ画像だけ更新依頼する
					mPictureBitmap = bm;
					if(getActivity() != null){
						// The image view is only touched on the UI thread, and only when the
						// fragment is still attached.
						getActivity().runOnUiThread(new Runnable(){
							public void run(){
								mPictureImage.setImageBitmap(mPictureBitmap);
								mTextTitle.requestFocus();
							}
						});
					}
					
				}

			}
		});
		th.start();
		
	}

	/**
	 * ボイスナップの結合されたmp4またはmpgをロードする.
	 * @param url 音声ファイルのURL.
	 */
	private void loadMedia(final String url){
		// Hands the voice file to the player on a worker thread, then shows the play button on the
		// UI thread.
		new Thread(new Runnable(){
			public void run(){
				try{
					String model = android.os.Build.MODEL;
					int sdk = android.os.Build.VERSION.SDK_INT;
					// On the one device model it names running API level 8 (FROYO), the whole file
					// is downloaded to VOICE_TEMP_PATH and played from disk. Every other device
					// passes the URL to the player.
					if(model.equals("SC-02B") && sdk == Build.VERSION_CODES.FROYO){
						// Android 2.2(froyo) && GALAXY S(SC-02B)
						VoisnapApplication.log("ダウンロード再生(GalaxyS && android2.2)");

						HttpConnectionEx connection = HttpDefaultConnection.createHttpConnection(HttpDefaultConnection.HttpExVersion.VER_2x);
						byte[] b = connection.getByteRequest(url, null);
						FileEx.writeByteArray(b, VoisnapApplication.VOICE_TEMP_PATH);
						
						// The player may have been released by onPause while the download ran.
						if(mSoundPlayer != null){
							File file = new File(VoisnapApplication.VOICE_TEMP_PATH);
							mSoundPlayer.setMedia(file);
						}
					}else{
						// その他の場合
						VoisnapApplication.log("プログレッシブ再生");

						if(mSoundPlayer != null){
				            try {
								mSoundPlayer.setMedia(Uri.parse(url));
							} catch (IllegalStateException e) {
								// An IllegalStateException from setMedia is logged only, and the
								// play button is still shown afterwards.
								VoisnapApplication.log("loadMedia() IllegalStateException を握りつぶした!");
							}
						}
					}
					
					// Reached only when no IOException occurred; a failed download leaves the play
					// button hidden.
					if(getActivity() != null){
						getActivity().runOnUiThread(new Runnable(){
							public void run(){
								// 再生ボタンを設定
								mImageBtnSound.setVisibility(View.VISIBLE);
							}
						});
					}
					
				}catch(IOException e){
					// The download or file write failed; only a log line is written.
					VoisnapApplication.log("IOException", e);
				}
			}
		}).start();
	}


     /**
      * Shows an alert with an empty title and the data error text; closing it triggers back
      * navigation when the fragment is still attached.
      */
     private void showErrorDialog(){
    	 mGuiHelper.createSimpleAlertDialogWithCallback("", getString(R.string.s0516_get_data_error), new DialogInterface.OnDismissListener(){
 			public void onDismiss(DialogInterface dialog){
 				if(getActivity() != null){
    				getActivity().onBackPressed();
 				}
 			}
    	 }).show();
     }
    
	/**
	 * Inflates the layout without attaching it; the views are bound in onViewCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		// XMLファイルからUIを読み込み
		return inflater.inflate(R.layout.fragment_snap, container, false);
	}
	
	/**
	 * Binds the views from this fragment's layout. The navigation bar is looked up in the
	 * activity's layout instead.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
		mTextRecordTime = (TextView)view.findViewById(R.id.detail_textRecordTime);
		mTextUpdateTime =(TextView)view.findViewById(R.id.detail_textUpdatetime);
		mTextTitle = (TextView)view.findViewById(R.id.detail_textTitle);
		mPictureImage = (ImageView) view.findViewById(R.id.detail_imagedetail);
		mImageProfile = (ImageView) view.findViewById(R.id.detail_imageProfile);
		mTextNickname = (TextView) view.findViewById(R.id.detail_nickname);
		mTextTheme = (TextView)view.findViewById(R.id.detail_textTheme);
        mTextViewCount = (TextView)view.findViewById(R.id.detail_textViewCount);
		mLayoutThemeViewPlaytime = view.findViewById(R.id.layout_theme_view_playtime);
		mImageBtnSound = (ImageView) view.findViewById(R.id.detail_imageBtnSound);

		// スキボタン
		mBtnAttractiveIcon = view.findViewById(R.id.detail_buttonAttractiveIcon);
		// スキ数ボタン	
		mBtnAttractive = (TextView) view.findViewById(R.id.detail_buttonAttractive);
		
		mBtnComment = (TextView) view.findViewById(R.id.detail_buttonComment);
		
		// ナビゲーションバー
		mNavigationbar = (LinearLayout)getActivity().findViewById(R.id.navigationBar);
		
		// Navigation buttons get the same listener later in setNavigationbar, since they are
		// created there.
		mImageBtnSound.setOnClickListener(onClickButtonListener);
		mBtnAttractiveIcon.setOnClickListener(onClickButtonListener);
		mBtnAttractive.setOnClickListener(onClickButtonListener);
		mBtnComment.setOnClickListener(onClickButtonListener);
		mImageProfile.setOnClickListener(onClickButtonListener);
	}
	
	/**
	 * ナビゲーションバーの画面毎のアクションを設定する.
	 */
	private void setNavigationbar(){
		// ナビゲーションバー
		mNavigationbar.setBackgroundResource(R.drawable.navi_bg);
		// Each screen branch adds three views in order (left button, title, right button) and
		// passes them to setViews with {1,3,1}.
		ArrayList<View> viewList = new ArrayList<View>();
		
		// タイトル
		TextOnImageView titleView = new TextOnImageView(getActivity(), R.drawable.navi_baloon, 0, 0);
		// The title balloon has no pressed image; only its text is set per screen.
		titleView.setTextSize(12, Typeface.SANS_SERIF, Typeface.BOLD);
		
		// A screen id that matches no case leaves the bar with only its background.
		switch(mPageStatus){
		case VoisnapApplication.SCREEN010_SNAP:
			titleView.setText(R.string.screen010);
			// 戻るボタン
			mBtnBack = new TextOnImageView(getActivity(), R.drawable.navi_general_normal, R.drawable.navi_general_pressed, 0);
			mBtnBack.setTextSize(10, Typeface.SANS_SERIF, Typeface.BOLD);
			mBtnBack.setText(R.string.s0705_back);
			mBtnBack.setTextColorResource(R.color.voisnap_navi_btn_text);
			mBtnBack.setOnClickListener(onClickButtonListener);
			
			if(enableFavorButton){
				// 右ボタン(お気に入り登録ボタン)
				mBtnFavor = new TextOnImageView(getActivity(), R.drawable.navi_general_normal, R.drawable.navi_general_pressed, 0);
				mBtnFavor.setTextSize(10, Typeface.SANS_SERIF, Typeface.BOLD);
				mBtnFavor.setText(R.string.s0706_favor);
				mBtnFavor.setTextColorResource(R.color.voisnap_navi_btn_text);
				mBtnFavor.setOnClickListener(onClickButtonListener);
			}else{
				// A placeholder with no images or listener keeps the three-slot layout when the
				// favor button is disabled.
				mBtnFavor = new TextOnImageView(getActivity(), 0, 0, 0);
			}
			
			// 戻るボタン追加
			viewList.add(mBtnBack);
			// タイトル追加
			viewList.add(titleView);

			// お気に入り登録ボタン追加
			viewList.add(mBtnFavor);
			// ナビゲーションバー追加
			setViews(mNavigationbar, viewList, new int[]{1,3,1}, true);
			break;
		// The users-snap screen always shows the favor button.
		case VoisnapApplication.SCREEN014_USERS_SNAP:
			titleView.setText(R.string.screen014);
			// 戻るボタン
			mBtnBack = new TextOnImageView(getActivity(), R.drawable.navi_general_normal, R.drawable.navi_general_pressed, 0);
			mBtnBack.setTextSize(10, Typeface.SANS_SERIF, Typeface.BOLD);
			mBtnBack.setText(R.string.s0705_back);
			mBtnBack.setTextColorResource(R.color.voisnap_navi_btn_text);
			mBtnBack.setOnClickListener(onClickButtonListener);
			
			// 右ボタン(お気に入り登録ボタン)
			mBtnFavor = new TextOnImageView(getActivity(), R.drawable.navi_general_normal, R.drawable.navi_general_pressed, 0);
			mBtnFavor.setTextSize(10, Typeface.SANS_SERIF, Typeface.BOLD);
			mBtnFavor.setText(R.string.s0706_favor);
			mBtnFavor.setTextColorResource(R.color.voisnap_navi_btn_text);
			mBtnFavor.setOnClickListener(onClickButtonListener);
			// 左ボタン追加
			viewList.add(mBtnBack);
			
			// タイトル追加
			viewList.add(titleView);

			// お気に入り登録ボタン追加
			viewList.add(mBtnFavor);
			
			// ナビゲーションバー追加
			setViews(mNavigationbar, viewList, new int[]{1,3,1}, true);			
			break;
		case VoisnapApplication.SCREEN016_MY_SNAP:
			titleView.setText(R.string.screen016);
			
			// 戻るボタン
			mBtnBack = new TextOnImageView(getActivity(), R.drawable.navi_general_normal, R.drawable.navi_general_pressed, 0);
			mBtnBack.setTextSize(10, Typeface.SANS_SERIF, Typeface.BOLD);
			mBtnBack.setText(R.string.s0705_back);
			mBtnBack.setTextColorResource(R.color.voisnap_navi_btn_text);
			mBtnBack.setOnClickListener(onClickButtonListener);
			
			// Favorite snaps get a blank right slot, so the edit menu cannot be opened for them.
			if(mSelectedTag == VoisnapApplication.TAG_FAVORITE){
				// 右ボタンを表示しない
				// 編集ボタン
				mBtnEdit = new TextOnImageView(getActivity(), 0,0,0);
			}else{
				// 編集ボタン
				mBtnEdit = new TextOnImageView(getActivity(), R.drawable.navi_general_normal, R.drawable.navi_general_pressed, 0);
				mBtnEdit.setTextSize(10, Typeface.SANS_SERIF, Typeface.BOLD);
				mBtnEdit.setText(R.string.s0704_edit);
				mBtnEdit.setTextColorResource(R.color.voisnap_navi_btn_text);
				mBtnEdit.setOnClickListener(onClickButtonListener);
			}
			
			// 左ボタン追加
			viewList.add(mBtnBack);
			// タイトル追加
			viewList.add(titleView);

			// 編集ボタン追加
			viewList.add(mBtnEdit);
			
			// ナビゲーションバー追加
			setViews(mNavigationbar, viewList, new int[]{1,3,1}, true);			
			break;
		}
	}
	
    /**
     * お気に入り登録の問い合わせを実行する.
     */
    private void addFavor(){
    	// Runs the favorite request on a worker thread; a positive result means it was registered.
    	Thread th = new Thread(new Runnable(){
    		@Override
    		public void run(){
    			VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI(getActivity());
    			
    			AuthInfo info = mSettingManager.getAuthInfo();
    			
    			try{
	    			int ret = api.addToMyFavorite(info, mBookId, mChipId);
	    			if(ret > 0){
	    				// お気に入り登録に成功
	    				mGuiHelper.raiseToast(getString(R.string.s0602_registered_favorite));
	    			}else{
	    				// お気に入り登録に失敗
	    				VoisnapApplication.log("addFavor() Failed to set favor on, because of exec api");
	    				mGuiHelper.raiseToast(getString(R.string.s0610_error_regist_favor));
	    			}
    			}catch(VoisnapAPIException e){
    				VoisnapApplication.log("addFavor() Failed to set favor on, because of exec api", e);
    				String errorText = "";
    				// An already-registered error gets its own message; every other API error
    				// shares one text.
    				if(e.errorCode == VoisnapErrorType.ERR_ALREADY_REGIST){
    					// 既に登録されているとき
    					errorText = getString(R.string.s0609_error_favorite_already_exsists);
    				}else{
    					errorText = getString(R.string.s0514_set_err_favor);
    				}
    				mGuiHelper.raiseToast(errorText);
    			}catch(IOException e){
    				// A network failure is only logged, with no toast.
    				VoisnapApplication.log("addFavor() Failed to set favor on, because of no response", e);
    			}
    		}
    	});
    	th.start();
    }
	
    /**
     * スキ外しの問い合わせを実行する.
     */
    private void setOffAttractive(final int chipId){
    	// Disabled before the request so a second tap cannot send another one. The progress
    	// dialog's dismiss listener enables it again.
    	mBtnAttractiveIcon.setEnabled(false);
    	final Dialog dialog = mGuiHelper.createCustomProgressDialog();
    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
    		public void onDismiss(DialogInterface d){
    			mBtnAttractiveIcon.setEnabled(true);
    		}
    	});
    	dialog.show();
    	
    	Thread th = new Thread(new Runnable(){
    		@Override
    		public void run(){
    			
    			VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI(getActivity());
    			
    			AttractiveMark suteki = new AttractiveMark();
    			suteki.setChipId(chipId);
    			// Removes the mark whose id came from the detail or from the last successful
    			// setOnAttractive.
    			suteki.setAttractiveID(mDetail.getSutekiId());
    			try{
	    			boolean ret = api.deleteAttractive(mSettingManager.getAuthInfo(), mBookId, suteki);
	    			if(!ret){
	    				// スキ外し失敗
	    				VoisnapApplication.log("setOffAttractive() Failed to set attractive off, because of exec api");
	    				mGuiHelper.raiseToast(getString(R.string.s0508_set_err_attractive));
	    			}else{
	    				// スキ外し成功
	    				isSelectedAttractive = false;
		    			if(getActivity() != null){
		    				getActivity().runOnUiThread(new Runnable(){
		    					public void run(){
		        					mBtnAttractiveIcon.setSelected(isSelectedAttractive);
		        					// Parses the displayed count and subtracts one, so "5" becomes
		        					// 4.
		        					int number = Integer.valueOf(mBtnAttractive.getText().toString());
		        					number = number - 1;
		        					setAttractiveCount(number);
		    					}
		    				});
		    			}
	    			}
    			}catch(VoisnapAPIException e){
    				VoisnapApplication.log("setOffAttractive() Failed to set attractive off, because of exec api", e);
    				mGuiHelper.raiseToast(getString(R.string.s0508_set_err_attractive));
    			}catch(IOException e){
    				VoisnapApplication.log("setOffAttractive() Failed to set attractive off, because of no response", e);
    			}
    			// Reached after success and after either caught exception, so the icon is enabled
    			// again in each of those cases.
    			dialog.dismiss();
    		}
    	});
    	th.start();
    }
    
    

    /**
     * スキ付けの問い合わせを実行する.
     */
    private void setOnAttractive(final int chipId){
    	// Same guard as setOffAttractive: the icon is disabled until the progress dialog closes.
    	mBtnAttractiveIcon.setEnabled(false);
    	final Dialog dialog = mGuiHelper.createCustomProgressDialog();
    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
    		public void onDismiss(DialogInterface d){
    			mBtnAttractiveIcon.setEnabled(true);
    		}
    	});
    	dialog.show();
    	
    	Thread th = new Thread(new Runnable(){
    		@Override
    		public void run(){
    			
    			VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI(getActivity());
    			try{
	    			int sutekiId = api.createAttractive(mSettingManager.getAuthInfo(), mBookId, chipId, null);
	    			// A result of -1 means the server did not create the mark.
	    			if(sutekiId == -1){
	    				// スキ付け失敗
	    				VoisnapApplication.log("setOnAttractive() Failed to set attractive on, because of exec api");
	    				mGuiHelper.raiseToast(getString(R.string.s0508_set_err_attractive));
	    			}else{
	    				// スキ付け成功
	    				isSelectedAttractive = true;
	    				// Stores the new id so a later removal deletes this exact mark.
	    				mDetail.setSutekiId(sutekiId);
	    				if(getActivity() != null){
	        				getActivity().runOnUiThread(new Runnable(){
	        					public void run(){
	            					mBtnAttractiveIcon.setSelected(isSelectedAttractive);
	            					// Parses the displayed count and adds one, so "5" becomes 6.
	            					int number = Integer.valueOf(mBtnAttractive.getText().toString());
	            					number = number + 1;
	            					setAttractiveCount(number);
	        					}
	        				});
	        			}
	    			}
    			}catch(VoisnapAPIException e){
    				VoisnapApplication.log("setOnAttractive() Failed to set attractive on, because of exec api", e);
    				mGuiHelper.raiseToast(getString(R.string.s0508_set_err_attractive));
    			}catch(IOException e){
    				VoisnapApplication.log("setOnAttractive() Failed to set attractive on, because of no response", e);
    			}
    			dialog.dismiss();
    		}
    	});
    	th.start();
    }
    
	/**
	 * ボイスナップに対して実行できる処理メニューを表示する.
	 * 編集, 削除
	 * @param v メニューと紐づくViewインスタンス.
	 */
	private void showEditMenu(View v){
		// Anchors a centred quick-action popup on the edit button with two items, edit and delete;
		// each item closes the popup after acting.
		final QuickAction qa = new QuickAction(v);
		qa.setLayoutStyle(QuickAction.STYLE_CENTER);
		
		// 編集
		ActionItem edit = new ActionItem();
		edit.setTitle(getString(R.string.s0401_quickaction_edit));
		edit.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_edit));
		edit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Bundle extra = new Bundle();
				// Passes the whole loaded detail as a Serializable to the text edit screen.
				extra.putSerializable("VOISNAP_DETAIL", mDetail);
				fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN016_2_TEXT_EDIT, extra);
				qa.dismiss();
			}
		});
		
		// 削除
		ActionItem delete = new ActionItem();
		delete.setTitle(getString(R.string.s0402_quickaction_delete));
		delete.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_delete));
		delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Asks for confirmation first; the positive button runs mDeleteConfirmListener,
				// which performs the delete.
				mGuiHelper.createAlertDialog("", 
						getString(R.string.s0603_confirm_delete_voisnap), 
						mDeleteConfirmListener, 
						getString(R.string.s0402_quickaction_delete)).show();
				qa.dismiss();
			}
		});
		
		qa.addActionItem(edit);
		qa.addActionItem(delete);
		qa.show();

	}
	
	/**
	 * Builds a full-screen black dialog that keeps the screen on, sizes it to the main layout
	 * width, starts playback and starts the poller.
	 */
	private void showPlaySnapDialog(){
		mPlaySnapDialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar);
		mPlaySnapDialog.setContentView(R.layout.dialog_playsnap);
		mPlaySnapDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// These views are looked up again for every dialog, because each call creates a new
		// dialog.
		mSeekbar = (SeekBar)mPlaySnapDialog.findViewById(R.id.seekBar);
		mSeekbarOverlayView = (ProgressbarOverlayView)mPlaySnapDialog.findViewById(R.id.progressbarOverlayView);
		mSeekbar.setOnSeekBarChangeListener(mSeekbarChangeListener);
		
		mImageSnap = (ImageView)mPlaySnapDialog.findViewById(R.id.imageView_snap);
		mImageSnapShutter= (ImageView)mPlaySnapDialog.findViewById(R.id.imageView_snapShutter);
		mImageContainer = mPlaySnapDialog.findViewById(R.id.imageView_container);
		// Tapping the picture closes the dialog through the shared click listener.
		mImageSnap.setOnClickListener(onClickButtonListener);
		
		// 正方形に設定する
		int width = getActivity().findViewById(R.id.mainLayout).getWidth();
		
		// The width in pixels becomes the seek bar maximum and the square side of the image
		// container.
		mMaxProgress = width;
		mSeekbar.setMax(mMaxProgress);
		mSeekbarOverlayView.setMaxProgress(mMaxProgress);
		// Marks the cut on the overlay: width 1080 and ratio 0.6 put it at 648.
		mSeekbarOverlayView.setDrawPositions((int)(mMaxProgress * mShutterRatio));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		mImageContainer.setLayoutParams(params);
		// Cleared so the poller starts moving the bar from the beginning.
		mProgress = 0;
		
        mImageSnap.setImageBitmap(mPictureBitmap);
        // The posted poller runs only after this method returns, by which time play() below has
        // already been called.
        mHandler.post(mPlaybackPoller);
        mPlaySnapDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
        	@Override
        	public void onDismiss(DialogInterface dialog) {
        		// Closing the dialog by any path stops the polling and pauses the sound.
        		mHandler.removeCallbacks(mPlaybackPoller);
        		if(mSoundPlayer != null){
        			if(mSoundPlayer.isPlaying())mSoundPlayer.pause();
        		}
        	}
        });


		// Uses the player that loadMedia prepared; the play button that leads here is shown only
		// after that load.
		mSoundPlayer.play();
		
		mPlaySnapDialog.show();
	}
	
	/**
	 * Shows the shutter image from 200 ms before the cut until 200 ms after it. With a cut at 3000
	 * ms, it is hidden at 2500, visible at 2800, and hidden again at 3200.
	 */
	private void imageShutter(int current){
		int before = mDetail.getBeforeRecordingTime();
		// Each flag lets its visibility change happen once, until onProgressChanged or the end of
		// playback sets the flags back to true.
		if(isShutterImageOn){
			if(current >= before - 200){
	    		// Shutter画像をon(visible)にする.
				isShutterImageOn = false;
	    		mImageSnapShutter.setVisibility(View.VISIBLE);
			}else{
				// Before the window, the shutter is hidden once instead of on every poll.
				if(isBeforeShutterImage){
					isBeforeShutterImage = false;
					mImageSnapShutter.setVisibility(View.GONE);
				}
			}
		}
		
		// 200ms後に画像OFF
		if(isAfterShutterImage){
			// The after check runs on every poll, so it can hide the image in the same call that
			// showed it.
			if(current >= before + 200){
	    		// Shutter画像をoff(gone)にする.
				isAfterShutterImage = false;
	    		mImageSnapShutter.setVisibility(View.GONE);
			}
		}
	}

	
    /**
     * ユーザのプロフィール画像を取得する.
     * ImageViewへ反映する.
     */
    private void getUserProfileImage(){
        // Downloads the profile picture on a worker thread. Undecodable data, or a bitmap
        // reporting width -1, falls back to default_icon.
        new Thread(new Runnable(){
            public void run(){

                try{
                    HttpConnectionEx connection = HttpDefaultConnection.createHttpConnection(HttpDefaultConnection.HttpExVersion.VER_2x);
                    // Reads the path from mUserProfile, which updateUserProfilevalue has already
                    // checked is not null.
                    byte[] b = connection.getByteRequest(mUserProfile.getPorilePicturePath(), null);

		            Bitmap bm;
                    bm = BitmapFactory.decodeByteArray(b, 0, b.length);
                    if(bm == null){
                        bm = BitmapFactory.decodeResource(getResources(),
                                R.drawable.default_icon);
                        VoisnapApplication.log(getClass().getSimpleName()
                                + " getUserProfileImage() bm=null");

                    }else if(bm.getWidth() == -1){
                        bm = BitmapFactory.decodeResource(getResources(),
                                R.drawable.default_icon);
                        VoisnapApplication.log(getClass().getSimpleName()
                                + " getUserProfileImage() width=-1");
                    };
                    // Copied into a final local so the UI Runnable can use it.
                    final Bitmap profileBitmap = bm;

                    // GUIスレッドへ画像だけ更新依頼する
                    if(getActivity() != null){
	                    getActivity().runOnUiThread(new Runnable(){
	                        public void run(){
	                            synchronized (mImageProfile) {
	                            	mImageProfile.setImageBitmap(profileBitmap);
								}
	                        }
	                    });
                    }
                }catch(IOException e){
                    // 画像を取得できなかった、DefaultIconに更新依頼
                    if(getActivity() != null){
                    // A network failure shows the default icon instead of a toast.
                    getActivity().runOnUiThread(new Runnable(){
                        public void run(){
                            synchronized (mImageProfile) {
								mImageProfile.setImageResource(R.drawable.default_icon);
							}
                        }});
                    }
                }catch(Exception e){
			    	// Any other exception only raises the read error toast and leaves the image
			    	// unchanged.
			    	mGuiHelper.raiseToast(getString(R.string.s0503_read_image_err));
                }
            };
        }).start();
    }

}
