package com.minenia.voisnapcamera_android;

import static com.minenia.voisnapcamera_android.AppStartTest.nav;
import static com.minenia.voisnapcamera_android.AppStartTest.navText;
import static com.minenia.voisnapcamera_android.AppStartTest.start;
import static com.minenia.voisnapcamera_android.AppStartTest.tool;
import static com.minenia.voisnapcamera_android.AppStartTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.minenia.voisnapcamera_android.fragments.Fragment007Edit;
import com.minenia.voisnapcamera_android.fragments.FragmentGridview;
import com.minenia.voisnapcamera_android.fragments.FragmentSnap;
import com.minenia.voisnapcamera_android.model.AuthInfo;
import com.minenia.voisnapcamera_android.model.VoiceImage;
import com.minenia.voisnapcamera_android.model.VoiceImageDetail;
import com.minenia.voisnapcamera_android.net.VoisnapAPI;
import com.minenia.voisnapcamera_android.net.VoisnapAPIFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import jp.co.vellato.android.extension.net.HttpDefaultConnection;
import jp.co.vellato.android.extension.widgetEx.SodaCameraPreview;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import stubs.WebApiStub;

/** The main job: record a snap on the start screen, take its photo, edit it and post it; then edit or delete it from My page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SnapFlowTest.DeviceCamera.class)
public class SnapFlowTest {

	/** A camera that focuses at once and hands a real JPEG, as a device's does. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * The Camera this shadow stands behind; handed back to the app's callbacks.
		 */
		@RealObject
		private Camera camera;

		@Implementation
		protected void autoFocus(final Camera.AutoFocusCallback callback) {
			// Posted rather than called here, so the answer comes after autoFocus returns and runs
			// on the test's next idle().
			new Handler(Looper.getMainLooper()).post(() -> callback.onAutoFocus(true, camera));
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			// Shutter, then JPEG, in a device's order; the raw callback gets no call.
			shutter.onShutter();
			jpeg.onPictureTaken(sJpeg, camera);
		}
	}

	/**
	 * Static so the shadow, which Robolectric builds, can reach it; set once per class.
	 */
	private static byte[] sJpeg;
	private static WebApiStub sWebApi;

	@BeforeClass
	public static void startStandIn() throws Exception {
		sWebApi = WebApiStub.install();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 800 x 600 differs from the 640 square record() waits for, so that wait proves the photo
		// was cut, not passed through.
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", out);
		sJpeg = out.toByteArray();
	}

	@Before
	public void media() {
		// Every media source reports a length of 3000 ms and no preparation delay; set per test so
		// each starts with it.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts recording on the start screen, as the device's camera and recorder do. */
	private static VoisnapMainActivity startRecording() throws Exception {
		VoisnapMainActivity a = start();
		// the device creates the preview's surface; the preview resizes itself and hears again
		SodaCameraPreview preview = (SodaCameraPreview) ((ViewGroup) a.findViewById(R.id.cameraContainer)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// A copy, so a callback that adds or removes a callback does not break the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			// Two rounds: the second passes the size the preview took after the first.
			for (int i = 0; i < 2; i++) {
				callback.surfaceChanged(holder, PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
				idle();
			}
		}
		// The same button starts the recording here and works as the shutter once it runs.
		tool(a, 2).performClick(); // record
		idle();
		// the device's recorder writes the voice
		FileOutputStream voice = new FileOutputStream(VoisnapApplication.VOICE_TEMP_PATH);
		voice.write(new byte[] { 1, 2, 3 });
		voice.close();
		return a;
	}

	/** Records a snap from the start screen and opens it on the edit screen with a title. */
	private static VoisnapMainActivity record(String title) throws Exception {
		final VoisnapMainActivity a = startRecording();
		tool(a, 2).performClick(); // shutter
		idle();
		tool(a, 1).performClick(); // stop recording
		idle();
		// the photo, cut to its 640 square, and the voice are ready
		waitFor(() -> ((ImageView) a.findViewById(R.id.imageView_photo)).getDrawable() instanceof BitmapDrawable photo
				&& photo.getBitmap().getWidth() == 640 && a.findViewById(R.id.imageView_sound).getVisibility() == View.VISIBLE);
		assertEquals(a.getString(R.string.screen007), navText(a, 1));
		((EditText) a.findViewById(R.id.editText_title)).setText(title);
		return a;
	}

	/** Waits for the snaps grid that the app goes on to after posting; gives its first snap. */
	private static VoiceImage gridItem(final VoisnapMainActivity a) throws Exception {
		// The grid is null while the screen change is pending and its adapter empty until the list
		// loads; both keep the wait going.
		waitFor(() -> {
			PullToRefreshGridView grid = (PullToRefreshGridView) a.findViewById(R.id.viewImage_gridView);
			return grid != null && grid.getRefreshableView().getAdapter() != null
					&& grid.getRefreshableView().getAdapter().getCount() > 0;
		});
		assertEquals(FragmentGridview.class,
				a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass());
		assertEquals(a.getString(R.string.screen015), navText(a, 0));
		// the newest first (the device store is a process-wide singleton: earlier tests' snaps may follow)
		return (VoiceImage) grid(a).getAdapter().getItem(0);
	}

	private static GridView grid(VoisnapMainActivity a) {
		return ((PullToRefreshGridView) a.findViewById(R.id.viewImage_gridView)).getRefreshableView();
	}

	/** The item of the pop-up menu (QuickAction) shown last. */
	private static View quickActionItem(int index) {
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The items sit in order under R.id.tracks; callers pick them by index.
		return ((ViewGroup) menu.getContentView().findViewById(R.id.tracks)).getChildAt(index);
	}

	/** Records a snap tagged cute and posts it; the app goes on to My page, which shows it first. */
	private static VoisnapMainActivity post(String title) throws Exception {
		VoisnapMainActivity a = record(title);
		a.findViewById(R.id.btn_tag_cute).performClick();
		nav(a, 2).performClick(); // post
		idle();
		assertEquals(title, gridItem(a).getTitle());
		return a;
	}

	private static VoiceImageDetail onWebApi(int chipId) throws Exception {
		return VoisnapAPIFactory.createVoisImageAPI(RuntimeEnvironment.getApplication())
				.getVoiceImageDetail(VoisnapApplication.getSettingManager().getAuthInfo(), chipId);
	}

	@Test
	public void snapIsPostedToTheWebApi() throws Exception {
		VoisnapMainActivity a = post("beach");
		VoiceImageDetail posted = onWebApi(gridItem(a).getLinkChipId());
		assertEquals("beach", posted.getTitle());
		assertEquals(VoisnapAPI.BOOK_CUTE, posted.getBookId());
		// The bytes served for the posted image must equal the photo file the app wrote.
		assertArrayEquals(Files.readAllBytes(Paths.get(VoisnapApplication.PICTURE_TEMP_PATH)),
				HttpDefaultConnection.createHttpConnection(HttpDefaultConnection.HttpExVersion.VER_2x)
						.getByteRequest(posted.getImageAbsolutePath(), null));
	}

	@Test
	public void postedSnapIsEditedFromMyPage() throws Exception {
		final VoisnapMainActivity a = post("draft");
		final int chipId = gridItem(a).getLinkChipId();
		// Position 0 is the newest snap, the one just posted.
		grid(a).performItemClick(grid(a).getChildAt(0), 0, 0);
		idle();
		// the snap screen's Edit menu, once the snap is loaded, opens the edit screen with it
		waitFor(() -> ((TextView) a.findViewById(R.id.detail_textTitle)).getText().toString().endsWith("draft"));
		nav(a, 2).performClick();
		quickActionItem(0).performClick();
		idle();
		assertEquals(Fragment007Edit.class,
				a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass());
		waitFor(() -> ((ImageView) a.findViewById(R.id.imageView_photo)).getDrawable() instanceof BitmapDrawable);
		EditText title = (EditText) a.findViewById(R.id.editText_title);
		assertEquals("draft", title.getText().toString());

		title.setText("final");
		a.findViewById(R.id.btn_tag_happy).performClick();
		nav(a, 2).performClick(); // save
		// Saving ends later; the web API is polled until the new title shows.
		waitFor(() -> onWebApi(chipId).getTitle().equals("final"));
		assertEquals(VoisnapAPI.BOOK_HAPPY, onWebApi(chipId).getBookId());
	}

	@Test
	public void longPressOnMyPageDeletesTheSnap() throws Exception {
		final VoisnapMainActivity a = post("unwanted");
		final int chipId = gridItem(a).getLinkChipId();
		grid(a).getChildAt(0).performLongClick();
		quickActionItem(0).performClick(); // delete
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AuthInfo me = VoisnapApplication.getSettingManager().getAuthInfo();
		VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI(a);
		waitFor(() -> {
			// Waits until the id is gone from the web API and then from the grid shown; either
			// still holding it keeps the wait going.
			for (VoiceImage v : api.getVoiceImageList(me, 0, true, me.getMineniaId(), 1, 1, 50)) {
				if (v.getLinkChipId() == chipId) {
					return false;
				}
			}
			// the grid is loaded again without it
			ListAdapter shown = grid(a).getAdapter();
			for (int i = 0; i < shown.getCount(); i++) {
				if (((VoiceImage) shown.getItem(i)).getLinkChipId() == chipId) {
					return false;
				}
			}
			return true;
		});
	}

	/** Keeps the button's icon for the time of one blink. */
	private static void assertStill(ImageView button) {
		int icon = shadowOf(button.getDrawable()).getCreatedFromResId();
		// A blinking button would switch its icon within this span; the same id at both ends means
		// the blink stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(icon, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void shutterButtonStopsBlinkingOnCancel() throws Exception {
		VoisnapMainActivity a = startRecording();
		ImageView shutter = (ImageView) tool(a, 2);
		nav(a, 0).performClick(); // cancel
		idle();
		assertStill(shutter);
	}

	@Test
	public void stopButtonStopsBlinkingOnceTheRecordingEnds() throws Exception {
		VoisnapMainActivity a = startRecording();
		tool(a, 2).performClick(); // shutter
		idle();
		ImageView stop = (ImageView) tool(a, 1);
		stop.performClick();
		idle();
		assertEquals(Fragment007Edit.class,
				a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass());
		assertStill(stop);
		// leave the unsaved snap as a user does (the app's flag that guards it is static)
		a.onBackPressed();
		// Positive answers the leave prompt; without it the static flag would stay set for the
		// next test.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Posts a snap with the given photo file straight to the web API; gives its id. */
	private static int postOnWebApi(String photo) throws Exception {
		VoiceImageDetail d = new VoiceImageDetail();
		d.setImagePath(AppStartTest.file(photo));
		d.setVoicePath(AppStartTest.file("v.mp4"));
		d.setTitle("snap");
		d.setBookId(VoisnapAPI.BOOK_HAPPY);
		d.setDetail("5000");
		d.setMemoryDate("2013-01-02 03:04:05");
		d.setRecordingTime(5000, 2000);
		return VoisnapAPIFactory.createVoisImageAPI(RuntimeEnvironment.getApplication())
				.createVoiceImageDetail(VoisnapApplication.getSettingManager().getAuthInfo(), d);
	}

	@Test
	public void snapWhosePhotoDoesNotLoadIsPlayedOnTheEditScreen() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // a photo that is no image fails, as on a device
		final VoisnapMainActivity a = start();
		Bundle edit = new Bundle();
		// Read back from the web API so the bundle holds the same detail the snap screen would
		// pass.
		edit.putSerializable("VOISNAP_DETAIL", onWebApi(postOnWebApi("not-a-picture.jpeg")));
		a.showNextFragment(13, edit); // the snap screen's Edit menu
		idle();
		ImageView photo = a.findViewById(R.id.imageView_photo);
		waitFor(() -> photo.getDrawable() != null // empty until the load ends
				&& shadowOf(photo.getDrawable()).getCreatedFromResId() == R.drawable.default_icon
				&& a.findViewById(R.id.imageView_sound).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.imageView_sound).performClick();
		idle();
		// The voice still plays, in a dialog, though the photo fell back to the default icon.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tapsWhileTheSnapLoadsAreIgnored() throws Exception {
		final VoisnapMainActivity a = start();
		Bundle snap = new Bundle();
		snap.putInt("chip_id", postOnWebApi("p.jpeg"));
		snap.putInt("book_id", VoisnapAPI.BOOK_HAPPY);
		// the web API answers only after the tap
		synchronized (sWebApi) {
			a.showNextFragment(6, snap);
			idle();
			a.findViewById(R.id.detail_imageProfile).performClick();
			View count = a.findViewById(R.id.detail_buttonAttractive); // touched as a finger does
			long t = SystemClock.uptimeMillis();
			// Down then up at (1, 1), inside the view, with the same time, as a tap.
			count.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
			count.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
			idle();
		}
		waitFor(() -> ((TextView) a.findViewById(R.id.detail_textTitle)).getText().toString().endsWith("snap"));
		// Once loaded, the snap screen must still be the one shown: the taps opened nothing.
		assertEquals(FragmentSnap.class,
				a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass());
	}

	@Test
	public void privateSnapIsKeptOnTheDevice() throws Exception {
		VoisnapMainActivity a = record("diary");
		a.findViewById(R.id.btn_private_off).performClick();
		nav(a, 2).performClick(); // post
		idle();

		// A private snap ends in the saved-on-device message; after OK, My page shows it first.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.s1204_saved_local), shadowOf(message).getMessage());
		message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("diary", gridItem(a).getTitle());
	}
}
