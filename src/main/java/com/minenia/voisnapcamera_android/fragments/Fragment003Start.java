/*
 * Runs the start and capture screen as a three-state page machine held in mPageStatus: start,
 * recording before the shot, and recording after the shot. setNavigationbar and setToolbar rebuild
 * both bars from that state. Tapping start or the logo opens the preview and starts voice
 * recording, and mProgressbarReviser polls every 10 ms to draw progress. When the time limit
 * passes, the poller restarts the recording if no shot was taken, or hands the three timestamps to
 * the edit screen once the post-shot time is used up. The shutter callback moves the state on and
 * resets the limit, while the picture callback saves a rotated square JPEG. onResume opens the
 * camera and loads the two notice counts on background threads, and onPause closes the camera,
 * releases the recorder and stops polling.
 */
package com.minenia.voisnapcamera_android.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.minenia.voisnapcamera_android.R;
import com.minenia.voisnapcamera_android.VoisnapApplication;
import com.minenia.voisnapcamera_android.exception.VoisnapAPIException;
import com.minenia.voisnapcamera_android.net.VoisnapAPI;
import com.minenia.voisnapcamera_android.net.VoisnapAPIFactory;
import com.minenia.voisnapcamera_android.util.VoisnapSettingManager;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.vellato.android.extension.FileEx;
import jp.co.vellato.android.extension.graphics.AnimUtil;
import jp.co.vellato.android.extension.graphics.BitmapEx;
import jp.co.vellato.android.extension.media.SoundRecorder;
import jp.co.vellato.android.extension.media.SoundRecorder.RecordingState;
import jp.co.vellato.android.extension.widgetEx.SodaCameraPreview;
import jp.co.vellato.android.uiframework.widget.ProgressbarOverlayView;
import jp.co.vellato.android.uiframework.widget.TextOnImageView;

/**
 * The callback and the starting state come only from the two-argument constructor, and every move
 * to another screen goes out through fragmentCallback.transitNextFragment.
 */
public class Fragment003Start extends FragmentBase {

	// voice recorder
	private SoundRecorder mRecorder;
	/**
	 * Fetched in onActivityCreated. It supplies the pre-shot and post-shot recording times, which
	 * are in milliseconds since they are added to currentTimeMillis, and the auth info used by
	 * both count requests.
	 */
	private VoisnapSettingManager mSettingManager;
	// layout panel
	private LinearLayout mToolbar;
	// layout splash
	private View mSplash;
	// progressbar thể hiện tiến trình thanh ghi âm
	private ProgressBar mProgressRecordTime;
	// progressbar thể hiện tiến trình thanh ghi âm hiển thị lên tiếng Voice đang rec
	private ProgressbarOverlayView mProgressOverlay;
	// thông báo bắt đầu, hiển thị khi chưa thu âm
	private View mStartMessage;

	/**
	 * Top bar whose child views are thrown away and rebuilt by setNavigationbar on every state
	 * change.
	 */
	private LinearLayout mNavigationbar;

	/**
	 * Holds at most the one live SodaCameraPreview. startCamera and closeCamera empty it, and its
	 * measured size feeds adjustPadding.
	 */
	private RelativeLayout mCameraContainer;

	// view khi shoot
	private View mBtnSetting;
	/**
	 * Apart from mBtnLogo, which comes from the layout, these button fields get new view instances
	 * each time setToolbar or setNavigationbar runs. onClickButtonListener therefore compares v
	 * against the current instances, and a field for a state not yet shown stays null.
	 */
	private View mBtnView;
	/**
	 * Exists only in the post-shot toolbar, where mBlinkStopRunnable alternates its image.
	 */
	private ImageView mBtnStopRecord;
	private View mBtnStartRec;
	private View mBtnMyPage;
	private TextOnImageView mBtnAttractive;
	private View mBtnFlash;
	/**
	 * Exists only in the pre-shot toolbar. Its click listener is removed once it is pressed, so
	 * each shot triggers a single capture.
	 */
	private ImageView mBtnTakePicture;
	private View mBtnDirection;
	/**
	 * Taken from the layout in setWidget and kept for the fragment's life; it acts as a second
	 * start button alongside mBtnStartRec.
	 */
	private View mBtnLogo;
	/**
	 * Built only by the navigation bar for the two recording states, and setButtonsEnable expects
	 * it to exist.
	 */
	private TextOnImageView mBtnComment;
	private TextOnImageView mBtnCancel;

	/**
	 * One of the three constants below. The constructor picks the initial value, and the bars,
	 * onResume, the poller and the preview-ready callback all branch on it.
	 */
	private int mPageStatus = PAGE_STATUS_START_003;
	private static final int PAGE_STATUS_START_003 = 1;
	private static final int PAGE_STATUS_RECORD_006 = 2;
	private static final int PAGE_STATUS_RECORD_006_2 = 3;

	/**
	 * True until the first preview becomes ready. onActivityCreated shows the splash only while it
	 * is true, and the ready callback fades it out once.
	 */
	private boolean isFirstLaunch = true; 

	// camera
	private int mCameraDirection = Camera.CameraInfo.CAMERA_FACING_BACK;
	/**
	 * Null between closeCamera and startCamera. A new instance is created each time the camera
	 * opens or switches direction.
	 */
	private SodaCameraPreview mPreview;
	// thông tin ngươi dung
	private int mSutekiCount = 0;
	/**
	 * Written from the thread in loadCommentCount and read on the UI thread. A value of zero makes
	 * the comment button show a toast instead of opening the list.
	 */
	private int mCommentCount = 0;
	/**
	 * Set only when the preview reports ready and cleared by closeCamera. startCamera does nothing
	 * while it is true, and setToolbar uses it to decide whether the flash and direction buttons
	 * may query the camera yet.
	 */
	private boolean isCameraInit = false;

