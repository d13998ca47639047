/*
 * Hosts every screen of the app in one fragment container and binds to a posting service for the
 * app's whole run. Each fragment gets a callback that hands a screen id back to showNextFragment,
 * which picks the fragment class for that id, swaps it in and records a back stack entry. The
 * service reports results through gPostCallbackListener. The listener is registered when the
 * connection completes and on each resume, and removed on pause and on disconnect. Each result
 * closes the progress dialog in mDialog and usually goes back, then to screen 015. Back presses go
 * either to the start fragment or through the global isPossibleBacking flag.
 */
package com.minenia.voisnapcamera_android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.minenia.voisnapcamera_android.fragments.Fragment003Start;
import com.minenia.voisnapcamera_android.fragments.Fragment007Edit;
import com.minenia.voisnapcamera_android.fragments.Fragment017SetupMenu;
import com.minenia.voisnapcamera_android.fragments.Fragment018Timer;
import com.minenia.voisnapcamera_android.fragments.Fragment020Share;
import com.minenia.voisnapcamera_android.fragments.FragmentGridview;
import com.minenia.voisnapcamera_android.fragments.FragmentListviewAttractive;
import com.minenia.voisnapcamera_android.fragments.FragmentListviewComment;
import com.minenia.voisnapcamera_android.fragments.FragmentSnap;
import com.minenia.voisnapcamera_android.util.postService.AsyncPostService;
import com.minenia.voisnapcamera_android.util.postService.IPostService;
import com.minenia.voisnapcamera_android.util.postService.IPostServiceCallBack;

import jp.co.vellato.android.extension.ErrorReporter;

/**
 * Navigation, service results and back handling all meet here, so a fragment never changes screens
 * by itself.
 */
public class VoisnapMainActivity extends VoisnapBaseActivity2 {

	/**
	 * Kept so that SCREEN003_START reuses the one start fragment added in onCreate, and so
	 * onBackPressed can ask it whether the activity may leave.
	 */
	private Fragment003Start mFragment003Start;

