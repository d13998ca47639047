/*
 * Edit screen for a captured voice snap. It shows the photo and lets the user set a title, pick
 * one category tag or the private button, and opt into Facebook or Twitter sharing; the result
 * goes to a post service. Constructor extras decide where the data comes from: a fresh recording
 * (db_id 0), a locally stored record whose files are copied to the temp picture and voice paths,
 * or a detail reached from the text-edit screen, whose image and voice come over the network.
 * onResume loads the image and audio on background threads, and the image loader also computes the
 * recording lengths that playback uses. In the playback dialog a 10 ms handler poller drives the
 * seek bar and flashes a shutter image around the moment the photo was taken; onPause tears down
 * the poller, the dialog and the sound player.
 */
package com.minenia.voisnapcamera_android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minenia.voisnapcamera_android.R;
import com.minenia.voisnapcamera_android.VoisnapApplication;
import com.minenia.voisnapcamera_android.VoisnapMainActivity;
import com.minenia.voisnapcamera_android.exception.VoisnapAPIException;
import com.minenia.voisnapcamera_android.localstorage.VoisImageAPILocalStorage;
import com.minenia.voisnapcamera_android.model.VoiceImageDetail;
import com.minenia.voisnapcamera_android.net.VoisnapAPI;
import com.minenia.voisnapcamera_android.util.SoundPlayer;
import com.minenia.voisnapcamera_android.util.VoisnapSettingManager;
import com.minenia.voisnapcamera_android.util.postService.IPostService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.vellato.android.extension.DateTimeEx;
import jp.co.vellato.android.extension.FileEx;
import jp.co.vellato.android.extension.graphics.BitmapEx;
import jp.co.vellato.android.extension.net.HttpConnectionEx;
import jp.co.vellato.android.extension.net.HttpDefaultConnection;
import jp.co.vellato.android.extension.sns.facebook.FacebookManager;
import jp.co.vellato.android.extention.sns.twitter.TwitterManager;
import jp.co.vellato.android.uiframework.widget.ProgressbarOverlayView;
import jp.co.vellato.android.uiframework.widget.TextOnImageView;

public class Fragment007Edit extends FragmentBase {

    /**
     * Implemented by the host. This fragment calls transitNextFragment with SCREEN020_SHARE and
     * null extras when an SNS button is tapped but that service's manager reports no valid
     * session.
     */
    public interface Fragment007Callback {
        void transitNextFragment(int screenId, Bundle extras);

        void onButtonClick(String buttonName);
    }

    /**
     * Indexes 0 to 4 address mBtnTag. TAG_UTILITY has no button and means no public category is
     * chosen, so it must be checked before indexing the array.
     */
    private final static int TAG_HAPPY = 0;
    private final static int TAG_HEALING = 1;
    private final static int TAG_CUTE = 2;
    private final static int TAG_FUNNY = 3;
    private final static int TAG_SURPRISE = 4;
    private final static int TAG_UTILITY = 5;

    private LinearLayout mNavigationbar;
    /**
     * One view per tag index from TAG_HAPPY to TAG_SURPRISE; there is no slot for TAG_UTILITY.
     */
    private View[] mBtnTag = new View[5];
    private View mBtnPrivate;
    private ImageView mBtnFacebook;
    private ImageView mBtnTwitter;
    private ImageView mPictureImageView;
    private ImageView mImageBtnSound;
    private TextView mTextRecordTime;
    private EditText mEditTitle;

    /**
     * Starts at TAG_UTILITY, meaning no tag. tagSelected keeps this value and the selected state
     * of the buttons in step.
     */
    private int mSelectedTag = TAG_UTILITY;
    /**
     * Set only when a real tag is chosen. postVoiceDetail treats false as posting to the SNS-only
     * book.
     */
    private boolean isTagSelected = false;
    private TextOnImageView mBtnCancel;
    private TextOnImageView mBtnSave;

    private Fragment007Callback fragmentCallback;
    private FacebookManager mFacebookManager;
    private TwitterManager mTwitterManager;
    private VoisnapSettingManager mSettingManager;

    // ステータス
    private int mPageStatus;
    /**
     * Kept from the constructor; onResume reads the recording timestamps from it again.
     */
    private Bundle mExtras;
    /**
     * Timestamps of recording start, photo capture and recording end, read from extras only for a
     * fresh recording. Their differences are used as milliseconds: 1000, 4000 and 9000 give 3000
     * before the shutter and 8000 in total.
     */
    private long mStartTime;
    private long mTakeTime;
    private long mEndTime;

    /**
     * The snap being edited. For a fresh recording it stays null until postVoiceDetail builds it;
     * otherwise it comes from the extras or from the local store.
     */
    private VoiceImageDetail mDetail;

    // MediaPlayer
    private SoundPlayer mSoundPlayer;

    // 再生
    private Dialog mPlaySnapDialog;
    /**
     * Views of the playback dialog, rebound each time showPlaySnapDialog builds a new dialog.
     */
    private SeekBar mSeekbar;
    private ProgressbarOverlayView mSeekbarOverlayView;
    private ImageView mImageSnap;
    private ImageView mImageSnapShutter;
    private View mImageContainer;
    /**
     * Millisecond lengths filled by calculateRecordTime on the image loader thread.
     * mRecordBeforeTime is the shutter moment that imageShutter compares the playback position
     * against.
     */
    private int mRecordTotalTime;
    private int mRecordAfterTime;
    private int mRecordBeforeTime;
    /**
     * Seek bar maximum. showPlaySnapDialog sets it to the main layout's pixel width, so one step
     * equals one pixel.
     */
    private int mMaxProgress;