	/**
	 * These three currentTimeMillis values reach the edit screen as taken_time, start_time and
	 * end_time.
	 */
	private long mTakingPictureTime = 0;
	private long mRecordingStartTime = 0;
	private long mRecordingEndTime = 0;
	// thời điểm kết thúc thu âm
	private long mRecordingLimitTime = 0;

	/**
	 * Non-null only while the shutter button should blink. Nulling it is how blinking stops,
	 * because the runnable then returns without posting itself again.
	 */
	private Handler mBlinkShutterButtonHandler = null;
	private boolean mBlinkShutterFlag = false;
	/**
	 * Every 400 ms it swaps the shutter icon between black and red. It removes its own pending
	 * posts first, so only one copy stays queued on the current handler.
	 */
	private Runnable mBlinkShutterRunnable = new Runnable() {
		@Override
		public void run() {
			if (mBlinkShutterButtonHandler != null) {
				mBlinkShutterButtonHandler.removeCallbacks(mBlinkShutterRunnable);
				if (mBlinkShutterFlag == true) {
					mBlinkShutterFlag = false;
					mBtnTakePicture.setImageResource(R.drawable.tool_icon_camera_black);
				} else {
					mBlinkShutterFlag = true;
					mBtnTakePicture.setImageResource(R.drawable.tool_icon_camera_red);
				}
				mBlinkShutterButtonHandler.postDelayed(this, 400);
			}
		}
	};

	private Handler mBlinkStopButtonHandler = null;
	private boolean mBlinkStopFlag = false;
	/**
	 * Uses the same pattern for the stop button, alternating two recording icons every 400 ms
	 * while mBlinkStopButtonHandler is non-null.
	 */
	private Runnable mBlinkStopRunnable = new Runnable() {
		@Override
		public void run() {
			if (mBlinkStopButtonHandler != null) {
				mBlinkStopButtonHandler.removeCallbacks(mBlinkStopRunnable);
				if (mBlinkStopFlag == true) {
					mBlinkStopFlag = false;
					mBtnStopRecord.setImageResource(R.drawable.tool_icon_recording1);
				} else {
					mBlinkStopFlag = true;
					mBtnStopRecord.setImageResource(R.drawable.tool_icon_recording2);
				}
				mBlinkStopButtonHandler.postDelayed(this, 400);
			}
		}
	};

	/**
	 * Bound to the looper of the thread that constructs the fragment; the progress poller runs on
	 * it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Reposts itself every 10 ms and maps elapsed time onto mMaxProgress over the whole pre-shot
	 * plus post-shot duration. Example: with width 800, 5000 ms before and 3000 ms after, 2000 ms
	 * elapsed gives 800 * 2000 / 8000 = 200.
	 */
	private Runnable mProgressbarReviser = new Runnable() {
		@Override
		public void run() {
			mHandler.removeCallbacks(mProgressbarReviser);
			long totalRecordTime = mSettingManager.getRecordingTime() + mSettingManager.getAfterTakeRecordingTime();
			long now = System.currentTimeMillis();
			long progressTime = now - mRecordingStartTime;
			int progress = (int) (mMaxProgress * progressTime / (totalRecordTime));
			mProgressRecordTime.setProgress(progress);

			// Once the limit has passed, the pre-shot state had no photo in time, so the recorder
			// is rebuilt and restarted, which also resets the start time and limit. The post-shot
			// state ends the recording and opens the edit screen, and the start state simply stops
			// polling.
			if (now > mRecordingLimitTime) {
				mRecordingEndTime = now;
				mHandler.removeCallbacks(mProgressbarReviser);
				switch (mPageStatus) {
				// hết thời gian mà chưa chụp ảnh: thu âm lại từ đầu
				case PAGE_STATUS_RECORD_006:
					stopRecording();
					// Nulling the field sends prepareRecording down its branch that creates and
					// configures a new recorder.
					mRecorder.release();
					mRecorder = null;
					prepareRecording();
					startRecording();
					break;
				case PAGE_STATUS_RECORD_006_2:

					VoisnapApplication.log(" mProgressbarReviser");
					finishRecordingVoice();
					break;
				}
			} else {
				mHandler.postDelayed(mProgressbarReviser, 10);
			}
		}
	};

	// giá trị tối đa của progressbar thu âm
	private int mMaxProgress;
	/**
	 * Set when a capture starts and cleared in the picture callback; while it is true, every click
	 * on this screen is dropped.
	 */
	private boolean isTakingPicture = false;


	/**
	 * Makes the stop button call finishRecordingVoice only once per recording. onResume clears it.
	 */
	private boolean isFinishing = false;

