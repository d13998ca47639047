/*
 * Runs the share-setting screen inside the fragment activity: it fills the activity's navigation
 * bar with a back button and a title, and shows one on/off switch and one icon each for Facebook
 * and Twitter. onResume and each end of a sign-in or sign-out call updateLinkStatus, which asks
 * each manager's isValid and sets switch and icon to match, so a cancelled or failed sign-in puts
 * the switch back. Facebook uses the application-wide manager, whose sign-in result arrives
 * through the activity's onActivityResult. Twitter fetches its authorization URL on a worker
 * thread and then shows a WebAuthDialog on the UI thread.
 */
package com.minenia.voisnapcamera_android.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minenia.voisnapcamera_android.R;
import com.minenia.voisnapcamera_android.VoisnapApplication;

import java.util.ArrayList;

import jp.co.vellato.android.extension.sns.facebook.AuthCallbackListener;
import jp.co.vellato.android.extension.sns.facebook.FacebookManager;
import jp.co.vellato.android.extention.sns.twitter.TwitterManager;
import jp.co.vellato.android.extention.sns.twitter.TwitterManagerException;
import jp.co.vellato.android.extention.sns.twitter.WebAuthDialog;
import jp.co.vellato.android.uiframework.widget.SegmentationSwitch;
import jp.co.vellato.android.uiframework.widget.TextOnImageView;

/**
 * S020 : Share setting. Shows whether Facebook and Twitter are linked; switching a segment on
 * links the account (sign-in), switching it off unlinks it.
 */
public class Fragment020Share extends FragmentBase {

	/** Twitterの認証後に戻るURL(アプリに登録したコールバック) */
	private static final String TWITTER_CALLBACK_URL = "voisnap://twitter_callback";

	// レイアウト
	private LinearLayout mNavigationbar;
	/**
	 * Built anew in each setNavigationbar call, so it is only valid after onActivityCreated.
	 */
	private TextOnImageView mBtnBack;

	/** 左がON(連携中)、右がOFF */
	private SegmentationSwitch mFacebookSegment;
	private SegmentationSwitch mTwitterSegment;
	/**
	 * Each icon shows the selected or unselected picture of its service, set in updateLinkStatus.
	 */
	private ImageView mIconFacebook;
	private ImageView mIconTwitter;

	private FacebookManager mFacebookManager;
	/**
	 * A new manager is made in each onViewCreated, with the consumer key and secret passed to its
	 * constructor.
	 */
	private TwitterManager mTwitterManager;

	// コールバック変数
	private Fragment020Callback fragmentCallback;

	/**
	 * Calls the screen can make on its host; this class stores the callback but makes none of
	 * these calls itself.
	 */
	public interface Fragment020Callback {
		public void onButtonClick(String viewName);
		public void transitNextFragment(int nextScreen, Bundle args);
		public void goNextActivity(Class<? extends Activity> activityClass, Bundle args);
	}