	@Override
	public void onDetachedFromWindow() {
		// Only an IllegalArgumentException from the superclass is caught and logged, so detaching
		// the window does not end the activity; other exception types still propagate.
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			VoisnapApplication.log("onDetachedFromWindow() IllegalArgumentExceptionを握りつぶした!");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//クラッシュレポート
		ErrorReporter.bugreport(this);

		// The superclass gets null rather than savedInstanceState, and the start fragment below is
		// always added new.
		super.onCreate(null);

		Bundle values = this.getIntent().getExtras();
		// A start from the launcher carries no extras: it opens the start screen.
		if (values == null) {
			values = new Bundle();
			// "first_time" is set only when the intent had no extras; an intent with extras passes
			// its own bundle through unchanged.
			values.putBoolean("first_time", true);
		}
		mFragment003Start = new Fragment003Start(values, fragment003Callback);	// 003がスタート画面
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Added without addToBackStack, so this fragment sits below every back stack entry that
		// showNextFragment records.
		transaction.add(R.id.fragmentContainer, mFragment003Start);
		transaction.commit();

		//Post serviceとのbind
		Intent intent = new Intent(this, AsyncPostService.class);
		// BIND_AUTO_CREATE starts the service if needed. mService stays null until
		// conn.onServiceConnected runs, so every use of it checks for null.
		bindService(intent, conn, BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// If the connection has not completed yet, this step is skipped and onServiceConnected
		// registers the listener instead.
		if (mService != null) {
			try {
				mService.setPostServiceCallBack(gPostCallbackListener);
			} catch (RemoteException e) {
				mGuiHelper.raiseToast("onResume : RemoteException");
				VoisnapApplication.log(e.getMessage(), e);
			}
		}

		// バックライトをつけっ放しにする
		mGuiHelper.setBackLightAlwaysOn(true);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mService != null) {
			try {
				// Paired with the registration in onResume, so the listener is attached only
				// between resume and pause.
				mService.removePosteServiceCallBack(gPostCallbackListener);
			} catch (RemoteException e) {
				mGuiHelper.raiseToast("onPause : RemoteException");
				e.printStackTrace();
			}
		}

		// バックライトの制御をもとに戻す
		mGuiHelper.setBackLightAlwaysOn(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// mService is null either before the connection completes or after onServiceDisconnected;
		// the binding made in onCreate is released either way.
		if (mService == null) {
			VoisnapApplication.log(" onDestroy() serviceは未接続");
		}
		// Runs whether or not the connection ever completed, which matches the single bindService
		// call in onCreate.
		unbindService(conn);
	}

	/**
	 * Maps a screen id to a fragment. Several ids share one class and are told apart by the
	 * "screen_id" key written into args. For example, SCREEN013_USERS_PAGE builds a
	 * FragmentGridview with screen_id = SCREEN013_USERS_PAGE. Those cases call putInt on args, so
	 * args must be non-null there.
	 */
	public void showNextFragment(int requestScreenId, Bundle args) {
		Fragment fragment = null;
		switch(requestScreenId) {
		case VoisnapApplication.SCREEN003_START: //Fragment003Start
			// The start fragment is not put into the transaction below; this screen is reached by
			// popping the back stack down to its first entry.
			fragment = mFragment003Start;
			break;
		case VoisnapApplication.SCREEN004_SUTEKI_NOTICE: //FragmentListviewAttractive
		case VoisnapApplication.SCREEN011_SUTEKI_VIEW:
			//値は引き継ぐ
			args.putInt("screen_id", requestScreenId);
			fragment = new FragmentListviewAttractive(args, fragmentListviewAttractiveCallback);
			break;
		case VoisnapApplication.SCREEN005_COMMENT_NOTICE: //FragmentListviewComment
		case VoisnapApplication.SCREEN012_COMMENT_VIEW:
			//値は引き継ぐ
			args.putInt("screen_id", requestScreenId);
			fragment = new FragmentListviewComment(args, fragmentListviewCommentCallback);
			break;
		case VoisnapApplication.SCREEN007_EDIT: //Fragment007Edit
		case VoisnapApplication.SCREEN016_2_TEXT_EDIT:
			//値は引き継ぐ
			args.putInt("screen_id", requestScreenId);
			Fragment007Edit f = new Fragment007Edit(args, fragment007Callback);
			// The fragment keeps whatever mService holds at this moment, which is null if the
			// service has not connected yet.
			f.setPostService(mService);
			fragment = f;
			break;
		case VoisnapApplication.SCREEN009_SNAP_LIST: //FragmentGridview
		case VoisnapApplication.SCREEN013_USERS_PAGE:
		case VoisnapApplication.SCREEN015_MY_PAGE:
			//値は引き継ぐ
			args.putInt("screen_id", requestScreenId);
			fragment = new FragmentGridview(args, fragmentGridviewCallback);
			break;
		case VoisnapApplication.SCREEN010_SNAP: //snap mode
		case VoisnapApplication.SCREEN014_USERS_SNAP:
		case VoisnapApplication.SCREEN016_MY_SNAP:
			//値は引き継ぐ
			args.putInt("screen_id", requestScreenId);
			fragment = new FragmentSnap(args, fragmentSnapCallback);
			break;
		case VoisnapApplication.SCREEN017_SETUP_MENU: //Fragment017SetupMenu
			// The setup menu, share and timer fragments take no args; for them the bundle matters
			// only to the clear_backstack check below.
			fragment = new Fragment017SetupMenu(fragment017Callback);
			break;
		case VoisnapApplication.SCREEN020_SHARE: //Fragment020Share
			fragment = new Fragment020Share(fragment020Callback);
			break;
		case VoisnapApplication.SCREEN018_TIMER: //Fragment018Timer
			fragment = new Fragment018Timer(fragment018Callback);
		}

		// 画面遷移
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if(requestScreenId != VoisnapApplication.SCREEN003_START) {	// 画面003以外のとき
			transaction.setTransitionStyle(FragmentTransaction.TRANSIT_ENTER_MASK);
			// The first pair of animations plays when this fragment enters and the old one leaves;
			// the second pair plays when this entry is popped.
			transaction.setCustomAnimations(R.anim.fragment_slide_left_enter,
					R.anim.fragment_slide_left_exit,
					R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_right_exit);
			transaction.replace(R.id.fragmentContainer, fragment);
		} else {	// 画面003の時の画面遷移
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// バックスタックに保存されている最初のエントリへ戻る
			fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), 0);
		}
		// Both branches record a back stack entry, including the 003 branch, whose transaction
		// holds only its transition setting.
		transaction.addToBackStack(null);
		transaction.commit();

