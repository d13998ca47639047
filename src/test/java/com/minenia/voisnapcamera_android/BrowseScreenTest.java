package com.minenia.voisnapcamera_android;

import static com.minenia.voisnapcamera_android.AppStartTest.file;
import static com.minenia.voisnapcamera_android.AppStartTest.nav;
import static com.minenia.voisnapcamera_android.AppStartTest.start;
import static com.minenia.voisnapcamera_android.AppStartTest.tool;
import static com.minenia.voisnapcamera_android.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minenia.voisnapcamera_android.fragments.FragmentListviewComment;
import com.minenia.voisnapcamera_android.fragments.FragmentSnap;
import com.minenia.voisnapcamera_android.model.AuthInfo;
import com.minenia.voisnapcamera_android.model.Comment;
import com.minenia.voisnapcamera_android.model.VoiceImage;
import com.minenia.voisnapcamera_android.model.VoiceImageDetail;
import com.minenia.voisnapcamera_android.net.VoisnapAPI;
import com.minenia.voisnapcamera_android.net.VoisnapAPIFactory;
import com.minenia.voisnapcamera_android.util.SoundPlayer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.WebApiStub;

/** Another user's snap is found in the snaps grid, played, marked, commented on and kept as favourite. */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreenTest {

	private static final AuthInfo OTHER = new AuthInfo("o", "o", new int[] { 0, 0 }, 1);
	private VoisnapAPI mApi;
	private int mSnap;

	@BeforeClass
	public static void startStandIn() throws Exception {
		WebApiStub.install();
	}

	@Before
	public void postOthersSnap() throws Exception {
		// the player is a static singleton that outlives a test: start with a new one
		SoundPlayer.getInstance().destroy();
		mApi = VoisnapAPIFactory.createVoisImageAPI(RuntimeEnvironment.getApplication());
		VoiceImageDetail d = new VoiceImageDetail();
		d.setImagePath(file("p.jpeg"));
		d.setVoicePath(file("v.mp4"));
		d.setTitle("snap " + System.nanoTime());
		d.setBookId(VoisnapAPI.BOOK_HAPPY);
		d.setDetail("5000");
		d.setMemoryDate("2013-01-02 03:04:05");
		d.setRecorindTime(3000, 2000);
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
				return grid.getCount() > 0 && ((VoiceImage) grid.getItemAtPosition(0)).getChipId() == mSnap;
			}
		});
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FragmentSnap.class, a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass());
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

	@Test
	public void snapFromGridPlaysItsVoice() throws Exception {
		String voice = mApi.getVoiceImageDetail(OTHER, mSnap).getVoiceAbsolutePath();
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
		for (final String count : new String[] { "1", "0" }) {
			suteki.performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return text(a, R.id.detail_buttonAttractive).equals(count) && suteki.isEnabled();
				}
			});
			assertEquals(count.equals("1"), suteki.isSelected());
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
				HeaderViewListAdapter shown = (HeaderViewListAdapter) list.getAdapter();
				return shown != null && shown.getWrappedAdapter().getCount() == 1
						&& ((Comment) shown.getWrappedAdapter().getItem(0)).getComment().equals("lovely");
			}
		});
	}

	@Test
	public void favouriteIsAddedOnce() throws Exception {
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
