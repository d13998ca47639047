/*
 * Tests how the app starts. start() waits until the first-run setup has stored an AuthInfo and
 * then launches VoisnapMainActivity, while waitFor() polls a condition and runs the main looper
 * between checks. The first test writes a snap, two marks and one comment directly through
 * VoisnapAPI, then checks the counts on the navigation bar. The second test lets a thread die from
 * an uncaught exception and expects a report dialog on the next start, whose send intent carries
 * the exception text. The other test classes reuse these helpers statically.
 */
package com.minenia.voisnapcamera_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minenia.voisnapcamera_android.model.AuthInfo;
import com.minenia.voisnapcamera_android.model.Comment;
import com.minenia.voisnapcamera_android.model.VoiceImageDetail;
import com.minenia.voisnapcamera_android.net.VoisnapAPI;
import com.minenia.voisnapcamera_android.net.VoisnapAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.WebApiStub;

/** The app starts to the start screen once its first-run setup is done. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		// before the application is created, so its first-run thread reaches the stand-in
		WebApiStub.install();
	}

	/** Waits for the first-run setup, then starts the app as the launcher does. */
	static VoisnapMainActivity start() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return VoisnapApplication.getSettingManager().getAuthInfo() != null;
			}
		});
		// setup() takes the activity through create, start and resume before returning it.
		return Robolectric.buildActivity(VoisnapMainActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds (worker threads post their results there). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Runs at most 1000 rounds of 20 ms, about 20 s. The final assert fails the test if the
		// condition is still false.
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	/** The navigation bar's view at index. */
	static View nav(VoisnapMainActivity a, int index) {
		return ((ViewGroup) a.findViewById(R.id.navigationBar)).getChildAt(index);
	}

	/** The tool bar's view at index. */
	static View tool(VoisnapMainActivity a, int index) {
		return ((ViewGroup) a.findViewById(R.id.toolBar)).getChildAt(index);
	}

	/** The text of the navigation bar's view at index. */
	static String navText(VoisnapMainActivity a, int index) {
		// Child 1 of a navigation item is taken to be its TextView; the cast fails if the item's
		// layout differs.
		return ((TextView) ((ViewGroup) nav(a, index)).getChildAt(1)).getText().toString();
	}

	@Test
	public void startScreenShowsSutekiAndCommentCounts() throws Exception {
		// The first activity only makes sure setup has finished. It is closed before any data is
		// written, and the second start() loads the new counts.
		start().finish();
		AuthInfo me = VoisnapApplication.getSettingManager().getAuthInfo();
		VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI(RuntimeEnvironment.getApplication());
		VoiceImageDetail d = new VoiceImageDetail();
		d.setImagePath(file("p.jpeg"));
		d.setVoicePath(file("v.mp4"));
		d.setTitle("snap");
		d.setBookId(VoisnapAPI.BOOK_HAPPY);
		d.setDetail("5000");
		d.setMemoryDate("2013-01-02 03:04:05");
		d.setRecordingTime(5000, 2000);
		int snap = api.createVoiceImageDetail(me, d);
		Comment c = new Comment();
		c.setChipId(snap);
		c.setComment("nice");
		// Both users mark the snap but only "a" comments, so the bar should show 2 marks and 1
		// comment.
		for (String other : new String[] { "a", "b" }) {
			AuthInfo o = new AuthInfo(other, other, new int[] { 0, 0 }, 1);
			api.createAttractive(o, VoisnapAPI.BOOK_HAPPY, snap, null);
			if (other.equals("a")) {
				api.createComment(o, VoisnapAPI.BOOK_HAPPY, snap, c);
			}
		}

		final VoisnapMainActivity a = start();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return navText(a, 0).equals("2") && navText(a, 2).equals("1");
			}
		});
		// The middle item keeps its fixed label.
		assertEquals(a.getString(R.string.screen003), navText(a, 1));
	}

	/**
	 * Writes the file name's bytes as the content and returns the path; the content is not real
	 * media.
	 */
	static String file(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(name.getBytes("UTF-8"));
		out.close();
		return f.getPath();
	}

	@Test
	public void crashReportIsOfferedOnNextStart() throws Exception {
		Thread crash = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("boom");
			}
		});
		crash.start();
		// Joining makes sure the thread has died, and its uncaught exception has been handled,
		// before the app is started.
		crash.join();

		VoisnapMainActivity a = start();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(a.getString(R.string.error_report_dialog_title), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The started activity carries the actual send intent in EXTRA_INTENT, as a chooser intent
		// does.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));
	}
}
