package com.minenia.voisnapcamera_android;

import static com.minenia.voisnapcamera_android.AppStartTest.nav;
import static com.minenia.voisnapcamera_android.AppStartTest.navText;
import static com.minenia.voisnapcamera_android.AppStartTest.start;
import static com.minenia.voisnapcamera_android.AppStartTest.tool;
import static com.minenia.voisnapcamera_android.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.minenia.voisnapcamera_android.fragments.Fragment017SetupMenu;
import com.minenia.voisnapcamera_android.fragments.Fragment018Timer;
import com.minenia.voisnapcamera_android.fragments.Fragment020Share;
import com.minenia.voisnapcamera_android.fragments.FragmentGridview;
import com.minenia.voisnapcamera_android.model.UserProfile;
import com.minenia.voisnapcamera_android.net.VoisnapAPIFactory;

import jp.co.vellato.android.extention.sns.twitter.TwitterManager;
import jp.co.vellato.android.extention.sns.twitter.WebAuthDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.TwitterApiStub;
import stubs.WebApiStub;

/**
 * From the start screen, each screen opens by its button; the timer and the profile save what is
 * chosen; the share setting links accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		WebApiStub.install();
		TwitterApiStub.start();
	}

	/** Clicks a view, lets the transaction run and checks the screen shown and its title. */
	private static void open(VoisnapMainActivity a, View button, Class<? extends Fragment> screen,
			int titleIndex, int title) {
		button.performClick();
		// Without draining the looper, the transaction committed by the click may not have run
		// yet, and findFragmentById would still return the previous screen.
		shadowOf(Looper.getMainLooper()).idle();
		// Compares exact classes, so a subclass of the expected fragment fails too.
		assertEquals(screen, a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass());
		// The tests pass slot 0 for the grid screens and slot 1 for the setup screens.
		assertEquals(a.getString(title), navText(a, titleIndex));
	}

	private static void back(VoisnapMainActivity a) {
		a.onBackPressed();
		// Lets the pop finish so the next open starts from the previous screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void toolbarOpensSnapsGridAndMyPage() throws Exception {
		VoisnapMainActivity a = start();
		// Both toolbar buttons land on FragmentGridview, so only the titles (screen009, then
		// screen015) tell the two grids apart; going back in between makes the second click start
		// from the start screen.
		open(a, tool(a, 1), FragmentGridview.class, 0, R.string.screen009);
		back(a);
		open(a, tool(a, 3), FragmentGridview.class, 0, R.string.screen015);
	}

	@Test
	public void timerKeepsTheChosenTimesAndShowsThemAgain() throws Exception {
		VoisnapMainActivity a = start();
		open(a, tool(a, 0), Fragment017SetupMenu.class, 1, R.string.screen017);
		open(a, a.findViewById(R.id.setting_btnTimer), Fragment018Timer.class, 1, R.string.screen018);
		// the timer keeps the chosen recording times with OK, then goes back
		a.findViewById(R.id.before_shutter_10).performClick();
		a.findViewById(R.id.after_shutter_20).performClick();
		nav(a, 2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10000, VoisnapApplication.getSettingManager().getRecordingTime());
		assertEquals(20000, VoisnapApplication.getSettingManager().getAfterTakeRecordingTime());
		// Reopening the timer from the setup menu checks that the stored times are selected again
		// when the screen is shown.
		open(a, a.findViewById(R.id.setting_btnTimer), Fragment018Timer.class, 1, R.string.screen018);
		assertTrue(a.findViewById(R.id.before_shutter_10).isSelected());
		assertTrue(a.findViewById(R.id.after_shutter_20).isSelected());
	}

	@Test
	public void profileIsSavedAtTheWebApi() throws Exception {
		VoisnapMainActivity a = start();
		open(a, tool(a, 0), Fragment017SetupMenu.class, 1, R.string.screen017);
		a.findViewById(R.id.setting_btnProfile).performClick();

		// Robolectric does not launch the profile activity itself, so the test takes the recorded
		// intent and builds the activity from it.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Voisnap019ProfileActivity.class.getName(), next.getComponent().getClassName());
		final Voisnap019ProfileActivity profile = Robolectric.buildActivity(Voisnap019ProfileActivity.class, next)
				.setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((EditText) profile.findViewById(R.id.profile_editNickname)).getText().toString()
						.equals("Sample User");
			}
		});
		// the profile saves the edited nickname and message with OK (the right button of the bar
		// that follows the contents), then closes
		((EditText) profile.findViewById(R.id.profile_editNickname)).setText("New Name");
		((EditText) profile.findViewById(R.id.profile_editMsg)).setText("hello");
		// Finds OK by position: the second child of the layout root is the bar, and its third
		// child is the button. A change in the layout's child order breaks this lookup.
		ViewGroup root = (ViewGroup) ((ViewGroup) profile.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) root.getChildAt(1)).getChildAt(2).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Saving runs asynchronously, so the test polls until the activity starts
				// finishing.
				return profile.isFinishing();
			}
		});
		// Reads the profile back from the web API with the stored auth info, so the asserts check
		// the saved data, not the form.
		UserProfile saved = VoisnapAPIFactory.createVoisImageAPI(profile)
				.getProfile(VoisnapApplication.getSettingManager().getAuthInfo(), null);
		assertEquals("New Name", saved.getNickName());
		assertEquals("hello", saved.getMessage());
	}

	/** Switches a segment to its left (on) or right (off) half. */
	private static void touch(View segment, boolean left) {
		long now = SystemClock.uptimeMillis();
		// x = -1 lies left of the segment and 10000 right of it. Only ACTION_DOWN is dispatched,
		// with no matching UP.
		segment.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left ? -1 : 10000, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int icon(VoisnapMainActivity a, int id) {
		// Compares icons by the resource id the drawable was made from, not by pixels.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Shows Twitter's sign-in page and answers it as the service does once the user agrees. */
	private static void signInTwitter(VoisnapMainActivity a, boolean correctPin) throws Exception {
		// Keeps the current latest dialog so the wait below can spot a new one by identity; the
		// second sign-in in a test would otherwise see the first attempt's dialog.
		final Dialog before = ShadowDialog.getLatestDialog();
		touch(a.findViewById(R.id.twitterSegment), true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != before;
			}
		});
		final WebAuthDialog dialog = (WebAuthDialog) ShadowDialog.getLatestDialog();
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		// The WebView is the first child of the dialog content's first child.
		WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		String page = shadowOf(web).getLastLoadedUrl();
		InputStream in = new URL(page).openStream();
		// Fetches the sign-in page the dialog loaded and takes the digits inside <code> as the
		// PIN.
		Matcher pin = Pattern.compile("<code>(\\d+)</code>").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		in.close();
		assertTrue(pin.find());
		// Adding 12, the length of "oauth_token=", keeps everything after it up to the end of the
		// URL as the token.
		String token = page.substring(page.indexOf("oauth_token=") + 12);
		// Calls the WebViewClient directly with the callback URL; when correctPin is false the
		// verifier "0" is sent in place of the PIN.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "voisnap://twitter_callback?oauth_token="
				+ token + "&oauth_verifier=" + (correctPin ? pin.group(1) : "0"));
		// the dialog asks Twitter off the UI thread and closes when it has the answer
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
	}

	@Test
	public void shareSettingLinksAndUnlinksAccounts() throws Exception {
		VoisnapMainActivity a = start();
		// the Twitter account store outlives a test (a static singleton): start unlinked
		new TwitterManager(a, "k", "s").clearAuthInfo();
		open(a, tool(a, 0), Fragment017SetupMenu.class, 1, R.string.screen017);
		open(a, a.findViewById(R.id.setting_btnSNS), Fragment020Share.class, 1, R.string.screen020);
		// The account store was just cleared, so the Facebook icon starts unselected.
		assertEquals(R.drawable.icon_facebook_unselected, icon(a, R.id.icon_facebook));

		touch(a.findViewById(R.id.facebookSegment), true);
		// The left touch links Facebook with no dialog, so isValid is already true right after it.
		assertTrue(VoisnapApplication.gFacebookManager.isValid());
		assertEquals(R.drawable.icon_facebook_selected, icon(a, R.id.icon_facebook));
		touch(a.findViewById(R.id.facebookSegment), false);
		assertFalse(VoisnapApplication.gFacebookManager.isValid());

		// The wrong PIN is tried first, while the account is still unlinked, so the error toast
		// and the unselected icon come from the failed attempt alone.
		signInTwitter(a, false);
		assertEquals(a.getString(R.string.s0520_twitter_auth_error), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.icon_twitter_unselected, icon(a, R.id.icon_twitter));
		signInTwitter(a, true);
		// A new TwitterManager reads the shared account store, so isValid reflects what the
		// sign-in saved.
		assertTrue(new TwitterManager(a, "k", "s").isValid());
		assertEquals(R.drawable.icon_twitter_selected, icon(a, R.id.icon_twitter));
		// Touching the right half unlinks the account again.
		touch(a.findViewById(R.id.twitterSegment), false);
		assertFalse(new TwitterManager(a, "k", "s").isValid());
	}
}