    /**
     * One-shot flags for imageShutter, so each show or hide of the shutter image happens once per
     * pass. The seek listener and the poller's stop branch reset them to true.
     */
    private boolean isShutterImageOn = true;
    private boolean isAfterShutterImage = true;
    private boolean isBeforeShutterImage = true;

    // 録音全体に対するシャッター位置の比率
    float mShutterRatio;

    /**
     * Local database id from extras, default 0. Both onResume and calculateRecordTime treat 0 as a
     * fresh recording.
     */
    private int mDbId;

    // 投稿サービス(未接続ならnull)
    private IPostService mService;

    /**
     * Must be set before Save is pressed. While it is null, postVoiceDetail and editVoiceDetail
     * only toast an error and close the progress dialog.
     */
    public void setPostService(IPostService service) {
        mService = service;
    }

    // 再生シークバーのリスナー
    private SeekBar.OnSeekBarChangeListener mSeekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Any change, from the user or from code, re-arms the shutter flags so imageShutter
        // re-evaluates from the new position.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            isShutterImageOn = true;
            isAfterShutterImage = true;
            isBeforeShutterImage = true;

            // A user drag maps the bar position to a playback time. With mMaxProgress 720,
            // progress 360 and a 10000 ms duration, rateDuration is 0.5 and the player seeks to
            // 5000.
            if (fromUser) {
                float rateDuration = (float) progress / mMaxProgress;
                int duration = mSoundPlayer.getDuration();
                mSoundPlayer.seekTo((int) (duration * rateDuration));

                // Clearing the high-water mark lets the poller move the bar backwards after a
                // backward seek, since the poller only ever raises progress.
                mProgress = 0;
            }
        }
    };

    /**
     * Highest bar value the poller has set; polling never lowers the bar below it.
     */
    private int mProgress;
    private Handler mHandler = new Handler();

    /**
     * Runs every 10 ms while audio plays. showPlaySnapDialog starts it; the dialog's dismiss
     * listener and onPause stop it.
     */
    private Runnable mPlaybackPoller = new Runnable() {
        @Override
        public void run() {
            // Removing any pending copy first keeps a single polling chain even if the runnable
            // was posted twice.
            mHandler.removeCallbacks(mPlaybackPoller);

            if (mSoundPlayer.isPlaying()) {
                int duration = mRecordTotalTime;
                // The bar is scaled by the recorded total, not by the player's duration. With
                // mMaxProgress 720, a total of 8000 and a position of 2000, progress is 720 * 2000
                // / 8000 = 180.
                int soundProgress = mSoundPlayer.getCurrentPosition();
                imageShutter(soundProgress);
                int progress = (mMaxProgress * soundProgress) / duration;
                VoisnapApplication.log("dura:" + duration + " sou-prog:" + soundProgress + " progre:" + progress);

                // Only forward moves are applied, so small jitter in the reported position cannot
                // pull the bar back.
                if (progress > mProgress) {
                    mSeekbar.setProgress(progress);
                    mProgress = progress;
                }

                mHandler.postDelayed(mPlaybackPoller, 10);
            } else {
                // When the player is not playing, the dialog is closed and nothing is reposted,
                // which ends polling; the flags are reset for the next playback.
                mPlaySnapDialog.dismiss();

                isShutterImageOn = true;
                isAfterShutterImage = true;
                isBeforeShutterImage = true;
            }
        }
    };

    /**
     * Reads screen_id, VOISNAP_DETAIL (a Serializable) and db_id (default 0) from extras, and
     * records this screen as current in the global field. The extras must not be null.
     */
    public Fragment007Edit(Bundle extras, Fragment007Callback callback) {
        mExtras = extras;
        VoisnapApplication.gCurrentScreen = VoisnapApplication.SCREEN007_EDIT;
        fragmentCallback = callback;
        mPageStatus = mExtras.getInt("screen_id");
        mDetail = (VoiceImageDetail) mExtras.getSerializable("VOISNAP_DETAIL");
        mDbId = mExtras.getInt("db_id", 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Going back to the slot screen is blocked only for a fresh recording; onPause and Save
        // both allow it again.
        if (mPageStatus == VoisnapApplication.SCREEN007_EDIT) {
            if (mDbId == 0) {
                VoisnapApplication.isPossibleBacking = false;
            }
        }

        // status
        long recTime = 0;
        long totalTime = 0;

        // 再生ボタンを隠す
        mImageBtnSound.setVisibility(View.GONE);

        // サウンドプレイヤーを初期化
        mSoundPlayer = SoundPlayer.getInstance();
        // A shared player is fetched on every resume because onPause destroys and drops it. The
        // play button stays hidden until loadMedia succeeds, and a player error hides it again
        // with a toast.
        mSoundPlayer.setSoundPlayerListener(new SoundPlayer.SoundPlayerListener() {

            @Override
            public void onError(int what, int extra) {
                mImageBtnSound.setVisibility(View.GONE);
                mGuiHelper.raiseToast(getString(R.string.s0504_read_media_err));
            }

            @Override
            public void onCompletion() {
            }
        });

        VoisnapApplication.log(getClass().getSimpleName() + " onResume() " + "soundPlayer create");

        // ページのタイプ別に処理
        switch (mPageStatus) {

            // 録音ページから遷移
            case VoisnapApplication.SCREEN007_EDIT:
                // Fresh recording: timings come from extras and the media from the temp files
                // already at the fixed temp paths.
                if (mDbId == 0) {
                    mStartTime = mExtras.getLong("start_time", 0);
                    mTakeTime = mExtras.getLong("taken_time", 0);
                    mEndTime = mExtras.getLong("end_time", 0);

                    // statusの分岐
                    recTime = mTakeTime - mStartTime;
                    // For example, start 1000, taken 4000 and end 9000 give recTime 3000 and
                    // totalTime 8000, so the shutter ratio computed at the end of this method is
                    // 0.375.
                    totalTime = mEndTime - mStartTime;

                    // 画像を表示
                    setTakenImage(VoisnapApplication.PICTURE_TEMP_PATH, false);

                    // 音声を準備する loadMedia(audioUrl, isInternal)
                    loadMedia(VoisnapApplication.VOICE_TEMP_PATH, true);
                } else {
                    // Stored record: the detail is reloaded from the local store by mDbId.
                    // Failures are only logged and toasted, so mDetail keeps the value from
                    // extras.
                    VoisImageAPILocalStorage localConnector = VoisImageAPILocalStorage.createImageAPILocalStorage(getActivity()
                            .getApplicationContext());
                    try {
                        mDetail = localConnector.getVoiceImageDetail(mSettingManager.getAuthInfo(), mDbId);
                    } catch (VoisnapAPIException e) {
                        VoisnapApplication.log(" VoisnapAPIException");
                        mGuiHelper.raiseToast("VoisnapAPIException");
                        e.printStackTrace();
                    } catch (IOException e) {
                        VoisnapApplication.log(" IOException");
                        mGuiHelper.raiseToast("IOException");
                        e.printStackTrace();
                    }

                    // The stored before and after lengths give the same two values as the
                    // fresh-recording branch.
                    recTime = mDetail.getBeforeRecordingTime();
                    totalTime = mDetail.getBeforeRecordingTime() + mDetail.getAfterRecordingTime();
                    mEditTitle.setText(mDetail.getTitle());

                    // タグを選択する
                    if (mDetail.isPrivate()) {
                        mBtnPrivate.setSelected(true);
                    } else {
                        setSelectedTag(mDetail.getBookId());
                    }

                    // Copies the stored image and voice to the temp paths and points mDetail at
                    // the copies, so display, playback and a later save all use them.
                    try {
                        // ファイルを一時パスにコピーする
                        FileEx.copyFile(mDetail.getImageAbsolutePath(), VoisnapApplication.PICTURE_TEMP_PATH);
                        FileEx.copyFile(mDetail.getVoiceAbsolutePath(), VoisnapApplication.VOICE_TEMP_PATH);
                        mDetail.setImagePath(VoisnapApplication.PICTURE_TEMP_PATH);
                        mDetail.setVoicePath(VoisnapApplication.VOICE_TEMP_PATH);

                        // 画像を表示 (画像のパス, Local)
                        setTakenImage(mDetail.getImageAbsolutePath(), false);

                        // 音声を準備する (音声のパス, Local)
                        loadMedia(mDetail.getVoiceAbsolutePath(), true);
                    } catch (FileNotFoundException e) {
                        mGuiHelper.raiseToast("FileNotFoundException");
                        e.printStackTrace();
                    } catch (IOException e) {
                        mGuiHelper.raiseToast("IOException");
                        e.printStackTrace();
                    }
                }
                break;
            // 編集ページから遷移
            case VoisnapApplication.SCREEN016_2_TEXT_EDIT:
                // From the text-edit screen, the detail in extras already holds the timings. The
                // image and voice are fetched from their absolute paths over the network.
                recTime = mDetail.getBeforeRecordingTime();
                totalTime = mDetail.getBeforeRecordingTime() + mDetail.getAfterRecordingTime();
                mEditTitle.setText(mDetail.getTitle());

                // 画像を表示 (画像のパス, Network)
                setTakenImage(mDetail.getImageAbsolutePath(), true);

                // 音声を準備する (サーバーのURL, Network)
                loadMedia(mDetail.getVoiceAbsolutePath(), false);
                break;
        }

        // recTimeとtotalTimeからステータス計算
        mShutterRatio = (float) recTime / totalTime;
    }

    /**
     * Stops the poller before closing the dialog, hides the keyboard for the title field, releases
     * the sound player and allows going back again; onResume recreates the player.
     */
    @Override
    public void onPause() {
        // Handlerのキャンセル
        mHandler.removeCallbacks(mPlaybackPoller);

        // IMEが起動していれば消す
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mEditTitle.getWindowToken(), 0);

        // Dialogを閉じる
        if (mPlaySnapDialog != null) {
            // Dismissing also runs the dialog's dismiss listener, which pauses a still-playing
            // player before it is stopped and destroyed below.
            mPlaySnapDialog.dismiss();
            mPlaySnapDialog = null;
        }

        // soundPlayerの開放
        if (mSoundPlayer != null) {
            mSoundPlayer.stop();
            mSoundPlayer.destroy();
            // With the field nulled, a loadMedia thread still running on a network path skips
            // setMedia.
            mSoundPlayer = null;
        }

        // スロットに戻れる状態にする
        VoisnapApplication.isPossibleBacking = true;


        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Builds the navigation bar and applies the saved tag after onViewCreated has bound the
        // views these steps use.
        super.onActivityCreated(savedInstanceState);


        // navigationbarの設定
        setNavigationbar();

        // タグの設定
        setTab();
    }

    /**
     * Makes the photo square from its shorter side and fits the record-time label inside it. It
     * needs real view sizes, so it is called on the UI thread after the bitmap is set.
     */
    private void adjustPhotoImageViewSize() {

        // サイズの調整
        int width = mPictureImageView.getWidth();
        int height = mPictureImageView.getHeight();
        // Wide view: the width shrinks to the height, and the label sits 5 dp above the bottom and
        // is 10 dp narrower than the image.
        if (width > height) {

            mPictureImageView.getLayoutParams().width = height;
            // サイズが変化するので
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTextRecordTime.getLayoutParams();
            params.bottomMargin = mGuiHelper.convertDipToPixcel(5);
            params.width = height - mGuiHelper.convertDipToPixcel(10);
        } else {
            // Tall view: the height shrinks to the width, and the label's bottom margin adds half
            // the removed height. A width of 720 and a height of 900 give a margin of 90 px plus 5
            // dp.
            mPictureImageView.getLayoutParams().height = width;

            // サイズが変化するので
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTextRecordTime.getLayoutParams();
            params.bottomMargin = ((height - width) / 2) + mGuiHelper.convertDipToPixcel(5);
            params.width = width - mGuiHelper.convertDipToPixcel(10);
        }
        mPictureImageView.requestLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment007edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Creates the settings and SNS managers, then binds views and routes every button through
        // one shared listener.
        mSettingManager = VoisnapApplication.getSettingManager();
        mFacebookManager = new FacebookManager(getActivity(), "YOUR_FACEBOOK_APP_ID");
        mTwitterManager = new TwitterManager(getActivity(), "YOUR_TWITTER_CONSUMER_KEY",
                "YOUR_TWITTER_CONSUMER_SECRET");

        mPictureImageView = (ImageView) view.findViewById(R.id.imageView_photo);
        mImageBtnSound = (ImageView) view.findViewById(R.id.imageView_sound);
        mBtnFacebook = (ImageView) view.findViewById(R.id.imageView_facebook);
        mBtnTwitter = (ImageView) view.findViewById(R.id.imageView_twitter);
        mTextRecordTime = (TextView) view.findViewById(R.id.textView_recordTime);
        mEditTitle = (EditText) view.findViewById(R.id.editText_title);


        // The navigation bar belongs to the activity's layout, not to this fragment's view.
        mNavigationbar = (LinearLayout) getActivity().findViewById(R.id.navigationBar);

        mBtnTag[TAG_HAPPY] = view.findViewById(R.id.btn_tag_happy);
        mBtnTag[TAG_HEALING] = view.findViewById(R.id.btn_tag_healing);
        mBtnTag[TAG_CUTE] = view.findViewById(R.id.btn_tag_cute);
        mBtnTag[TAG_FUNNY] = view.findViewById(R.id.btn_tag_funny);
        mBtnTag[TAG_SURPRISE] = view.findViewById(R.id.btn_tag_surprise);
        mBtnPrivate = view.findViewById(R.id.btn_private_off);

        // 各ボタンにリスナーをつける
        for (int i = 0; i < 5; i++) {
            // Five tag buttons, matching the length of mBtnTag.
            mBtnTag[i].setOnClickListener(onClickButtonListener);
        }
        mBtnPrivate.setOnClickListener(onClickButtonListener);
        mImageBtnSound.setOnClickListener(onClickButtonListener);
        mBtnFacebook.setOnClickListener(onClickButtonListener);
        mBtnTwitter.setOnClickListener(onClickButtonListener);

    }

    /**
     * Dispatches by view identity. mBtnCancel, mBtnSave and mImageSnap only match after
     * setNavigationbar and showPlaySnapDialog have created them.
     */
    private View.OnClickListener onClickButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Private clears the tag and SNS selections but leaves mSelectedTag and isTagSelected
            // unchanged; the save methods check mBtnPrivate.isSelected(), so private still wins.
            if (v == mBtnPrivate) {
                mBtnPrivate.setSelected(true);
                for (int i = 0; i < 5; i++) {
                    mBtnTag[i].setSelected(false);
                }
                mBtnFacebook.setSelected(false);
                mBtnTwitter.setSelected(false);
            } else if (v == mBtnTag[TAG_HAPPY]) {
                tagSelected(TAG_HAPPY);
            } else if (v == mBtnTag[TAG_HEALING]) {
                tagSelected(TAG_HEALING);
            } else if (v == mBtnTag[TAG_CUTE]) {
                tagSelected(TAG_CUTE);
            } else if (v == mBtnTag[TAG_FUNNY]) {
                tagSelected(TAG_FUNNY);
            } else if (v == mBtnTag[TAG_SURPRISE]) {
                tagSelected(TAG_SURPRISE);
            } else if (v == mBtnCancel) {
                // 閉じる
                getActivity().onBackPressed();
            } else if (v == mBtnSave) {
                // スロットに戻れる状態にする
                VoisnapApplication.isPossibleBacking = true;

                // From the record screen, whether fresh or locally stored, Save posts a new snap;
                // otherwise it edits the existing one.
                if (mPageStatus == VoisnapApplication.SCREEN007_EDIT) {
                    postVoiceDetail();
                } else {
                    editVoiceDetail();
                }
            } else if (v == mBtnTwitter) {
                // SNS buttons toggle. Turning one on clears private, and if that service has no
                // valid session the user is sent to the share screen instead of the button being
                // selected.
                if (mBtnTwitter.isSelected()) {
                    mBtnTwitter.setSelected(false);
                } else {
                    mBtnPrivate.setSelected(false);

                    if (mTwitterManager.isValid()) {
                        mBtnTwitter.setSelected(true);
                    } else {
                        fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN020_SHARE, null);
                    }

                }

            } else if (v == mBtnFacebook) {
                if (mBtnFacebook.isSelected()) {
                    mBtnFacebook.setSelected(false);
                } else {
                    mBtnPrivate.setSelected(false);

                    if (mFacebookManager.isValid()) {
                        mBtnFacebook.setSelected(true);
                    } else {
                        fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN020_SHARE, null);
                    }

                }

            } else if (v == mImageBtnSound) {

                // The sound button becomes visible only after loadMedia has prepared the audio.
                showPlaySnapDialog();
            } else if (v == mImageSnap) {

                // Tapping the snap image closes the dialog, and its dismiss listener stops polling
                // and pauses the audio.
                mPlaySnapDialog.dismiss();
            }
        }
    };

    /**
     * Builds the bar as cancel button, title balloon and save button, passed to setViews in that
     * order together with {1, 3, 1}.
     */
    private void setNavigationbar() {

        mNavigationbar.setBackgroundResource(R.drawable.navi_bg);

        ArrayList<View> viewList = new ArrayList<View>();

        // ラベル
        TextOnImageView titleView = new TextOnImageView(getActivity(), R.drawable.navi_baloon, 0, 0);
        titleView.setTextSize(12, Typeface.SANS_SERIF, Typeface.BOLD);
        titleView.setText(R.string.screen007);

        // 閉じるボタン
        mBtnCancel = new TextOnImageView(getActivity(), R.drawable.navi_general_normal,
                R.drawable.navi_general_pressed, 0);
        mBtnCancel.setTextSize(10, Typeface.SANS_SERIF, Typeface.BOLD);
        mBtnCancel.setText(R.string.s0701_cancel);
        mBtnCancel.setTextColorResource(R.color.voisnap_navi_btn_text);
        mBtnCancel.setOnClickListener(onClickButtonListener);

        viewList.add(mBtnCancel);
        viewList.add(titleView);

        // 保存ボタン
        mBtnSave = new TextOnImageView(getActivity(), R.drawable.navi_general_normal,
                R.drawable.navi_general_pressed, 0);
        mBtnSave.setTextSize(10, Typeface.SANS_SERIF, Typeface.BOLD);
        mBtnSave.setText(R.string.s0703_save);
        mBtnSave.setTextColorResource(R.color.voisnap_navi_btn_text);
        mBtnSave.setOnClickListener(onClickButtonListener);
        viewList.add(mBtnSave);

        setViews(mNavigationbar, viewList, new int[]{1, 3, 1}, true);

    }

    private void setTab() {

        // 編集ページから遷移した場合のみタグを選択する
        switch (mPageStatus) {
            case VoisnapApplication.SCREEN007_EDIT:

                break;

            case VoisnapApplication.SCREEN016_2_TEXT_EDIT:
                if (mDetail.isPrivate()) {
                    mBtnPrivate.setSelected(true);
                } else {

                    setSelectedTag(mDetail.getBookId());
                }
                break;
        }

    }

    /**
     * Maps a server book id to a tag index. BOOK_ONLY_SNS maps to TAG_UTILITY, which selects no
     * button; any other unmatched id changes nothing.
     */
    private void setSelectedTag(int tag) {
        // ここで引数はサーバーのbookIdからもってくる
        switch (tag) {
            case VoisnapAPI.BOOK_HAPPY:
                tagSelected(TAG_HAPPY);
                break;
            case VoisnapAPI.BOOK_HEALING:
                tagSelected(TAG_HEALING);
                break;
            case VoisnapAPI.BOOK_CUTE:
                tagSelected(TAG_CUTE);
                break;
            case VoisnapAPI.BOOK_FUNNY:
                tagSelected(TAG_FUNNY);
                break;
            case VoisnapAPI.BOOK_SURPRISE:
                tagSelected(TAG_SURPRISE);
                break;
            // 6 : private
            case VoisnapAPI.BOOK_ONLY_SNS:
                tagSelected(TAG_UTILITY);
                break;
        }

    }

    /**
     * Keeps at most one tag button selected: the previous one is cleared unless it was
     * TAG_UTILITY, which has no button.
     */
    private void tagSelected(int tag) {

        // TAG_UTILITY is only recorded; isTagSelected and the button states stay as they are.
        if (tag == TAG_UTILITY) {
            mSelectedTag = tag;
            // 何もしない
        } else {
            isTagSelected = true;
            mBtnPrivate.setSelected(false);

            if (mSelectedTag != TAG_UTILITY) {
                mBtnTag[mSelectedTag].setSelected(false);
            }
            mSelectedTag = tag;
            mBtnTag[mSelectedTag].setSelected(true);
        }
    }

    /**
     * Fills the three millisecond lengths used by playback. It is synchronized on the fragment
     * because the image loader thread calls it.
     */
    private synchronized void calculateRecordTime() {
        switch (mPageStatus) {
            // 録音ページから遷移
            case VoisnapApplication.SCREEN007_EDIT:
                // For example, start 1000, taken 4000 and end 9000 give a total of 8000, 5000
                // after and 3000 before.
                if (mDbId == 0) {
                    mRecordTotalTime = (int) (mEndTime - mStartTime);
                    mRecordAfterTime = (int) (mEndTime - mTakeTime);
                    mRecordBeforeTime = (int) (mTakeTime - mStartTime);
                } else {
                    // Stored details supply the total and after lengths; the before length is
                    // their difference and the ratio is recomputed. A total of 8000 and 5000 after
                    // give 3000 before and a ratio of 0.375.
                    mRecordTotalTime = mDetail.getTotalRecordingTime();
                    mRecordAfterTime = mDetail.getAfterRecordingTime();
                    mRecordBeforeTime = mRecordTotalTime - mRecordAfterTime;
                    mShutterRatio = (float) (mRecordTotalTime - mRecordAfterTime) / mRecordTotalTime;
                }
                break;
            // 編集ページから遷移
            case VoisnapApplication.SCREEN016_2_TEXT_EDIT:
                mRecordTotalTime = mDetail.getTotalRecordingTime();
                mRecordAfterTime = mDetail.getAfterRecordingTime();
                mRecordBeforeTime = mRecordTotalTime - mRecordAfterTime;
                mShutterRatio = (float) (mRecordTotalTime - mRecordAfterTime) / mRecordTotalTime;
                break;
        }
        VoisnapApplication.log("Total:" + mRecordTotalTime + "  after:" + mRecordAfterTime);
    }

    /**
     * Shows a progress dialog on the main activity and submits the snap to the post service with
     * the Facebook and Twitter flags. This method closes the dialog only on failure.
     */
    private void postVoiceDetail() {
        ((VoisnapMainActivity) getActivity()).mDialog = mGuiHelper.createCustomProgressDialog(null, true);
        ((VoisnapMainActivity) getActivity()).mDialog.show();

        if (mService != null) {

            // Fresh recording: builds the detail from the temp files, the trimmed title, the
            // recorded lengths, the total length as its detail text, and the capture time
            // formatted as a date string.
            if (mDetail == null) {
                mDetail = new VoiceImageDetail();
                mDetail.setImagePath(VoisnapApplication.PICTURE_TEMP_PATH);
                mDetail.setVoicePath(VoisnapApplication.VOICE_TEMP_PATH);
                mDetail.setTitle(mEditTitle.getText().toString().trim());
                mDetail.setRecordingTime(mRecordTotalTime, mRecordAfterTime);
                mDetail.setDetail(String.valueOf(mRecordTotalTime));
                mDetail.setMemoryDate(DateTimeEx.parseUnixTime(mTakeTime, "yyyy-MM-dd HH:mm:ss"));
            } else {
                // Existing detail: the title is updated and its local record is deleted before
                // posting.
                mDetail.setTitle(mEditTitle.getText().toString().trim());

                // ローカルのレコードを削除する
                deleteLocalChip(mDetail.getChipId());
            }

            // BookIdをセット
            if (!isTagSelected || mBtnPrivate.isSelected()) {
                // With no tag or with private selected, the book is BOOK_ONLY_SNS, and the snap
                // stays private unless Facebook or Twitter is chosen.
                mDetail.setBookId(VoisnapAPI.BOOK_ONLY_SNS);
                // SNS投稿がなければプライベートにする
                if (mBtnFacebook.isSelected() || mBtnTwitter.isSelected()) {
                    mDetail.setPrivate(false);
                } else {
                    mDetail.setPrivate(true);
                }
            } else {
                // A chosen tag becomes book id index plus one; for example TAG_CUTE (2) gives 3.
                mDetail.setPrivate(false);
                mDetail.setBookId(mSelectedTag + 1);
            }



            try {
                // If the remote call fails, the progress dialog is closed and an error is toasted.
                mService.postVoiceImageDetail(mDetail, mBtnFacebook.isSelected(), mBtnTwitter.isSelected());
            } catch (RemoteException e) {
                VoisnapApplication.log(e.getMessage(), e);
                mGuiHelper.raiseToast(getString(R.string.s0501_remote_err_send_detail));
                ((VoisnapMainActivity) getActivity()).mDialog.dismiss();
            }
        } else {
            VoisnapApplication.log("Failed to connect Remote Service");
            mGuiHelper.raiseToast(getString(R.string.s0501_remote_err_send_detail));
            ((VoisnapMainActivity) getActivity()).mDialog.dismiss();
        }
    }

    /**
     * Deletes the local record with this chip id. Errors are toasted and swallowed, so the caller
     * goes on to post.
     */
    private void deleteLocalChip(int id) {
        VoisImageAPILocalStorage localConnector = VoisImageAPILocalStorage.createImageAPILocalStorage(getActivity()
                .getApplicationContext());
        try {
            localConnector.deleteVoiceImageDetail(mSettingManager.getAuthInfo(), 0, id);
        } catch (VoisnapAPIException e) {

            mGuiHelper.raiseToast("VoisnapAPIException");
            e.printStackTrace();
        } catch (IOException e) {

            mGuiHelper.raiseToast("IOException");
            e.printStackTrace();
        }
    }

    /**
     * Same flow as postVoiceDetail for an existing snap, sent through the service's
     * editVoiceDetail.
     */
    private void editVoiceDetail() {
        ((VoisnapMainActivity) getActivity()).mDialog = mGuiHelper.createCustomProgressDialog(null, true);
        ((VoisnapMainActivity) getActivity()).mDialog.show();

        if (mService != null) {

            mDetail.setTitle(mEditTitle.getText().toString().trim());

            // bookIdの設定
            if (mSelectedTag == TAG_UTILITY) {
                mDetail.setPrivate(true);
            } else {
                mDetail.setPrivate(false);
                mDetail.setBookId(mSelectedTag + 1);
            }

            // bookidの調整 privateの判定を追加
            if (mBtnPrivate.isSelected()) {
                mDetail.setPrivate(true);
                mDetail.setBookId(VoisnapAPI.BOOK_ONLY_SNS);
            } else {
                mDetail.setPrivate(false);
                mDetail.setBookId(mSelectedTag + 1);
            }

            // Points the image at the temp file, which setTakenImage filled with the downloaded
            // picture for network details.
            mDetail.setImagePath(VoisnapApplication.PICTURE_TEMP_PATH);

            try {
                mService.editVoiceImageDetail(mDetail, mBtnFacebook.isSelected(), mBtnTwitter.isSelected());
            } catch (RemoteException e) {
                VoisnapApplication.log(e.getMessage(), e);
                mGuiHelper.raiseToast(getString(R.string.s0501_remote_err_send_detail));
                ((VoisnapMainActivity) getActivity()).mDialog.dismiss();
            }
        } else {
            VoisnapApplication.log("Failed to connect Remote Service");
            mGuiHelper.raiseToast(getString(R.string.s0501_remote_err_send_detail));
            ((VoisnapMainActivity) getActivity()).mDialog.dismiss();
        }

    }

    // 画像の設定
    private void setTakenImage(final String imagePath, final boolean isNetwork) {
        // Loads the bitmap off the UI thread, then computes the record lengths and posts the image
        // and play-time label back with runOnUiThread. Each post is guarded by getActivity(), so a
        // detached fragment skips the UI work.
        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {
                Bitmap bm = null;
                try {
                    if (!isNetwork) {
                        // Local file: decoded by BitmapEx with 640 and 640 as the size arguments.
                        bm = BitmapEx.loadBitmap(imagePath, 640, 640);
                    } else {
                        // Network: downloads mDetail's image path (not imagePath), writes the
                        // bytes to the temp picture path for a later save, then decodes them with
                        // dithering on.
                        HttpConnectionEx connection = HttpDefaultConnection.createHttpConnection(HttpDefaultConnection.HttpExVersion.VER_2x);
                        byte[] b = connection.getByteRequest(mDetail.getImageAbsolutePath(), null);

                        // VoisnapApplication.PICTURE_TEMP_PATHにバイナリーファイル書き出し
                        FileEx.writeByteArray(b, VoisnapApplication.PICTURE_TEMP_PATH);

                        // 画像のロード byte → Bitmap
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inDither = true;
                        bm = BitmapFactory.decodeByteArray(b, 0, b.length, opt);
                    }

                } catch (IOException e) {
                    VoisnapApplication.log(getClass().getSimpleName() + "setTakenImage() IOException");
                    e.printStackTrace();
                }

                // 録音時間は画像ロード後に計算する
                calculateRecordTime();

                // A null bitmap shows the default icon and a read-error toast. calculateRecordTime
                // has run either way, so the lengths are set before the label is drawn.
                if (bm == null) {
                    synchronized (mPictureImageView) {
                        if (getActivity() != null) {

                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mPictureImageView.setImageResource(R.drawable.default_icon);
                                }
                            });
                        }
                    }

                    mGuiHelper.raiseToast(getString(R.string.s0503_read_image_err));
                } else {
                    final Bitmap bm2 = bm;
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                synchronized (mPictureImageView) {
                                    mPictureImageView.setImageBitmap(bm2);
                                }

                                synchronized (mTextRecordTime) {
                                    // Shows the total length in whole seconds; 8000 ms gives 8.
                                    mTextRecordTime.setText(getString(R.string.s0107_play_time)
                                            + mRecordTotalTime / 1000 + getString(R.string.s0109_seconds));
                                }

                                adjustPhotoImageViewSize();
                            }
                        });
                    }
                    VoisnapApplication.log(getClass().getSimpleName()
                            + " taken picture size is x = " + bm.getWidth() + " y is "
                            + bm.getHeight());
                }
            }
        });

        th.start();
    }


    /**
     * Builds a translucent full-screen dialog that keeps the screen on, sizes the seek bar and a
     * square image area to the main layout width, marks the shutter position, and starts playback
     * and polling.
     */
    private void showPlaySnapDialog() {
        mPlaySnapDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        mPlaySnapDialog.setContentView(R.layout.dialog_playsnap);
        mPlaySnapDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mSeekbar = (SeekBar) mPlaySnapDialog.findViewById(R.id.seekBar);
        mSeekbarOverlayView = (ProgressbarOverlayView) mPlaySnapDialog.findViewById(R.id.progressbarOverlayView);
        mSeekbar.setOnSeekBarChangeListener(mSeekbarChangeListener);
        mImageSnap = (ImageView) mPlaySnapDialog.findViewById(R.id.imageView_snap);
        mImageSnapShutter = (ImageView) mPlaySnapDialog.findViewById(R.id.imageView_snapShutter);
        mImageContainer = mPlaySnapDialog.findViewById(R.id.imageView_container);
        mImageSnap.setOnClickListener(onClickButtonListener);

        // The main layout must already be laid out. Its pixel width becomes both the seek bar
        // maximum and the side of the square image area.
        int maxProgress = getActivity().findViewById(R.id.mainLayout).getWidth();
        mMaxProgress = maxProgress;

        mSeekbar.setMax(maxProgress);
        mSeekbarOverlayView.setMaxProgress(maxProgress);
        // Marks the shutter moment on the overlay; a width of 720 and a ratio of 0.375 give 270.
        mSeekbarOverlayView.setDrawPositions((int) (maxProgress * mShutterRatio));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxProgress, maxProgress);
        mImageContainer.setLayoutParams(params);

        mProgress = 0;

        // 表示中の画像をダイアログにセットする
        mImageSnap.setImageDrawable(mPictureImageView.getDrawable());

        // Queued on mHandler rather than run inline. The poller closes the dialog whenever the
        // player is not playing, so it relies on play() below having started it.
        mHandler.post(mPlaybackPoller);

        // Any dismissal, whether by tap, end of audio or onPause, stops polling and pauses a
        // player that is still playing.
        mPlaySnapDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeCallbacks(mPlaybackPoller);
                if (mSoundPlayer != null && mSoundPlayer.isPlaying()) {
                    mSoundPlayer.pause();
                }
            }
        });

        mSoundPlayer.play();
        mPlaySnapDialog.show();
    }

    /**
     * Prepares the audio on a background thread and shows the play button once the media is set.
     * Local files are set after a 500 ms sleep; network audio is either downloaded whole or
     * streamed by URI.
     */
    private void loadMedia(final String url, final boolean isInternal) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (isInternal) {
                        Thread.sleep(500);

                        mSoundPlayer.setMedia(new File(url));
                    } else {
                        String model = Build.MODEL;
                        int intVersion = Build.VERSION.SDK_INT;

                        // For model SC-02B on Froyo the whole file is downloaded to the voice temp
                        // path and played from there; other devices stream from the URL.
                        if (model.equals("SC-02B") && intVersion == Build.VERSION_CODES.FROYO) {
                            VoisnapApplication.log("ダウンロード再生(GalaxyS && android2.2)");

                            HttpConnectionEx connection = HttpDefaultConnection.createHttpConnection(HttpDefaultConnection.HttpExVersion.VER_2x);
                            byte[] b = connection.getByteRequest(url, null);

                            FileEx.writeByteArray(b, VoisnapApplication.VOICE_TEMP_PATH);

                            // onPause may have nulled the player while this thread ran, so it is
                            // checked before use.
                            if (mSoundPlayer != null) {
                                File f = new File(VoisnapApplication.VOICE_TEMP_PATH);
                                mSoundPlayer.setMedia(f);
                            }
                        } else {
                            VoisnapApplication.log("プログレッシブ再生");

                            if (mSoundPlayer != null) {
                                try {
                                    // An IllegalStateException from setMedia is logged and
                                    // ignored, so the play button still appears.
                                    mSoundPlayer.setMedia(Uri.parse(url));
                                } catch (IllegalStateException e) {
                                    VoisnapApplication.log("loadMedia() IllegalStateException を握りつぶした!");
                                }
                            }
                        }
                    }

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mImageBtnSound.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any other failure, including a failed download, is logged and toasted, and
                    // the play button stays hidden.
                    VoisnapApplication.log("Exception", e);
                    mGuiHelper.raiseToast(getString(R.string.s0504_read_media_err));
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows the shutter image from 200 ms before the shutter moment until 200 ms after: with
     * mRecordBeforeTime 3000 it appears at 2800 and hides at 3200. Before that window it is hidden
     * once.
     */
    private void imageShutter(int soundProgress) {

        if (isShutterImageOn) {
            if (soundProgress >= mRecordBeforeTime - 200) {
                isShutterImageOn = false;
                mImageSnapShutter.setVisibility(View.VISIBLE);
            } else if (isBeforeShutterImage) {
                isBeforeShutterImage = false;
                mImageSnapShutter.setVisibility(View.GONE);
            }
        }

        // The hide step runs once per pass because its flag is cleared; a seek or the end of
        // playback re-arms it.
        if (isAfterShutterImage) {
            if (soundProgress >= mRecordBeforeTime + 200) {
                isAfterShutterImage = false;
                mImageSnapShutter.setVisibility(View.GONE);
            }
        }
    }
}
