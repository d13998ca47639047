package com.minenia.voisnapcamera_android.util.postService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.minenia.voisnapcamera_android.R;
import com.minenia.voisnapcamera_android.VoisnapApplication;
import com.minenia.voisnapcamera_android.model.AuthInfo;
import com.minenia.voisnapcamera_android.model.VoiceImage;
import com.minenia.voisnapcamera_android.model.VoiceImageDetail;
import com.minenia.voisnapcamera_android.net.VoisnapAPI;
import com.minenia.voisnapcamera_android.net.VoisnapAPIFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.vellato.android.extension.sns.facebook.FacebookManager;
import jp.co.vellato.android.extention.sns.twitter.TwitterManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubHttpsServer;
import stubs.TwitterApiStub;
import stubs.WebApiStub;

/** Posts through the bound AsyncPostService, with the web API and Twitter stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AsyncPostServiceTest {

	/**
	 * Filled by the callback and read by result(); a blocking queue lets result() wait with a
	 * timeout.
	 */
	private final LinkedBlockingQueue<String> mResults = new LinkedBlockingQueue<String>();
	private final IPostServiceCallBack.Stub mCallBack = new IPostServiceCallBack.Stub() {
		@Override
		public void finishPosting(int resultCode) {
			mResults.add("posting " + resultCode);
		}

		@Override
		public void finishEditing(int resultCode) {
			mResults.add("editing " + resultCode);
		}
	};

	private Application mApp;
	private IPostService mService;
	private TwitterApiStub mTwitter;
	private AuthInfo mAuth;
	private VoisnapAPI mApi;
	private byte[] mPhoto;

	@BeforeClass
	public static void startWebApi() throws Exception {
		// before the application is created, so its first-run setup signs in there
		WebApiStub.install();
	}

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		// Waits up to 200 × 50 ms = 10 s for the first-run setup, so that getAuthInfo below
		// returns the signed-in account.
		for (int i = 0; i < 200 && !VoisnapApplication.getSettingManager().isFinishInitSetting(); i++) {
			Thread.sleep(50);
		}
		mAuth = VoisnapApplication.getSettingManager().getAuthInfo();
		mApi = VoisnapAPIFactory.createVoisImageAPI(mApp);
		mTwitter = TwitterApiStub.start();

		mApp.bindService(new Intent(mApp, AsyncPostService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IPostService.Stub.asInterface(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// Runs the pending connection so that onServiceConnected sets mService before the next
		// line uses it.
		shadowOf(Looper.getMainLooper()).idle();
		mService.setPostServiceCallBack(mCallBack);

		InputStream in = mApp.getAssets().open("sample1.jpg");
		mPhoto = in.readAllBytes();
		in.close();
	}

	/** a new snap as the edit screen makes it from the temp files */
	private VoiceImageDetail snap(String title, int bookId) throws IOException {
		// Both temp files are overwritten for every snap, so each post uploads the same photo
		// bytes that the assertions compare.
		write(VoisnapApplication.PICTURE_TEMP_PATH, mPhoto);
		write(VoisnapApplication.VOICE_TEMP_PATH, "voice".getBytes("UTF-8"));
		VoiceImageDetail d = new VoiceImageDetail();
		d.setImagePath(VoisnapApplication.PICTURE_TEMP_PATH);
		d.setVoicePath(VoisnapApplication.VOICE_TEMP_PATH);
		d.setTitle(title);
		// 5000 ms in total, with 2000 ms after the shutter.
		d.setRecordingTime(5000, 2000);
		d.setDetail("5000");
		d.setMemoryDate("2013-01-02 03:04:05");
		d.setBookId(bookId);
		return d;
	}

	/** the one result of the service, waited for on the main looper */
	private String result() throws InterruptedException {
		// Runs at most 400 rounds of 50 ms, about 20 s; a missing callback yields "no result", so
		// the caller's assertEquals fails with a readable value.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String r = mResults.poll(50, TimeUnit.MILLISECONDS);
			if (r != null) {
				return r;
			}
		}
		return "no result";
	}

	private List<String> myTitlesOnWeb() throws Exception {
		List<String> titles = new ArrayList<String>();
		for (VoiceImage v : mApi.getVoiceImageList(mAuth, 0, true, mAuth.getMineniaId(), 1, 1, 50)) {
			titles.add(v.getTitle());
		}
		return titles;
	}

	/** links Twitter through TwitterManager: request token, authorize page (PIN), access token */
	private void linkTwitter() throws Exception {
		TwitterManager manager = new TwitterManager(mApp, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		// Drops any earlier link, so each call goes through the full request-token flow.
		manager.clearAuthInfo();
		InputStream in = new URL(manager.getAuthtUrl()).openStream();
		// The authorize page shows the PIN as digits inside a code element, and that number is
		// passed on to authByPicode.
		Matcher pin = Pattern.compile("<code>(\\d+)</code>").matcher(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		assertTrue(pin.find());
		assertTrue(manager.authByPicode(pin.group(1)));
	}

	@Test
	public void postWithFacebookAndTwitterReachesWebApiAndBothSns() throws Exception {
		final List<String> facebookPosts = new ArrayList<String>();
		VoisnapApplication.gFacebookManager = new FacebookManager(mApp, "YOUR_FACEBOOK_APP_ID") {
			@Override
			public boolean postPhoto(String links, byte[] img) throws IOException {
				// Facebook must receive the same photo bytes that were written to the temp file.
				assertArrayEquals(mPhoto, img);
				facebookPosts.add(links);
				return super.postPhoto(links, img);
			}
		};
		// Signs Facebook in before posting, so that the photo post carries a token.
		VoisnapApplication.gFacebookManager.showAuthrizeDialog(Robolectric.buildActivity(Activity.class).get(), null);
		linkTwitter();

		// The two flags select Facebook and Twitter, as the failure tests show: (true, false) is
		// reported as a Facebook failure and (false, true) as a Twitter one.
		mService.postVoiceImageDetail(snap("beach", VoisnapAPI.BOOK_HAPPY), true, true);

		assertEquals("posting " + VoisnapApplication.POST_RESULT_OK, result());
		assertTrue(myTitlesOnWeb().contains("beach"));
		String message = mApp.getString(R.string.s0618_sns_message_1) + "beach"
				+ mApp.getString(R.string.s0619_sns_message_2);
		// Exactly one Facebook post, whose text is the first message string, then the title, then
		// the second string.
		assertEquals("[" + message + "]", facebookPosts.toString());
		// Twitter gets the same text as a single tweet with the photo attached.
		assertEquals(1, mTwitter.tweets.size());
		assertEquals(message, mTwitter.tweets.get(0).text);
		assertArrayEquals(mPhoto, mTwitter.tweets.get(0).media);
	}

	@Test
	public void webApiDownFailsThePost() throws Exception {
		StubHttpsServer.stop();
		try {
			mService.postVoiceImageDetail(snap("lost", VoisnapAPI.BOOK_HAPPY), false, false);
			assertEquals("posting " + VoisnapApplication.POST_RESULT_FAILED, result());
		} finally {
			// Restarted in finally, so later tests still have the web API even when the assertion
			// fails.
			StubHttpsServer.start();
		}
	}

	@Test
	public void refusedTweetIsReportedAfterThePost() throws Exception {
		linkTwitter();
		// a new stand-in no longer knows the linked account's token
		mTwitter = TwitterApiStub.start();

		mService.postVoiceImageDetail(snap("refused", VoisnapAPI.BOOK_FUNNY), false, true);

		assertEquals("posting " + VoisnapApplication.POST_RESULT_TWITTER_FAILED, result());
		assertTrue(myTitlesOnWeb().contains("refused"));
		assertEquals(0, mTwitter.tweets.size());
	}

	@Test
	public void refusedFacebookPostIsReportedAfterThePost() throws Exception {
		// no token, so Facebook answers the photo post with an error object
		VoisnapApplication.gFacebookManager.clearSession();

		mService.postVoiceImageDetail(snap("unshared", VoisnapAPI.BOOK_HAPPY), true, false);

		assertEquals("posting " + VoisnapApplication.POST_RESULT_FACEBOOK_FAILED, result());
		// The snap is on the web even though the result reports the Facebook failure.
		assertTrue(myTitlesOnWeb().contains("unshared"));
	}

	/**
	 * Replaces the file's contents.
	 */
	private static void write(String path, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		out.write(data);
		out.close();
	}

}
