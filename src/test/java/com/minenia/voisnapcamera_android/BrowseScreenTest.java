/*
 * Covers browsing another user's snap. Before each test, OTHER posts a new snap through
 * VoisnapAPI. openSnap() then starts the app, opens the snaps grid, waits for that snap to come
 * first, taps it and waits for its snap screen. Tests act on that screen and check both the UI and
 * the server state read back through mApi. Several tests hold the monitor of sStandIn while
 * leaving a screen, then check what happens once it is released, by waiting for a loading dialog
 * to close or for background tasks to finish.
 */
package com.minenia.voisnapcamera_android;

import static com.minenia.voisnapcamera_android.AppStartTest.file;
import static com.minenia.voisnapcamera_android.AppStartTest.nav;
import static com.minenia.voisnapcamera_android.AppStartTest.start;
import static com.minenia.voisnapcamera_android.AppStartTest.tool;
import static com.minenia.voisnapcamera_android.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minenia.voisnapcamera_android.fragments.FragmentListviewComment;
import com.minenia.voisnapcamera_android.fragments.FragmentSnap;
import com.minenia.voisnapcamera_android.model.AttractiveMark;
import com.minenia.voisnapcamera_android.model.AuthInfo;
import com.minenia.voisnapcamera_android.model.Comment;
import com.minenia.voisnapcamera_android.model.UserProfile;
import com.minenia.voisnapcamera_android.model.VoiceImage;
import com.minenia.voisnapcamera_android.model.VoiceImageDetail;
import com.minenia.voisnapcamera_android.net.VoisnapAPI;
import com.minenia.voisnapcamera_android.net.VoisnapAPIFactory;
import com.minenia.voisnapcamera_android.util.SoundPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.WebApiStub;