	//sự kiện click vào các nút lựa chọn
	private View.OnClickListener onClickButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isTakingPicture == true) {
				return;
			}

			// autoFocus receives both callbacks: the shutter one switches to the post-shot state
			// and the picture one saves the image. Removing both listeners and stopping the blink
			// keeps a second tap from starting another capture.
			if (v == mBtnTakePicture || v == mPreview) {
				isTakingPicture = true;
				setButtonsEnable(false);
				mPreview.autoFocus(takenPictureListener, mShutterListener);
				mBtnTakePicture.setOnClickListener(null);
				mPreview.setOnClickListener(null);

				if (mBlinkShutterButtonHandler != null) {
					mBlinkShutterButtonHandler.removeCallbacks(mBlinkShutterRunnable);
					mBlinkShutterButtonHandler = null;
				}

			} else if (v == mBtnDirection) { 
				// đổi camera
				if (mCameraDirection == Camera.CameraInfo.CAMERA_FACING_BACK) {
					mCameraDirection = Camera.CameraInfo.CAMERA_FACING_FRONT;
				} else {
					mCameraDirection = Camera.CameraInfo.CAMERA_FACING_BACK;
				}
				// changeDirection closes and reopens the camera, so the new direction takes effect
				// only through a fresh preview, and isCameraInit stays false until it reports
				// ready.
				changeDirection();
			} else if (v == mBtnFlash) {
				// bật tắt flash
				String flashmode = getFlashMode();
				// getFlashMode folds a null mode into off, so a camera without flash support also
				// takes this branch. The icon changes only if the preview accepts the new mode.
				if (flashmode.equals("off")) {
					if (setFlashMode("on")) {
						((ImageView)v).setImageResource(R.drawable.tool_icon_flash_enabled);
					}			
				} else {
					if (setFlashMode("off")) {
						((ImageView)v).setImageResource(R.drawable.tool_icon_flash_disabled);
					}
				}
			} else if(v == mBtnStopRecord){
				// The button is disabled at once, so repeated taps reach none of the code below.
				v.setEnabled(false);
				// kết thúc thu âm
				if (isFinishing == false) {
					isFinishing = true;

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							finishRecordingVoice();

						}
					});

				}
			} else if (v == mBtnSetting){
				// xử lý cài đặt
				mPageStatus = PAGE_STATUS_START_003;
				// Leaving for another screen resets the state to start and stops the preview. The
				// camera itself is closed only in onPause.
				if( mPreview != null) {
					mPreview.stopPreview();
				}
				fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN017_SETUP_MENU, null);
			} else if (v == mBtnView) {
				// xem list nếu k tham gia state shoot
				mPageStatus = PAGE_STATUS_START_003;
				if( mPreview != null) {
					mPreview.stopPreview();
				}
				Bundle args = new Bundle();
				fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN009_SNAP_LIST, args);
			} else if (v == mBtnStartRec || v == mBtnLogo) {
				// xử lý camera
				mPageStatus = PAGE_STATUS_RECORD_006;
				// Going from start to pre-shot shows the progress views, starts the preview, makes
				// the preview tappable as a shutter and begins recording, then rebuilds both bars
				// for the new state.
				mStartMessage.setVisibility(View.INVISIBLE);
				mProgressRecordTime.setVisibility(View.VISIBLE);
				mProgressOverlay.setVisibility(View.VISIBLE);

				try {
					mPreview.startPreview();
				} catch (IOException e) {
					e.printStackTrace();
					// lỗi tạo camera 
					mGuiHelper.raiseToast(getString(R.string.s0512_camera_preview_err));
					getActivity().finish();
				}
				mPreview.setOnClickListener(onClickButtonListener);

				// This order is required: startRecording only acts on a recorder in the prepare
				// state and otherwise just logs.
				prepareRecording();
				startRecording();

				//thiết lập giao diện
				setNavigationbar();
				setToolbar();
			} else if (v == mBtnMyPage) {
				//Xử lý thông tin người dùng 
				mPageStatus = PAGE_STATUS_START_003;
				if( mPreview != null) {
					mPreview.stopPreview();
				}
				Bundle args = new Bundle();
				fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN015_MY_PAGE, args);
			} else if (v == mBtnCancel) {
				//Xử lữ hủy
				mPageStatus = PAGE_STATUS_START_003;
				// Cancel returns to the start state without leaving the screen. Polling stops, the
				// recorder is stopped but kept, the progress resets, and the counts loaded earlier
				// are written back onto the freshly built navigation buttons.
				setNavigationbar();
				setToolbar();
				mHandler.removeCallbacks(mProgressbarReviser);
				stopRecording();
				mProgressRecordTime.setProgress(0);
				mStartMessage.setVisibility(View.VISIBLE);
				mPreview.setOnClickListener(null);
				setSutekiCountOnView();
				setCommentCountOnView();
			} else if (v == mBtnAttractive) {
				// hiển thị danh sách suteki
				if (mSutekiCount == 0) {
					mGuiHelper.raiseToast(getString(R.string.s1201_003_suteki_zero));
				} else {
					Bundle args = new Bundle();				
					fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN004_SUTEKI_NOTICE, args);
				}
			} else if (v == mBtnComment) {
				// As with the suteki button, a zero count from the last load shows a toast instead
				// of opening the notice list.
				if (mCommentCount == 0) {
					mGuiHelper.raiseToast(getString(R.string.s1202_003_comment_zero));
				} else {
					Bundle args = new Bundle();	
					fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN005_COMMENT_NOTICE, args);
				}
			}
		}
	};

	/**
	 * The post-shot time runs from the moment of the shutter, so the new limit is now plus the
	 * after time. Example: start at 0, shutter at 2000 ms, after time 3000 ms, width 800 and total
	 * 8000 give a limit of 5000 and a secondary marker at 800 * 5000 / 8000 = 500.
	 */
	private Camera.ShutterCallback mShutterListener = new Camera.ShutterCallback() {

		@Override
		public void onShutter() {
			VoisnapApplication.log(getClass().getSimpleName() + " onShutter");
			mRecordingLimitTime = System.currentTimeMillis() + mSettingManager.getAfterTakeRecordingTime();

			// progress
			int totalDuration = mSettingManager.getRecordingTime() + mSettingManager.getAfterTakeRecordingTime();
			int limitPosition = (int) (mMaxProgress * (mRecordingLimitTime - mRecordingStartTime) / totalDuration);

			// set progress
			mProgressOverlay.setDrawPositions(mProgressRecordTime.getProgress());
			mProgressRecordTime.setSecondaryProgress(limitPosition);

			// In this state the poller ends the recording, rather than restarting it, when the new
			// limit passes.
			mPageStatus = PAGE_STATUS_RECORD_006_2;
			setToolbar();
			setNavigationbar();
		}

	};


	/**
	 * Builds a square bitmap from the JPEG bytes with size argument 640. It is rotated 90 degrees
	 * for the back camera or -90 for the front, then written as a quality-50 JPEG to the shared
	 * temp path.
	 */
	private Camera.PictureCallback takenPictureListener = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			mTakingPictureTime = System.currentTimeMillis();
			

			Bitmap orgImg = BitmapEx.createSquareBitmap(data, 640); 

			float deg = 90;

			if (mCameraDirection == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				deg = -90;
			}

			// The unrotated bitmap is recycled right after rotation, since only the rotated copy
			// is written.
			Bitmap rotateResult = BitmapEx.rotateBitmap(orgImg, deg);

			orgImg.recycle();

			try {
				FileEx.writeBitmapAsJpeg(rotateResult, VoisnapApplication.PICTURE_TEMP_PATH, 50);
				rotateResult.recycle();
			} catch (IOException e) {
				e.printStackTrace();
				// lỗi chụp ảnh
				mGuiHelper.raiseToast(getString(R.string.s0511_photo_shoot_err));
			} 
			// Clearing isTakingPicture lets clicks through again. The shutter and preview
			// listeners stay removed until they are set again.
			camera.stopPreview();
			isTakingPicture = false;
		}
	};


	// hiển thị nút chọn hành động
	private void setNavigationbar() {
		// Creates fresh views on every call and passes them to setViews with an int array of one
		// entry per view. In the start state the two count buttons begin empty and disabled until
		// setSutekiCountOnView and setCommentCountOnView fill them.
		mNavigationbar.setBackgroundResource(R.drawable.navi_bg);

		ArrayList<View> views = new ArrayList<View>();
		TextOnImageView screenTitle = new TextOnImageView(getActivity(), R.drawable.navi_baloon, 0, 0);
		screenTitle.setTextSize(12, Typeface.SANS_SERIF, Typeface.BOLD);

		switch (mPageStatus) {

		case PAGE_STATUS_START_003: {
			screenTitle.setText(R.string.screen003);

			//xử lý sutekoList và danh sách commnet người shoot để lộn màn hình chọn
			mBtnAttractive = new TextOnImageView(getActivity(), R.drawable.navi_sutekilist_normal,
					R.drawable.navi_sutekilist_pressed, R.drawable.navi_sutekilist_disabled);
			mBtnAttractive.setTextSize(13, Typeface.SANS_SERIF, Typeface.BOLD);
			mBtnAttractive.setText("");
			mBtnAttractive.setTextColorResource(R.color.voisnap_navi_btn_text);
			mBtnAttractive.setTextPadding(35, 8, 0, 0);
			mBtnAttractive.setOnClickListener(onClickButtonListener);
			mBtnAttractive.setEnabled(false);

			mBtnComment = new TextOnImageView(getActivity(), R.drawable.navi_commentlist_normal,
					R.drawable.navi_commentlist_pressed, R.drawable.navi_commentlist_disabled);
			mBtnComment.setTextSize(13, Typeface.SANS_SERIF, Typeface.BOLD);
			mBtnComment.setText("");
			mBtnComment.setTextPadding(35, 8, 0, 0);
			mBtnComment.setTextColorResource(R.color.voisnap_navi_btn_text);
			mBtnComment.setOnClickListener(onClickButtonListener);
			mBtnComment.setEnabled(false);

			views.add(mBtnAttractive);
			views.add(screenTitle);
			views.add(mBtnComment);

			setViews(mNavigationbar, views, new int[]{2, 5, 2}, true);
			break;
		}

		// case mPageStatus == 2 or 3
		case PAGE_STATUS_RECORD_006: 
		case PAGE_STATUS_RECORD_006_2: 
			screenTitle.setText(R.string.screen006);
			mBtnCancel = new TextOnImageView(getActivity(), R.drawable.navi_general_normal,
					R.drawable.navi_general_pressed, R.drawable.navi_general_normal);
			mBtnCancel.setTextSize(10, Typeface.SANS_SERIF, Typeface.BOLD);
			mBtnCancel.setTextColorResource(R.color.voisnap_navi_btn_text);
			mBtnCancel.setText(R.string.s0701_cancel);
			mBtnCancel.setOnClickListener(onClickButtonListener);

			views.add(mBtnCancel);
			views.add(screenTitle);
			// An empty View fills the third slot, so the list keeps three entries to match the
			// three-entry array.
			views.add(new View(getActivity()));

			setViews(mNavigationbar, views, new int[]{1, 3, 1}, true);
			break;
		}
	}

	// hiển thị thanh công cụ theo trạng thái màn hình
	private void setToolbar(){
		ArrayList<View> views = new ArrayList<View>();
		// The buttons of the old toolbar stop blinking; each state below starts its own blink.
		mBlinkShutterButtonHandler = null;
		mBlinkStopButtonHandler = null;

		// This logo view is the last entry in every state's toolbar list.
		View voisnap = mGuiHelper.createImageView(
				0, 
				0, 
				R.drawable.tool_bg_unselected, 
				R.drawable.tool_icon_voisnap
				);

		switch (mPageStatus) {

		//Màn hình mặc định để chuẩn bị thu âm
		case PAGE_STATUS_START_003:

			mBtnSetting = mGuiHelper.createImageView(
					R.drawable.tool_bg_pressed, 
					0, 
					R.drawable.tool_bg_unselected, 
					R.drawable.tool_icon_setting
					);
			mBtnSetting.setOnClickListener(onClickButtonListener);

			mBtnView = mGuiHelper.createImageView(
					R.drawable.tool_bg_pressed, 
					0, 
					R.drawable.tool_bg_unselected, 
					R.drawable.tool_icon_view
					);
			mBtnView.setOnClickListener(onClickButtonListener);

			mBtnStartRec = mGuiHelper.createImageView(
					R.drawable.tool_bg_center_pressed, 
					0, 
					R.drawable.tool_bg_center_normal, 
					R.drawable.tool_icon_rec
					);
			mBtnStartRec.setOnClickListener(onClickButtonListener);


			mBtnMyPage = mGuiHelper.createImageView(
					R.drawable.tool_bg_pressed, 
					0, 
					R.drawable.tool_bg_unselected, 
					R.drawable.tool_icon_mypage
					);
			mBtnMyPage.setOnClickListener(onClickButtonListener);

			views.add(mBtnSetting);
			views.add(mBtnView);
			views.add(mBtnStartRec);
			views.add(mBtnMyPage);
			views.add(voisnap);

			setViews(mToolbar, views, new int[] { 2, 2, 3, 2, 2 }, false);
			break;

		case PAGE_STATUS_RECORD_006:

			mBtnFlash = mGuiHelper.createImageView(
					R.drawable.tool_bg_pressed, 
					0, 
					R.drawable.tool_bg_unselected, 
					0
					);
			// Flash and direction status need a ready camera. If the toolbar is built before that,
			// both stay disabled and onPreviewReady sets them later.
			if (isCameraInit == true) {
				setFlashSwitchButtonStatus();
			} else {
				mBtnFlash.setEnabled(false);
			}

			mBtnTakePicture = mGuiHelper.createImageView(
					R.drawable.tool_bg_center_pressed, 
					0, 
					R.drawable.tool_bg_center_normal, 
					R.drawable.tool_icon_camera_black
					);
			mBtnTakePicture.setOnClickListener(onClickButtonListener);

			mBlinkShutterButtonHandler = new Handler();
			mBlinkShutterButtonHandler.postDelayed(mBlinkShutterRunnable, 400);

			// On API level 8 the direction slot is a plain view with no listener, mCameraDirection
			// becomes -1, and setCameraDirectionButtonStatus returns early.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
				// androidのversion
				mBtnDirection = mGuiHelper.createView(R.drawable.tool_bg_unselected);
				mCameraDirection = -1;
			} else {
				// cbtn dôi camera
				mBtnDirection = mGuiHelper.createImageView(
						R.drawable.tool_bg_pressed, 
						0, 
						R.drawable.tool_bg_unselected, 
						0
						);
				if (isCameraInit == true) {
					setCameraDirectionButtonStatus();
				} else {
					mBtnDirection.setEnabled(false);
					// Building the toolbar before the camera is ready also resets the direction to
					// the back camera.
					mCameraDirection = Camera.CameraInfo.CAMERA_FACING_BACK;
				}
			}

			views.add(mGuiHelper.createView(R.drawable.tool_bg_unselected));
			views.add(mBtnFlash);
			views.add(mBtnTakePicture);
			views.add(mBtnDirection);
			views.add(voisnap);

			setViews(mToolbar, views, new int[] { 2, 2, 3, 2, 2 }, true);
			break;

			//chuyển voice record và thu âm tiếng
		case PAGE_STATUS_RECORD_006_2:
			
			// The post-shot toolbar has four entries, with the blinking stop button second, so it
			// uses a four-value array.
			mBtnStopRecord = mGuiHelper.createImageView(
					R.drawable.tool_bg_center_pressed, 
					0, 
					R.drawable.tool_bg_center_normal, 
					R.drawable.tool_icon_recording1
					);
			mBtnStopRecord.setOnClickListener(onClickButtonListener);
			mBlinkStopButtonHandler = new Handler();
			mBlinkStopButtonHandler.postDelayed(mBlinkStopRunnable, 400);

			views.add(mGuiHelper.createView(R.drawable.tool_bg_unselected));
			views.add(mBtnStopRecord);
			views.add(mGuiHelper.createView(R.drawable.tool_bg_unselected));
			views.add(voisnap);

			setViews(mToolbar, views, new int[] { 4, 3, 2, 2 }, false);
			break;
		}
	}



	// tiến hành ghi âm khi đó record thì trả về true, k record thì là false 
	private boolean startRecording() {
		boolean result = false;
		// Only a recorder in the prepare state is started. Any other state only logs and returns
		// false.
		if (mRecorder.getState() == RecordingState.prepare) {
			try {
				mRecorder.start();

			} catch (IllegalStateException e) {
				VoisnapApplication.log(getClass().getSimpleName() + " # startRecording : IllegalStateException");
				// lỗi khi sử dụng bộ nhớ
				mGuiHelper.raiseToast(getString(R.string.s0504_read_media_err));
			} catch (IOException e) {
				VoisnapApplication.log(getClass().getSimpleName() + " # startRecording : IOException");
				mGuiHelper.raiseToast(getString(R.string.s0504_read_media_err));
			}

			result = true;

			// The progress range is the main layout's width in pixels, so one progress unit equals
			// one pixel; the overlay gets the same maximum.
			mMaxProgress = getActivity().findViewById(R.id.mainLayout).getWidth();
			mProgressRecordTime.setMax(mMaxProgress);
			mProgressOverlay.setMaxProgress(mMaxProgress);

			// Marks where the pre-shot window ends. Example: 800 px with 5000 ms before and 3000
			// ms after gives 800 * 5000 / 8000 = 500. The overlay gets -1 where the shutter
			// callback later passes the progress at the shot.
			int limitMark = mMaxProgress * mSettingManager.getRecordingTime() / 
					(mSettingManager.getRecordingTime() + mSettingManager.getAfterTakeRecordingTime());

			mProgressOverlay.setDrawPositions(-1);
			mProgressRecordTime.setSecondaryProgress(limitMark);

			// The start time and limit are set just before the first poll, so progress starts at 0
			// and each restart from the poller resets both.
			mRecordingStartTime = System.currentTimeMillis();
			mRecordingLimitTime = mRecordingStartTime + mSettingManager.getRecordingTime();

			mHandler.post(mProgressbarReviser);
		} else {
			VoisnapApplication.log(getClass().getSimpleName() + " # startRecording : IllegalStateException");
		}
		return result;
	}


	/**
	 * args must be non-null. first_time true starts in the start state; otherwise it starts
	 * directly in pre-shot recording, where startCamera makes the preview tappable and
	 * onPreviewReady starts the recording once the camera is ready.
	 */
	public Fragment003Start(Bundle args, Fragment003Callback callback) {
		fragmentCallback = callback;
		boolean firsttime = args.getBoolean("first_time");
		if (firsttime) {
			mPageStatus = PAGE_STATUS_START_003;
		} else {
			mPageStatus = PAGE_STATUS_RECORD_006;
		}
	}

	// chuẩn bị thu âm
	private void prepareRecording() {
		VoisnapApplication.log(getClass().getSimpleName() + " prepareRecording");
		// A null field creates a recorder, sets MPEG-4 output with the camcorder audio source, and
		// prepares it at VOICE_TEMP_PATH. An existing recorder is prepared again only from the
		// init state; every other state only logs and shows a toast.
		if (mRecorder == null) {
			try {
				mRecorder = SoundRecorder.getInstance();
				// định dạng đầu ra và nguồn thu âm
				mRecorder.setOutPutFormat(MediaRecorder.OutputFormat.MPEG_4);
				mRecorder.setRecordingDevice(MediaRecorder.AudioSource.CAMCORDER);
				mRecorder.prepare(VoisnapApplication.VOICE_TEMP_PATH);
				VoisnapApplication.log(getClass().getSimpleName() + " SoundRecorder created and prepared");
			} catch (IllegalStateException e) {
				VoisnapApplication.log(getClass().getSimpleName() + " Cant set to prepare  Recording becaus of illegal state", e);
				mGuiHelper.raiseToast("サウンドレコーダ準備失敗");
			}
		} else {
			if (mRecorder.getState() == RecordingState.init) {
				VoisnapApplication.log("init");
				mRecorder.prepare(VoisnapApplication.VOICE_TEMP_PATH);
			} else if (mRecorder.getState() == RecordingState.prepare) {
				VoisnapApplication.log("prepare");
				mGuiHelper.raiseToast("prepare サウンドレコーダ準備失敗");
			} else if (mRecorder.getState() == RecordingState.recording){
				VoisnapApplication.log("recording");
				mGuiHelper.raiseToast("recording サウンドレコーダ準備失敗");
			} else if (mRecorder.getState() == RecordingState.release) {
				VoisnapApplication.log("release");
				mGuiHelper.raiseToast("release サウンドレコーダ準備失敗");
			}

		}
	}

	// dừng thu âm
	private boolean stopRecording() {
		// Stops only a recorder that is recording and then returns true. Null or any other state
		// returns false, and the recorder is never released here.
		boolean result = false;
		if (mRecorder != null) {
			if (mRecorder.getState() == RecordingState.recording) {
				mRecorder.stop();
				VoisnapApplication.log(getClass().getSimpleName() + " SoundRecorder stopped");
				result = true;
			}
		}
		return result;
	}



	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	// gọi lại khi onCreate thành công
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The setting manager and widgets must be set first, because setNavigationbar and
		// setToolbar write into mNavigationbar and mToolbar.
		mSettingManager = VoisnapApplication.getSettingManager();
		setWidget();

		if (isFirstLaunch) {
			mSplash.setVisibility(View.VISIBLE);
		}

		setNavigationbar();
		setToolbar();
	}

	// trạng thái resume
	@Override
	public void onResume() {
		super.onResume();

		// Records this screen in the application-wide current-screen field.
		VoisnapApplication.gCurrentScreen = VoisnapApplication.SCREEN003_START;

		// Cleared so the stop button works again after returning from another screen.
		isFinishing = false;

		startCamera();

		mProgressRecordTime.setProgress(0);

		// In the post-shot state the progress views are left as they are.
		switch (mPageStatus) {
		case PAGE_STATUS_START_003:
			mStartMessage.setVisibility(View.VISIBLE);
			mProgressRecordTime.setVisibility(View.GONE);
			mProgressOverlay.setVisibility(View.GONE);
			break;
		case PAGE_STATUS_RECORD_006:
			mStartMessage.setVisibility(View.INVISIBLE);
			mProgressRecordTime.setVisibility(View.VISIBLE);
			mProgressOverlay.setVisibility(View.VISIBLE);
			break;
		case PAGE_STATUS_RECORD_006_2:
			break;
		}

		// Both counts are loaded again, each on its own thread, every time the screen resumes.
		loadSutekiCount();
		loadCommentCount();
	}

	// trạng thái pause
	@Override
	public void onPause() {
		// After resume the preview reopens on the back camera. A recorder that exists is stopped
		// if needed, then released and nulled, so the next recording builds a new one through
		// prepareRecording.
		closeCamera();
		mCameraDirection = Camera.CameraInfo.CAMERA_FACING_BACK;

		if (mRecorder != null) {
			if (mRecorder.getState() == RecordingState.recording) {
				stopRecording();
			}
			mRecorder.release();
			mRecorder = null;
			VoisnapApplication.log(getClass().getSimpleName() + " SoundRecorder released");
		}

		if (mHandler != null) {
			mHandler.removeCallbacks(mProgressbarReviser);
		}

		mProgressRecordTime.setProgress(0);

		super.onPause();
	}

	// xử lý thông tin ngươi shoot
	private void loadSutekiCount() {
		// Calls the API on a new thread with the latest known suteki id; on either exception the
		// count keeps its previous value. The UI update is posted only if the fragment still has
		// an activity at that point.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI(getActivity().getApplicationContext());

				try {
					int id = VoisnapApplication.gLatestSutekiId;
					VoisnapApplication.log("latest suteki id : " + id);
					mSutekiCount = api.getAttractiveCount(mSettingManager.getAuthInfo(), id);

				} catch (VoisnapAPIException e) {
					VoisnapApplication.log(getClass().getSimpleName() + " VoisnapAPIException", e);
					mGuiHelper.raiseToast(getString(R.string.s0516_get_data_error));
				} catch (IOException e) {
					VoisnapApplication.log(getClass().getSimpleName() + " IOException", e);

				}

				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setSutekiCountOnView();
						}
					});
				}
			}
		});
		t.start();
	}

	/**
	 * Works the same way as loadSutekiCount, but uses the latest comment id and fills
	 * mCommentCount and the comment button.
	 */
	private void loadCommentCount() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI(getActivity().getApplicationContext());

				try {
					int id = VoisnapApplication.gLatestCommentId;
					VoisnapApplication.log("latest comment id : " + id);
					mCommentCount = api.getCommentCount(mSettingManager.getAuthInfo(), id);

				} catch (VoisnapAPIException e) {
					VoisnapApplication.log(getClass().getSimpleName() + " VoisnapAPIException", e);
					mGuiHelper.raiseToast(getString(R.string.s0516_get_data_error));
				} catch (IOException e) {
					VoisnapApplication.log(getClass().getSimpleName() + " IOException", e);

				}

				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setCommentCountOnView();
						}
					});
				}

			}
		});
		t.start();
	}

	/**
	 * Does nothing before the button is built. Otherwise it shows the count and enables the button
	 * even for zero, where a tap shows a toast.
	 */
	private void setSutekiCountOnView() {
		if (mBtnAttractive != null) {
			mBtnAttractive.setText(String.valueOf(mSutekiCount));
			mBtnAttractive.setEnabled(true);
		}
	}

	private void setCommentCountOnView() {
		if (mBtnComment != null) {
			mBtnComment.setText(String.valueOf(mCommentCount));
			mBtnComment.setEnabled(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment003start, container, false);
	}


	// tạo camera
	public void startCamera() {
		// Skipped while a preview is already ready. Otherwise it replaces any old child with a new
		// fit-to-parent preview for mCameraDirection, with size argument 640, and waits for its
		// ready callback.
		if (isCameraInit == false) {
			mCameraContainer.removeAllViews();
			mPreview = new SodaCameraPreview(getActivity(), mCameraDirection, 
					SodaCameraPreview.LayoutMode.FitToParent, 640);
			mCameraContainer.addView(mPreview);
			mPreview.setOnPreviewReady(mPreviewReadyCallback);

			// In the pre-shot state the preview itself works as a shutter button.
			if (mPageStatus == PAGE_STATUS_RECORD_006) {
				mPreview.setOnClickListener(onClickButtonListener);
			}
		}
	}

	// set hiển thị màn hình
	private void setWidget() {
		// Views are looked up in the activity's layout, not in this fragment's returned view, so
		// they must exist by onActivityCreated.
		mToolbar = (LinearLayout) getActivity().findViewById(R.id.toolBar);
		mSplash = getActivity().findViewById(R.id.layout_splash);
		mProgressRecordTime = (ProgressBar) getActivity().findViewById(R.id.take_picture_progressBar);
		mProgressOverlay = (ProgressbarOverlayView) getActivity().findViewById(R.id.progressbarOverlayView);
		mStartMessage = getActivity().findViewById(R.id.image_startMessage);
		mNavigationbar = (LinearLayout) getActivity().findViewById(R.id.navigationBar);
		mCameraContainer = (RelativeLayout) getActivity().findViewById(R.id.cameraContainer);


		mBtnLogo = getActivity().findViewById(R.id.imageView_logo);
		mBtnLogo.setOnClickListener(onClickButtonListener);
	}

	/**
	 * Touches the cancel button and every pre-shot toolbar button, so all must already be built;
	 * it is called only from the shutter branch.
	 */
	private void setButtonsEnable(boolean isEnabled) {
		mBtnCancel.setEnabled(isEnabled);
		mBtnDirection.setEnabled(isEnabled);
		mBtnFlash.setEnabled(isEnabled);
		mBtnLogo.setEnabled(isEnabled);
		mBtnTakePicture.setEnabled(isEnabled);
	}

	//tiến hành điền thông tin vào bài postList 
	private void finishRecordingVoice() {
		// Stamps the end time, returns the state to start and stops the stop-button blink, then
		// passes the three timestamps to the edit screen. The recorder is not stopped here;
		// onPause stops and releases it.
		VoisnapApplication.log(getClass().getSimpleName() + " finishRecordingVoice()");
		mRecordingEndTime = System.currentTimeMillis();
		mPageStatus = PAGE_STATUS_START_003;		
		mBlinkStopButtonHandler = null;

		Bundle args = new Bundle();
		args.putLong("start_time", mRecordingStartTime);
		args.putLong("taken_time", mTakingPictureTime);
		args.putLong("end_time", mRecordingEndTime);
		
		fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN007_EDIT, args);
	}

	private void setCameraDirectionButtonStatus() {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
			return;
		}

		// The direction button is enabled only when the device reports more than one camera. On
		// the front camera the flash icon is cleared and its button disabled.
		if (1 < mPreview.getNumberOfCameras()) {
			mBtnDirection.setEnabled(true);
			mBtnDirection.setOnClickListener(onClickButtonListener);
			if (mCameraDirection == Camera.CameraInfo.CAMERA_FACING_BACK) {
				((ImageView)mBtnDirection).setImageResource(R.drawable.tool_icon_direction_back);
			} else {
				((ImageView)mBtnDirection).setImageResource(R.drawable.tool_icon_direction_front);
				((ImageView)mBtnFlash).setImageResource(0);
				mBtnFlash.setEnabled(false);
			}
		}else{
			mBtnDirection.setEnabled(false);
		}
	}

	// cập nhật trạng thái nút flash
	private void setFlashSwitchButtonStatus() {
		// A null mode means no flash support, so the button stays disabled. Any mode other than
		// off is forced to on, and the button is wired up only if the camera accepts that.
		String flashmode = mPreview.getFlashMode();

		if (flashmode == null) {
			mBtnFlash.setEnabled(false);
		} else if (flashmode.equals("off")) {
			((ImageView)mBtnFlash).setImageResource(R.drawable.tool_icon_flash_disabled);
			mBtnFlash.setEnabled(true);
			mBtnFlash.setOnClickListener(onClickButtonListener);
		} else { 
			if (mPreview.setFlashMode("on")) {
				((ImageView)mBtnFlash).setImageResource(R.drawable.tool_icon_flash_enabled);
				mBtnFlash.setEnabled(true);
				mBtnFlash.setOnClickListener(onClickButtonListener);
			}
		} 
	} 


	/**
	 * Reduces the camera's mode to two values for the toggle: null or off give off, and anything
	 * else gives on.
	 */
	private String getFlashMode() {
		String flashmode = mPreview.getFlashMode();
		if (flashmode == null) {
			return "off";
		} else if (flashmode.equals("off")) {
			return "off";
		} else {
			return "on";
		} 
	}

	// đóng lại camera
	private void closeCamera() {
		// Stops the preview before closing the camera, then removes it and clears isCameraInit so
		// startCamera builds a new one. A second call does nothing because mPreview is then null.
		if (mPreview != null) {
			mPreview.stopPreview();
			mPreview.closeCamera();
			mCameraContainer.removeAllViews();
			mPreview = null;
			isCameraInit = false;
		}
	}

	// bật tắt flash
	private boolean setFlashMode(String flashMode) {
		// Returns whether the preview accepted the requested mode.
		return mPreview.setFlashMode(flashMode);
	}

	// căn chỉnh padding quanh vùng preview vuông
	private void adjustPadding(int previewWidth, int previewHeight){
		// Sizes the top and bottom bands so the visible preview is square. Example: a portrait
		// container of 720x1280 with a 720x960 preview gives (1280 - 960) / 2 + (960 - 720) / 2 =
		// 160 + 120 = 280, leaving 1280 - 560 = 720 for the square.
		View paddingTop = getActivity().findViewById(R.id.paddingTop);
		View paddingBottom = getActivity().findViewById(R.id.paddingBottom);

		int containerWidth = mCameraContainer.getWidth();
		int containerHeight = mCameraContainer.getHeight();

		int paddingTopWidth;
		int paddingTopHeight;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {		
			paddingTopWidth = containerWidth;
			// Landscape uses the same sum across the width, with the bands taking the full
			// container height.
			paddingTopHeight = (containerHeight - previewHeight) / 2 + (previewHeight - previewWidth) / 2;
		} else {
			paddingTopWidth = (containerWidth - previewWidth) / 2 + (previewWidth - previewHeight) / 2;
			paddingTopHeight = containerHeight;
		}

		paddingTop.getLayoutParams().width = paddingTopWidth;
		paddingTop.getLayoutParams().height = paddingTopHeight;
		paddingBottom.getLayoutParams().width = paddingTopWidth;
		paddingBottom.getLayoutParams().height = paddingTopHeight;

		// apply relayout
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// Posted so the layout request runs on a later pass of the message queue, after
				// the new sizes are in place.
				paddingTop.requestLayout();
			}
		});
	}


	// chuyền qua lại các màng hình
	public interface Fragment003Callback {
		public void goNextActivity(Class<? extends Activity> cls, Bundle params);
		public void onButtonClick(String button);
		/**
		 * Every screen change in this class goes through transitNextFragment with a screen
		 * constant and a bundle. The other two methods are not called here.
		 */
		public void transitNextFragment(int targetFragment, Bundle params);
	}

	/**
	 * Set only in the constructor.
	 */
	private Fragment003Callback fragmentCallback;

	// đổi sang camera trước hoặc sau
	private void changeDirection() {
		closeCamera();
		startCamera();
	}

	// callback khi preview camera sẵn sàng
	SodaCameraPreview.PreviewReadyCallback mPreviewReadyCallback = new SodaCameraPreview.PreviewReadyCallback() {

		@Override
		public void onPreviewReady(int width, int height) {
			// Marks the camera ready and sizes the padding around the square. In the pre-shot
			// state it sets the flash and direction buttons and starts a recording if none exists,
			// which covers both entering straight into recording and resuming after onPause
			// released the recorder.
			isCameraInit = true;

			// The splash fades from opaque to clear over 1000 ms, on the first ready preview only.
			if (isFirstLaunch == true) {
				isFirstLaunch = false;
				mSplash.startAnimation(AnimUtil.createAlphaAnimation(1000, 1, 0));
			}

			adjustPadding(width, height);

			if (mPageStatus == PAGE_STATUS_RECORD_006) {
				setFlashSwitchButtonStatus();
				setCameraDirectionButtonStatus();
				if (mRecorder == null) {
					prepareRecording();
					startRecording();
				}
			}
		}

		@Override
		public void onError(Exception e) {
			// Any preview error shows a dialog, and dismissing it finishes the activity.
			String message = getString(R.string.s0512_camera_preview_err);
			mGuiHelper.createSimpleAlertDialogWithCallback("", message, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							getActivity().finish();
						}
					}).show();
		};
	};

	// quay lại trạng thái ban đầu của nút btn
	public boolean onBackPressed() {
		// Returns true only in the start state. From either recording state it performs the same
		// reset as the cancel button and returns false.
		boolean retValue = true;

		if (mPageStatus != PAGE_STATUS_START_003) {
			mPageStatus = PAGE_STATUS_START_003;
			setNavigationbar();
			setToolbar();
			mHandler.removeCallbacks(mProgressbarReviser);
			stopRecording();
			mProgressRecordTime.setProgress(0);
			mStartMessage.setVisibility(View.VISIBLE);
			mPreview.setOnClickListener(null);
			setSutekiCountOnView();
			setCommentCountOnView();
			retValue = false;
		}

		return retValue;
	}
}