	public Fragment020Share(Fragment020Callback callback) {
		super();
		this.fragmentCallback = callback;
		// Marks this screen as the current one as soon as the fragment object is made, before it
		// is attached or shown.
		VoisnapApplication.gCurrentScreen = VoisnapApplication.SCREEN020_SHARE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot false: the fragment manager adds the returned view to the container itself.
		return inflater.inflate(R.layout.fragment020share, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The activity's manager, so that a sign-in finished in onActivityResult reaches it.
		mFacebookManager = VoisnapApplication.gFacebookManager;
		// A new manager on each view creation; whether the account is linked is read from isValid,
		// not kept in this fragment.
		mTwitterManager = new TwitterManager(getActivity(), "YOUR_TWITTER_CONSUMER_KEY",
				"YOUR_TWITTER_CONSUMER_SECRET");

		// The navigation bar belongs to the activity's layout, not to this fragment's view, so it
		// is looked up through getActivity.
		mNavigationbar = (LinearLayout) getActivity().findViewById(R.id.navigationBar);
		mFacebookSegment = (SegmentationSwitch) view.findViewById(R.id.facebookSegment);
		mTwitterSegment = (SegmentationSwitch) view.findViewById(R.id.twitterSegment);
		mIconFacebook = (ImageView) view.findViewById(R.id.icon_facebook);
		mIconTwitter = (ImageView) view.findViewById(R.id.icon_twitter);

		mFacebookSegment.setBackgroundResourceId(R.drawable.share_segment_on, R.drawable.share_segment_off);
		mTwitterSegment.setBackgroundResourceId(R.drawable.share_segment_on, R.drawable.share_segment_off);
		// Listeners are set only after the backgrounds, so they react to taps; updateLinkStatus
		// later sets the state with setLeft.
		mFacebookSegment.setOnSegmentChangedListener(mFacebookSegmentListener);
		mTwitterSegment.setOnSegmentChangedListener(mTwitterSegmentListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated, which has already set mNavigationbar that setNavigationbar
		// fills.
		setNavigationbar();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each return to the screen, so a link changed elsewhere, or a Facebook sign-in
		// finished in onActivityResult, shows up here.
		updateLinkStatus();
	}

	private void setNavigationbar() {
		mNavigationbar.setBackgroundResource(R.drawable.navi_bg);

		ArrayList<View> viewList = new ArrayList<View>();

		TextOnImageView titleView = new TextOnImageView(getActivity(), R.drawable.navi_baloon, 0, 0);
		titleView.setTextSize(12, Typeface.SANS_SERIF, Typeface.BOLD);
		titleView.setText(R.string.screen020);

		mBtnBack = new TextOnImageView(getActivity(), R.drawable.navi_general_normal, R.drawable.navi_general_pressed, 0);
		mBtnBack.setTextSize(10, Typeface.SANS_SERIF, Typeface.BOLD);
		mBtnBack.setText(R.string.s0705_back);
		mBtnBack.setTextColorResource(R.color.voisnap_navi_btn_text);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		viewList.add(mBtnBack);
		viewList.add(titleView);
		// An empty view on the right keeps the title centred: with weights 1, 3, 1 the back
		// button, title and spacer get 1/5, 3/5 and 1/5 of the width.
		viewList.add(new View(getActivity()));

		setViews(mNavigationbar, viewList, new int[] { 1, 3, 1 }, true);
	}

	/**
	 * 連携状態を表示に反映する
	 */
	private void updateLinkStatus() {
		// Both states are read before any view changes, so switch and icon always show the same
		// state for a service.
		boolean facebook = mFacebookManager.isValid();
		boolean twitter = mTwitterManager.isValid();
		// Left means linked, as the segments are laid out.
		mFacebookSegment.setLeft(facebook);
		mTwitterSegment.setLeft(twitter);
		mIconFacebook.setImageResource(facebook ? R.drawable.icon_facebook_selected : R.drawable.icon_facebook_unselected);
		mIconTwitter.setImageResource(twitter ? R.drawable.icon_twitter_selected : R.drawable.icon_twitter_unselected);
	}

	private SegmentationSwitch.SegmentChangedListener mFacebookSegmentListener = new SegmentationSwitch.SegmentChangedListener() {
		@Override
		public void onSegmentChange(boolean isLeft) {
			if (isLeft) {
				// The switch already shows on, but the real state is set again by the listener's
				// outcome callbacks.
				mFacebookManager.showAuthrizeDialog(getActivity(), mFacebookAuthListener);
			} else {
				// Unlinking needs no network wait here, so the display is refreshed right away.
				mFacebookManager.clearSession();
				updateLinkStatus();
			}
		}
	};

	private AuthCallbackListener mFacebookAuthListener = new AuthCallbackListener() {
		@Override
		public void onPrepare() {
		}

		@Override
		public void onComplete() {
			// Each outcome ends in updateLinkStatus, so a cancel or error moves the switch back to
			// off.
			updateLinkStatus();
		}

		@Override
		public void onError(Exception e) {
			VoisnapApplication.log(getClass().getSimpleName() + " Facebook authorization failed", e);
			mGuiHelper.raiseToast(getString(R.string.s0518_facebook_error));
			updateLinkStatus();
		}

		@Override
		public void onCancel() {
			updateLinkStatus();
		}
	};

	private SegmentationSwitch.SegmentChangedListener mTwitterSegmentListener = new SegmentationSwitch.SegmentChangedListener() {
		@Override
		public void onSegmentChange(boolean isLeft) {
			if (isLeft) {
				// The segment stays on until the dialog's dismiss, or a failed URL fetch, calls
				// updateLinkStatus.
				authorizeTwitter();
			} else {
				mTwitterManager.clearAuthInfo();
				updateLinkStatus();
			}
		}
	};

	/**
	 * Gets the authorization page off the UI thread, then shows it; the result is read when the
	 * page's dialog closes.
	 */
	private void authorizeTwitter() {
		// A plain thread, not tied to the fragment's life; the result is handed to the UI thread
		// through the activity.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays null when getAuthUrlWithCallback throws, which the UI step below reports
				// as an error.
				String url = null;
				try {
					url = mTwitterManager.getAuthUrlWithCallback(TWITTER_CALLBACK_URL);
				} catch (TwitterManagerException e) {
					VoisnapApplication.log(getClass().getSimpleName() + " TwitterManagerException", e);
				}
				final String authUrl = url;
				// The fragment may have been detached while the URL was fetched; then there is no
				// activity to show anything in, and the result is dropped.
				if (getActivity() == null) {
					return;
				}
				// Dialogs, toasts and views may only be touched on the UI thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (authUrl == null) {
							mGuiHelper.raiseToast(getString(R.string.s0520_twitter_auth_error));
							updateLinkStatus();
							return;
						}
						// The dialog is given the callback URL and the manager, and isAuthSuccess
						// reports the outcome once it closes.
						final WebAuthDialog dialog = new WebAuthDialog(getActivity(), authUrl, TWITTER_CALLBACK_URL,
								mTwitterManager);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface d) {
								// Closing the dialog without finishing sign-in counts as a failure
								// and shows the same error as a failed URL fetch.
								if (!dialog.isAuthSuccess()) {
									mGuiHelper.raiseToast(getString(R.string.s0520_twitter_auth_error));
								}
								// Called on success and failure alike, so the switch always ends
								// up matching isValid.
								updateLinkStatus();
							}
						});
						dialog.show();
					}
				});
			}
		}).start();
	}
}