/** Another user's snap is found in the snaps grid, played, marked, commented on and kept as favourite. */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreenTest {

	/**
	 * Author of each test's snap, also used to read the snap back through mApi.
	 */
	private static final AuthInfo OTHER = new AuthInfo("o", "o", new int[] { 0, 0 }, 1);
	/**
	 * Returned by WebApiStub.install and kept so tests can synchronize on it.
	 */
	private static WebApiStub sStandIn;
	private VoisnapAPI mApi;
	/**
	 * Id returned for this test's snap; openSnap and the checks compare chip ids against it.
	 */
	private int mSnap;

	@BeforeClass
	public static void startStandIn() throws Exception {
		sStandIn = WebApiStub.install();
	}

	@Before
	public void postOthersSnap() throws Exception {
		// the player is a static singleton that outlives a test: start with a new one
		SoundPlayer.getInstance().destroy();
		mApi = VoisnapAPIFactory.createVoisImageAPI(RuntimeEnvironment.getApplication());
		VoiceImageDetail d = new VoiceImageDetail();
		d.setImagePath(file("p.jpeg"));
		d.setVoicePath(file("v.mp4"));
		// nanoTime makes the title differ between tests, so the title wait in openSnap matches
		// this test's snap.
		d.setTitle("snap " + System.nanoTime());
		d.setBookId(VoisnapAPI.BOOK_HAPPY);
		d.setDetail("5000");
		d.setMemoryDate("2013-01-02 03:04:05");
		d.setRecordingTime(3000, 2000);
		mSnap = mApi.createVoiceImageDetail(OTHER, d);
	}

	/** Opens the snaps grid from the start screen and taps the newest snap: its snap screen. */
	private VoisnapMainActivity openSnap() throws Exception {
		final VoisnapMainActivity a = start();
		tool(a, 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.viewImage_gridView)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the grid's first item is this snap, since the item at position 0 is
				// the one tapped.
				return grid.getCount() > 0 && ((VoiceImage) grid.getItemAtPosition(0)).getChipId() == mSnap;
			}
		});
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FragmentSnap.class, a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass());
		// The snap screen's title is the s0105_title text followed by the snap title as the server
		// returns it.
		final String title = a.getString(R.string.s0105_title) + mApi.getVoiceImageDetail(OTHER, mSnap).getTitle();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.detail_textTitle).equals(title);
			}
		});
		return a;
	}

	private static String text(VoisnapMainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the list behind the snap screen's button, then goes back while the list is still loading. */
	private static Dialog leaveWhileLoading(VoisnapMainActivity a, int button) {
		// the stand-in answers nobody while it is held
		synchronized (sStandIn) {
			a.findViewById(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The latest dialog is the loading dialog opened by the click, and it must be showing
			// before the back press.
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			a.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			// Returned so the caller can wait, after the lock is released, for the dialog to
			// close.
			return loading;
		}
	}

	/** Waits until the background tasks started so far have run and delivered their results. */
	private static void finishBackgroundTasks() throws Exception {
		final AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs one task at a time in submission order, so this marker runs only
		// after every task queued there before it. Idling afterwards delivers those tasks' results
		// on the main thread.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done.set(true);
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done.get();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void snapFromGridPlaysItsVoice() throws Exception {
		String voice = mApi.getVoiceImageDetail(OTHER, mSnap).getVoiceAbsolutePath();
		// Robolectric's media player only prepares sources it knows about; this one lasts 5000 ms
		// with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(5000, 0));
		VoisnapMainActivity a = openSnap();
		final View play = a.findViewById(R.id.detail_imageBtnSound);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return play.getVisibility() == View.VISIBLE;
			}
		});
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SoundPlayer.getInstance().isPlaying());
	}

	@Test
	public void sutekiButtonMarksAndUnmarks() throws Exception {
		final VoisnapMainActivity a = openSnap();
		final View suteki = a.findViewById(R.id.detail_buttonAttractiveIcon);
		// The first click marks and the second unmarks. Each round also waits for the button to be
		// enabled again, so the next click is not lost on a disabled button.
		for (final String count : new String[] { "1", "0" }) {
			suteki.performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return text(a, R.id.detail_buttonAttractive).equals(count) && suteki.isEnabled();
				}
			});
			assertEquals(count.equals("1"), suteki.isSelected());
			// The server's count must match the label in each round.
			assertEquals(Integer.parseInt(count), mApi.getVoiceImageDetail(OTHER, mSnap).getSutekiCount());
		}
	}

	@Test
	public void commentScreenPostsAndListsComment() throws Exception {
		VoisnapMainActivity a = openSnap();
		a.findViewById(R.id.detail_buttonComment).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FragmentListviewComment.class,
				a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass());
		((TextView) a.findViewById(R.id.editText_comment)).setText("lovely");
		a.findViewById(R.id.button_sendComment).performClick();
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.view_list_ListView)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// ListView wraps its adapter in a HeaderViewListAdapter when headers or footers
				// are present, so the comments are read from the wrapped adapter.
				HeaderViewListAdapter shown = (HeaderViewListAdapter) list.getAdapter();
				return shown != null && shown.getWrappedAdapter().getCount() == 1
						&& ((Comment) shown.getWrappedAdapter().getItem(0)).getComment().equals("lovely");
			}
		});
	}

	@Test
	public void sutekiListCanBeLeftWhileLoading() throws Exception {
		// One existing mark gives the list behind the count button something to load.
		mApi.createAttractive(new AuthInfo("m", "m", new int[] { 0, 0 }, 1), VoisnapAPI.BOOK_HAPPY, mSnap, null);
		final VoisnapMainActivity a = openSnap();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.detail_buttonAttractive).equals("1");
			}
		});
		final Dialog loading = leaveWhileLoading(a, R.id.detail_buttonAttractive);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !loading.isShowing();
			}
		});
	}

	@Test
	public void sutekiRowWithoutPictureShowsNoneOnReuse() throws Exception {
		AuthInfo pictured = new AuthInfo("p", "p", new int[] { 0, 0 }, 1);
		// User p gets a profile with a picture, while user q has no profile edited here, so their
		// two rows differ in the picture slot.
		UserProfile profile = new UserProfile("p");
		profile.setNickName("p");
		profile.setMessage("");
		profile.setPorilePicturePath(file("face.jpeg"));
		mApi.editMyProfile(pictured, profile);
		mApi.createAttractive(pictured, VoisnapAPI.BOOK_HAPPY, mSnap, null);
		mApi.createAttractive(new AuthInfo("q", "q", new int[] { 0, 0 }, 1), VoisnapAPI.BOOK_HAPPY, mSnap, null);
		final VoisnapMainActivity a = openSnap();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.detail_buttonAttractive).equals("2");
			}
		});
		a.findViewById(R.id.detail_buttonAttractive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.view_list_ListView)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2;
			}
		});
		Adapter marks = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The order of the marks is not assumed; the row for p is found by its id.
		int withPicture = ((AttractiveMark) marks.getItem(0)).getMineniaID().equals("p") ? 0 : 1;
		View row = marks.getView(withPicture, null, list);
		final ImageView picture = (ImageView) ((ViewGroup) row.findViewById(R.id.rowList_imageProfile)).getChildAt(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return picture.getDrawable() != null && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null;
			}
		});
		// Passing the row back as convertView, as a list does when recycling, must clear p's
		// bitmap for q's row.
		marks.getView(1 - withPicture, row, list);
		assertNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
	}

	@Test
	public void commentListCanBeLeftWhileLoading() throws Exception {
		final Dialog loading = leaveWhileLoading(openSnap(), R.id.detail_buttonComment);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !loading.isShowing();
			}
		});
	}

	@Test
	public void commentListCanBeLeftWhileRefreshing() throws Exception {
		VoisnapMainActivity a = openSnap();
		a.findViewById(R.id.detail_buttonComment).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.view_list_ListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pull.getRefreshableView().getAdapter() != null;
			}
		});
		// the list's pull-to-refresh listener, called as a pull down released over the list calls it
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		// Reflection reaches the library's private field, so a rename there breaks this test.
		listener.setAccessible(true);
		synchronized (sStandIn) {
			((PullToRefreshBase.OnRefreshListener2<?>) listener.get(pull)).onPullDownToRefresh(null);
			a.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Runs the pending refresh and its result after the screen is gone. An exception thrown on
		// the main looper then fails the test.
		finishBackgroundTasks();
	}

	@Test
	public void commentIsKeptWhenPostFails() throws Exception {
		final VoisnapMainActivity a = openSnap();
		a.findViewById(R.id.detail_buttonComment).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Deleting the snap after the comment screen has opened means the later post is expected
		// to fail.
		mApi.deleteVoiceImageDetail(OTHER, VoisnapAPI.BOOK_HAPPY, mSnap);
		((TextView) a.findViewById(R.id.editText_comment)).setText("lovely");
		a.findViewById(R.id.button_sendComment).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(a.getString(R.string.s0506_post_err_comment));
			}
		});
		// The typed text must survive the failed post.
		assertEquals("lovely", text(a, R.id.editText_comment));
	}

	@Test
	public void myPageCanBeLeftWhileAFavouriteIsRemoved() throws Exception {
		final VoisnapMainActivity a = openSnap();
		// On the snap screen, the third navigation item adds the snap to favourites.
		nav(a, 2).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(a.getString(R.string.s0602_registered_favorite));
			}
		});
		final VoisnapMainActivity b = start();
		// Starts a second activity. Tool item 3 and btn_favorite lead to the favourites grid,
		// whose items refer to the snap by link chip id.
		tool(b, 3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		b.findViewById(R.id.btn_favorite).performClick();
		final GridView grid = ((PullToRefreshGridView) b.findViewById(R.id.viewImage_gridView)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() > 0 && ((VoiceImage) grid.getItemAtPosition(0)).getLinkChipId() == mSnap;
			}
		});
		// A long click opens the entry menu as a popup window, which is read back from the
		// application shadow.
		grid.getChildAt(0).performLongClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) menu.getContentView().findViewById(R.id.tracks)).getChildAt(0).performClick(); // remove
		synchronized (sStandIn) {
			// Confirming and leaving inside the lock puts the back press before the removal's
			// response.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			b.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
		}
		final AuthInfo me = VoisnapApplication.getSettingManager().getAuthInfo();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The wait ends once no entry returned for the user's favourite book links to the
				// snap.
				for (VoiceImage v : mApi.getVoiceImageList(me, me.getBookId()[AuthInfo.VOISNAP_FAVOR_BOOK], false,
						me.getMineniaId(), 1, 1, 50)) {
					if (v.getLinkChipId() == mSnap) {
						return false;
					}
				}
				return true;
			}
		});
		// a crash of the request's thread would be reported on the next start
		Thread.sleep(500);
		assertFalse(new File(b.getFilesDir(), "bugreport.txt").exists());
	}

	@Test
	public void favouriteIsAddedOnce() throws Exception {
		// The second click on the same snap must report that the favourite already exists rather
		// than add it again.
		final VoisnapMainActivity a = openSnap();
		View favourite = nav(a, 2);
		for (final int message : new int[] { R.string.s0602_registered_favorite,
				R.string.s0609_error_favorite_already_exsists }) {
			favourite.performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.showedToast(a.getString(message));
				}
			});
		}
	}
}