		if(args != null) {
			// getBoolean returns false when the key is absent, so only an explicit true clears the
			// stack.
			boolean clearBackStack = args.getBoolean("clear_backstack");
			if(clearBackStack) {
				// スタックをクリアする
				fragmentManager.popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
	}

	/**
	 * プログレスバーを出しているダイアログ
	 */
	public Dialog mDialog;

	/**
	 *  POST完了、編集等結果通知コールバック
	 */
	public IPostServiceCallBack.Stub gPostCallbackListener = new IPostServiceCallBack.Stub() {
		@Override
		public void finishPosting(int resultCode) throws RemoteException {
			// OK and the Facebook or Twitter failures go back, then to screen 015 with TAG_POSTED.
			// FAILED only shows a toast and closes the dialog. LOCAL_OK and DB_FULL navigate with
			// TAG_LOCALSAVED after the user closes an alert. Any other code does nothing.
			switch(resultCode){
			case VoisnapApplication.POST_RESULT_OK:	// voisnap, facebook, twitterの3つの投稿に成功
				// 画面遷移
				if (mDialog.isShowing()) {
					mDialog.dismiss();

					// メイン画面に戻る
					onBackPressed();

					// アルバム最新一覧画面に遷移
					Bundle newBundle = new Bundle();
					// The screen-015 fragment receives tag_015. Results that were posted pass
					// TAG_POSTED; results saved only on the device pass TAG_LOCALSAVED.
					newBundle.putInt("tag_015", VoisnapApplication.TAG_POSTED);
					showNextFragment(VoisnapApplication.SCREEN015_MY_PAGE, newBundle);
				}
				break;
			case VoisnapApplication.POST_RESULT_FAILED:	// voisnapへの投稿失敗
				mGuiHelper.raiseToast(getString(R.string.s0612_post_failed_voisnap));
				// Dismissed without the isShowing check and with no navigation, so the user stays
				// on the current screen and can retry.
				mDialog.dismiss();
				break;
			case VoisnapApplication.POST_RESULT_FACEBOOK_FAILED:	// Facebookへの投稿失敗
				// 画面遷移
				mGuiHelper.raiseToast(getString(R.string.s0613_post_failed_facebook));
				if (mDialog.isShowing()) {
					mDialog.dismiss();
					// メイン画面に戻る
					onBackPressed();

					// アルバム最新一覧画面に遷移
					Bundle newBundle = new Bundle();
					newBundle.putInt("tag_015", VoisnapApplication.TAG_POSTED);
					showNextFragment(VoisnapApplication.SCREEN015_MY_PAGE, newBundle);
				}
				break;
			case VoisnapApplication.POST_RESULT_TWITTER_FAILED:	// Twitterへの投稿失敗
				// 画面遷移
				mGuiHelper.raiseToast(getString(R.string.s0614_post_failed_twitter));
				if (mDialog.isShowing()) {
					mDialog.dismiss();

					// メイン画面に戻る
					onBackPressed();

					// アルバム最新一覧画面に遷移
					Bundle newBundle = new Bundle();
					newBundle.putInt("tag_015", VoisnapApplication.TAG_POSTED);
					showNextFragment(VoisnapApplication.SCREEN015_MY_PAGE, newBundle);
				}
				break;
			case VoisnapApplication.POST_RESULT_LOCAL_OK:
				// 端末保存のみした旨のメッセージを表示
				if (mDialog.isShowing()) {
					mDialog.dismiss();
					// Navigation waits in the dismiss listener, so it runs only once the user
					// closes the alert.
					mGuiHelper.createSimpleAlertDialogWithCallback("", getString(R.string.s1204_saved_local), new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// メイン画面に戻る
							onBackPressed();

							// ローカルのアルバム一覧画面に遷移
							Bundle newBundle = new Bundle();
							newBundle.putInt("tag_015", VoisnapApplication.TAG_LOCALSAVED);
							showNextFragment(VoisnapApplication.SCREEN015_MY_PAGE, newBundle);
						}
					}).show();
				}
				break;
			case VoisnapApplication.POST_RESULT_DB_FULL:
				// DBがいっぱいで、端末保存のみした旨のメッセージを表示
				if (mDialog.isShowing()) {
					mDialog.dismiss();
					// Same flow as LOCAL_OK, but with the message for a full database.
					mGuiHelper.createSimpleAlertDialogWithCallback("", getString(R.string.s1205_db_full), new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// メイン画面に戻る
							onBackPressed();

							// ローカルのアルバム一覧画面に遷移
							Bundle newBundle = new Bundle();
							newBundle.putInt("tag_015", VoisnapApplication.TAG_LOCALSAVED);
							showNextFragment(VoisnapApplication.SCREEN015_MY_PAGE, newBundle);
						}
					}).show();
				}
				break;
			}
		}

		@Override
		public void finishEditing(int resultCode) throws RemoteException {
			// Mirrors finishPosting, but with its own message for a failed edit and no DB_FULL
			// case.
			switch(resultCode){
			case VoisnapApplication.POST_RESULT_OK:
				// 画面遷移
				if (mDialog.isShowing()) {
					mDialog.dismiss();

					// メイン画面に戻る
					onBackPressed();

					// アルバム最新一覧画面に遷移
					Bundle newBundle = new Bundle();
					newBundle.putInt("tag_015", VoisnapApplication.TAG_POSTED);
					showNextFragment(VoisnapApplication.SCREEN015_MY_PAGE, newBundle);
				}
				break;
			case VoisnapApplication.POST_RESULT_FAILED:
				// 編集失敗を通知
				mGuiHelper.raiseToast(getString(R.string.s0617_edit_failed_voisnap));
				// As in finishPosting, a failure closes the dialog without the isShowing check and
				// stays on the current screen.
				mDialog.dismiss();
				break;
			case VoisnapApplication.POST_RESULT_FACEBOOK_FAILED:
				mGuiHelper.raiseToast(getString(R.string.s0613_post_failed_facebook));
				if (mDialog.isShowing()) {
					mDialog.dismiss();

					// メイン画面に戻る
					onBackPressed();

					// アルバム最新一覧画面に遷移
					Bundle newBundle = new Bundle();
					newBundle.putInt("tag_015", VoisnapApplication.TAG_POSTED);
					showNextFragment(VoisnapApplication.SCREEN015_MY_PAGE, newBundle);
				}
				break;
			case VoisnapApplication.POST_RESULT_TWITTER_FAILED:
				mGuiHelper.raiseToast(getString(R.string.s0614_post_failed_twitter));
				if (mDialog.isShowing()) {
					mDialog.dismiss();

					// メイン画面に戻る
					onBackPressed();

					// アルバム最新一覧画面に遷移
					Bundle newBundle = new Bundle();
					newBundle.putInt("tag_015", VoisnapApplication.TAG_POSTED);
					showNextFragment(VoisnapApplication.SCREEN015_MY_PAGE, newBundle);
				}
				break;
			case VoisnapApplication.POST_RESULT_LOCAL_OK:
				// 端末保存のみした旨のメッセージを表示
				if (mDialog.isShowing()) {
					mDialog.dismiss();
					mGuiHelper.createSimpleAlertDialogWithCallback("", getString(R.string.s1204_saved_local), new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// メイン画面に戻る
							onBackPressed();

							// ローカルのアルバム一覧画面に遷移
							Bundle newBundle = new Bundle();
							newBundle.putInt("tag_015", VoisnapApplication.TAG_LOCALSAVED);
							showNextFragment(VoisnapApplication.SCREEN015_MY_PAGE, newBundle);
						}
					}).show();
				}
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// On the start screen the fragment handles back first; only when it returns true does the
		// activity do the default back action.
		if (VoisnapApplication.gCurrentScreen == VoisnapApplication.SCREEN003_START) {
			if(mFragment003Start.onBackPressed()) {
				super.onBackPressed();
			}
		}
		else {
			// When the flag is false, pressing back needs the user to confirm before anything is
			// popped.
			if(VoisnapApplication.isPossibleBacking) {	// 戻れる状態ならそのまま戻る
				super.onBackPressed();
			}
			else {	// それ以外は確認ダイアログを表示
				mGuiHelper.createAlertDialog("", getString(R.string.s0620_confirm_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Setting the flag before calling onBackPressed again makes that call
							// take the super branch above. Nothing in this class resets the flag
							// to false.
							VoisnapApplication.isPossibleBacking = true;
							onBackPressed();
						}
					}, getString(android.R.string.ok)
				).show();
			}
		}
	}

	/**
	 * Like every callback below, onButtonClick does nothing, and navigation requests go straight
	 * to showNextFragment or showNextActivity.
	 */
	private Fragment003Start.Fragment003Callback fragment003Callback = new Fragment003Start.Fragment003Callback(){

		@Override
		public void onButtonClick(String filename) {}

		@Override
		public void transitNextFragment(int screenId, Bundle args) {
			showNextFragment(screenId, args);
		}

		@Override
		public void goNextActivity(Class<? extends Activity> activity, Bundle args) {
			showNextActivity(activity, args);
		}
	};

	/**
	 * Null before onServiceConnected and again after onServiceDisconnected; it is read in
	 * onResume, onPause, onDestroy and when the edit fragment is built.
	 */
	public IPostService mService;

	private ServiceConnection conn = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The generated asInterface returns null for a null binder, which the check below
			// guards against.
			mService = IPostService.Stub.asInterface(service);
			if(mService != null){
				try {
					mService.setPostServiceCallBack(gPostCallbackListener);
				}
				catch (RemoteException e) {
					VoisnapApplication.log(e.getMessage(), e);
					mGuiHelper.raiseToast("onServiceConnected : RemoteException");
				}
			}
			VoisnapApplication.log("POST service is bind.");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// mService is cleared after this block whether or not removing the listener throws.
			if(mService != null){
				try {
					mService.removePosteServiceCallBack(gPostCallbackListener);
				}
				catch (RemoteException e) {
					VoisnapApplication.log(e.getMessage(), e);
					mGuiHelper.raiseToast("onServiceDisconnected : RemoteException");
				}
			}
			mService = null;
		}

	};

	/**
	 * Offers no goNextActivity, so the edit screen can only move between fragments.
	 */
	private Fragment007Edit.Fragment007Callback fragment007Callback = new Fragment007Edit.Fragment007Callback(){

		@Override
		public void onButtonClick(String filename) {}

		@Override
		public void transitNextFragment(int screenId, Bundle args) {
			showNextFragment(screenId, args);
		}
	};

	private Fragment017SetupMenu.Fragment017Callback fragment017Callback = new Fragment017SetupMenu.Fragment017Callback(){
		@Override
		public void onButtonClick(String filename) {}
		@Override
		public void transitNextFragment(int screenId, Bundle args) {
			showNextFragment(screenId, args);
		}
		@Override
		public void goNextActivity(Class<? extends Activity> activity, Bundle args) {
			showNextActivity(activity, args);
		}
	};

	private Fragment018Timer.Fragment018Callback fragment018Callback = new Fragment018Timer.Fragment018Callback(){
		@Override
		public void onButtonClick(String filename) {}
		@Override
		public void transitNextFragment(int screenId, Bundle args) {
			showNextFragment(screenId, args);
		}
		@Override
		public void goNextActivity(Class<? extends Activity> activity, Bundle args) {
			showNextActivity(activity, args);
		}
	};

	private Fragment020Share.Fragment020Callback fragment020Callback = new Fragment020Share.Fragment020Callback(){
		@Override
		public void onButtonClick(String filename) {}
		@Override
		public void transitNextFragment(int screenId, Bundle args) {
			showNextFragment(screenId, args);
		}
		@Override
		public void goNextActivity(Class<? extends Activity> activity, Bundle args) {
			showNextActivity(activity, args);
		}
	};

	private FragmentSnap.FragmentSnapCallback fragmentSnapCallback = new FragmentSnap.FragmentSnapCallback(){
		@Override
		public void onButtonClick(String filename) {}

		@Override
		public void transitNextFragment(int screenId, Bundle args) {
			showNextFragment(screenId, args);
		}

		@Override
		public void goNextActivity(Class<? extends Activity> activity, Bundle args) {
			showNextActivity(activity, args);
		}

	};

	/**
	 * Shared by both list screens, 004 and 011; the screen_id in args tells them apart.
	 */
	private FragmentListviewAttractive.FragmentListviewAttractiveCallback fragmentListviewAttractiveCallback = new FragmentListviewAttractive.FragmentListviewAttractiveCallback(){
		@Override
		public void onButtonClick(String tag) {}

		@Override
		public void transitNextFragment(int screenId, Bundle args) {
			showNextFragment(screenId, args);
		}

	};

	/**
	 * Shared by screens 005 and 012 in the same way.
	 */
	private FragmentListviewComment.FragmentListviewCommentCallback fragmentListviewCommentCallback = new FragmentListviewComment.FragmentListviewCommentCallback(){
		@Override
		public void onButtonClick(String filename) {}

		@Override
		public void transitNextFragment(int screenId, Bundle args) {
			showNextFragment(screenId, args);
		}

	};

	/**
	 * Shared by screens 009, 013 and 015. Screen 015 is also the target of every navigation that
	 * follows a posting result.
	 */
	private FragmentGridview.FragmentGridviewCallback fragmentGridviewCallback = new FragmentGridview.FragmentGridviewCallback(){
		@Override
		public void onButtonClick(String filename) {}

		@Override
		public void transitNextFragment(int screenId, Bundle args) {
			showNextFragment(screenId, args);
		}

	};

}
