/*
 * Shows WebAuthDialog over an activity and feeds its WebView the callback URL with an OAuth
 * verifier. It checks that sign-in succeeds with exactly one access-token request, made off the
 * main thread. TwitterManager's getAccessToken is overridden to record the thread it runs on
 * instead of contacting Twitter.
 */
package jp.co.vellato.android.extention.sns.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/** The Twitter sign-in page's dialog when the page goes on to the callback URL. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebAuthDialogTest {

	/**
	 * Searches the view tree depth-first for the first WebView, and returns null when there is
	 * none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void callbackAsksForTheAccessTokenOffTheUiThread() throws Exception {
		final List<Thread> askedOn = new CopyOnWriteArrayList<Thread>();
		Application app = RuntimeEnvironment.getApplication();
		TwitterManager twitter = new TwitterManager(app, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET") {
			// An override cannot narrow access, so this method is package-private in
			// TwitterManager and only a test in this package can override it.
			@Override
			AccessToken getAccessToken(RequestToken request, String verifier) {
				askedOn.add(Thread.currentThread());
				return new AccessToken("1-access", "secret");
			}
		};
		// setup() brings the activity to the resumed state so that the dialog can be shown.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WebAuthDialog dialog = new WebAuthDialog(activity, "https://api.twitter.com/oauth/authorize?oauth_token=request",
				"voisnap://twitter_callback", twitter);
		dialog.show();
		WebView page = webView(dialog.getWindow().getDecorView());

		// Calls the page's WebViewClient directly, as if the page had navigated to the callback
		// URL.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"voisnap://twitter_callback?oauth_token=request&oauth_verifier=1234567");
		// Waits up to 100 × 20 ms = 2 s for the dialog to close, idling the main looper so that
		// work posted back to it runs.
		for (int i = 0; i < 100 && dialog.isShowing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertTrue(dialog.isAuthSuccess());
		assertEquals(1, askedOn.size());
		// The token request must not run on the main looper's thread.
		assertNotSame(Looper.getMainLooper().getThread(), askedOn.get(0));
	}
}
