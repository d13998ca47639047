package com.minenia.voisnapcamera_android.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.minenia.voisnapcamera_android.exception.VoisnapAPIException;
import com.minenia.voisnapcamera_android.exception.VoisnapErrorType;
import com.minenia.voisnapcamera_android.model.AuthInfo;
import com.minenia.voisnapcamera_android.model.VoiceImage;
import com.minenia.voisnapcamera_android.model.VoiceImageDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.vellato.android.extension.net.HttpDefaultConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubHttpsServer;
import stubs.WebApiStub;

/** Snaps through VoisnapAPIImpl against the web API stand-in: post, lists, detail, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class SnapApiTest {

	private VoisnapAPI api;
	private AuthInfo me;
	private AuthInfo other;

	@Before
	public void setUp() throws Exception {
		WebApiStub.install();
		api = VoisnapAPIFactory.createVoisImageAPI(RuntimeEnvironment.getApplication());
		me = user(api, "poster");
		other = user(api, "viewer");
	}

	/** a user with a link book and a favorite book */
	static AuthInfo user(VoisnapAPI api, String id) throws Exception {
		int link = api.createBook(id, 1, id + "-token", VoisnapAPI.LINK_BOOK_TEMPLATE_ID);
		int favorite = api.createBook(id, 1, id + "-token", VoisnapAPI.FAVORITE_BOOK_TEMPLATE_ID);
		return new AuthInfo(id + "-token", id, new int[] { link, favorite }, 1);
	}

	static File file(String name, String content) throws IOException {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return f;
	}

	/** posts a snap of 5 s recorded, 2 s of it after the photo */
	static int post(VoisnapAPI api, AuthInfo info, String title, int bookId, boolean isPrivate) throws Exception {
		VoiceImageDetail d = new VoiceImageDetail();
		d.setImagePath(file(title + ".jpeg", "photo " + title).getPath());
		d.setVoicePath(file(title + ".mp4", "voice " + title).getPath());
		d.setTitle(title);
		d.setBookId(bookId);
		d.setPrivate(isPrivate);
		d.setDetail("5000");
		d.setMemoryDate("2013-01-02 03:04:05");
		d.setRecorindTime(5000, 2000);
		return api.createVoiceImageDetail(info, d);
	}

	private static List<String> titles(List<VoiceImage> images) {
		List<String> titles = new ArrayList<String>();
		for (VoiceImage v : images) {
			titles.add(v.getTitle());
		}
		return titles;
	}

	private static byte[] download(String url) throws IOException {
		return HttpDefaultConnection.createHttpConnection(HttpDefaultConnection.HttpExVersion.VER_2x)
				.getByteRequest(url, null);
	}

	@Test
	public void postedSnapComesBackInListsAndDetail() throws Exception {
		int a = post(api, me, "a", VoisnapAPI.BOOK_HAPPY, false);
		post(api, me, "b", VoisnapAPI.BOOK_HAPPY, false);
		post(api, me, "c", VoisnapAPI.BOOK_CUTE, false);
		post(api, me, "d", VoisnapAPI.BOOK_ONLY_SNS, true);
		api.createAttractive(other, VoisnapAPI.BOOK_HAPPY, a, null);

		assertEquals("[b, a]", titles(api.getVoiceImageList(other, 1, VoisnapAPI.SORTBY_NEWEST, 1, 10)).toString());
		assertEquals("[a, b]", titles(api.getVoiceImageList(other, 1, VoisnapAPI.SORTBY_HOTTEST, 1, 10)).toString());
		assertEquals("[a]", titles(api.getVoiceImageList(other, 1, VoisnapAPI.SORTBY_NEWEST, 2, 1)).toString());
		// a user's page: the private snap only for its owner
		assertEquals("[c, b, a]", titles(api.getVoiceImageList(other, 0, true, "poster", 1, 1, 10)).toString());
		assertEquals("[d, c, b, a]", titles(api.getVoiceImageList(me, 0, true, "poster", 1, 1, 10)).toString());
		// the link book lists the posts by link
		List<VoiceImage> mine = api.getVoiceImageList(me, me.getBookId()[0], false, "poster", 2, 1, 10);
		assertEquals("[a, d, c, b]", titles(mine).toString());
		assertEquals(a, mine.get(0).getLinkChipId());
		assertNotEquals(a, mine.get(0).getChipId());

		VoiceImageDetail detail = api.getVoiceImageDetail(other, a);
		assertEquals("a", detail.getTitle());
		assertEquals(VoisnapAPI.BOOK_HAPPY, detail.getBookId());
		assertEquals(3000, detail.getBeforeRecordingTime());
		assertEquals(2000, detail.getAfterRecordingTime());
		assertEquals(1, detail.getSutekiCount());
		assertEquals(1, detail.getViewCount());
		assertArrayEquals("photo a".getBytes("UTF-8"), download(detail.getImageAbsolutePath()));
		assertArrayEquals("voice a".getBytes("UTF-8"), download(detail.getVoiceAbsolutePath()));
	}

	@Test
	public void editAndDelete() throws Exception {
		int id = post(api, me, "old", VoisnapAPI.BOOK_HAPPY, false);
		VoiceImageDetail detail = api.getVoiceImageDetail(me, id);
		String voice = detail.getVoiceAbsolutePath();
		detail.setTitle("new");
		detail.setBookId(VoisnapAPI.BOOK_FUNNY);
		// as Fragment007Edit sends it: a new photo file, the voice still the server's URL
		detail.setImagePath(file("new.jpeg", "photo new").getPath());
		api.editVoiceImageDetail(me, detail);

		VoiceImageDetail edited = api.getVoiceImageDetail(me, id);
		assertEquals("new", edited.getTitle());
		assertEquals(VoisnapAPI.BOOK_FUNNY, edited.getBookId());
		assertEquals(voice, edited.getVoiceAbsolutePath());
		assertArrayEquals("photo new".getBytes("UTF-8"), download(edited.getImageAbsolutePath()));

		try {
			api.deleteVoiceImageDetail(other, VoisnapAPI.BOOK_FUNNY, id);
			fail("deleted another user's snap");
		} catch (VoisnapAPIException e) {
			assertEquals(VoisnapErrorType.ERR_EXEC_API, e.errorCode);
		}
		api.deleteVoiceImageDetail(me, VoisnapAPI.BOOK_FUNNY, id);
		assertEquals(0, api.getVoiceImageList(me, me.getBookId()[0], 1, 1, 10).size());
		assertEquals(0, api.getVoiceImageList(me, VoisnapAPI.BOOK_FUNNY, 1, 1, 10).size());
	}

	@Test
	public void standInDownGivesIOException() throws Exception {
		StubHttpsServer.stop();
		try {
			api.getVoiceImageList(me, 1, VoisnapAPI.SORTBY_NEWEST, 1, 10);
			fail("no IOException");
		} catch (IOException expected) {
		} finally {
			StubHttpsServer.start();
		}
	}
}
