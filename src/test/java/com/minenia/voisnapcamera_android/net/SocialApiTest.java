package com.minenia.voisnapcamera_android.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.minenia.voisnapcamera_android.exception.VoisnapAPIException;
import com.minenia.voisnapcamera_android.exception.VoisnapErrorType;
import com.minenia.voisnapcamera_android.model.AttractiveCollection;
import com.minenia.voisnapcamera_android.model.AttractiveMark;
import com.minenia.voisnapcamera_android.model.AuthInfo;
import com.minenia.voisnapcamera_android.model.Comment;
import com.minenia.voisnapcamera_android.model.CommentCollection;
import com.minenia.voisnapcamera_android.model.UserProfile;
import com.minenia.voisnapcamera_android.model.VoiceImageCollection;

import jp.co.vellato.android.extension.net.HttpDefaultConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.WebApiStub;

/** Sutekis, comments, favorites and profiles through VoisnapAPIImpl against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialApiTest {

	private static final int BOOK = VoisnapAPI.BOOK_HAPPY;

	private VoisnapAPI api;
	private AuthInfo me;
	private AuthInfo other;
	private int snap;

	@Before
	public void setUp() throws Exception {
		WebApiStub.install();
		api = VoisnapAPIFactory.createVoisImageAPI(RuntimeEnvironment.getApplication());
		me = SnapApiTest.user(api, "poster");
		other = SnapApiTest.user(api, "viewer");
		snap = SnapApiTest.post(api, me, "snap", BOOK, false);
	}

	private static Comment comment(int chipId, int commentId, String text) {
		Comment c = new Comment();
		c.setChipId(chipId);
		c.setCommentId(commentId);
		c.setComment(text);
		return c;
	}

	@Test
	public void sutekiOnOffAndNewSinceId() throws Exception {
		int first = api.createAttractive(other, BOOK, snap, null);
		// the owner's own suteki is no news to the owner
		api.createAttractive(me, BOOK, snap, null);
		try {
			api.createAttractive(other, BOOK, snap, null);
			fail("second suteki by one user");
		} catch (VoisnapAPIException expected) {
		}
		assertEquals(1, api.getAttractiveCount(me, 0));
		assertEquals(0, api.getAttractiveCount(me, first));
		AttractiveCollection news = api.getAttractiveAtAll(me, 1, 10, 0);
		assertEquals(1, news.size());
		assertEquals(first, news.get(0).getAttractiveId());
		assertEquals("viewer", news.get(0).getMineniaID());
		assertEquals(first, api.getVoiceImageDetail(other, snap).getSutekiId());

		AttractiveMark mark = new AttractiveMark();
		mark.setChipId(snap);
		mark.setAttractiveID(first);
		assertTrue(api.deleteAttractive(other, BOOK, mark));
		assertEquals(1, api.getAttractiveCollection(other, BOOK, snap, 1, 10).size());
		assertEquals(0, api.getVoiceImageDetail(other, snap).getSutekiId());
	}

	@Test
	public void commentPostListDelete() throws Exception {
		assertTrue(api.createComment(other, BOOK, snap, comment(snap, 0, "nice")));
		assertTrue(api.createComment(me, BOOK, snap, comment(snap, 0, "thanks")));

		CommentCollection list = api.getCommentCollection(me, snap, BOOK, 1, 10);
		assertEquals("thanks", list.get(0).getComment());
		assertEquals("nice", list.get(1).getComment());
		assertEquals(1, api.getCommentCount(me, 0));
		CommentCollection news = api.getCommentAtAll(me, 1, 100, 0);
		assertEquals(1, news.size());
		int nice = news.get(0).getCommentId();
		assertEquals(0, api.getCommentCount(me, nice));

		try {
			api.deleteComment(me, BOOK, comment(snap, nice, null));
			fail("deleted another user's comment");
		} catch (VoisnapAPIException expected) {
		}
		assertTrue(api.deleteComment(other, BOOK, comment(snap, nice, null)));
		assertEquals(1, api.getCommentCollection(me, snap, BOOK, 1, 10).size());
		assertEquals(1, api.getVoiceImageDetail(me, snap).getCommentCount());
	}

	@Test
	public void favoriteAddAgainRemove() throws Exception {
		int link = api.addToMyFavorite(other, BOOK, snap);
		assertTrue(link > 0);
		try {
			api.addToMyFavorite(other, BOOK, snap);
			fail("registered twice");
		} catch (VoisnapAPIException e) {
			assertEquals(VoisnapErrorType.ERR_ALREADY_REGIST, e.errorCode);
		}
		VoiceImageCollection favorites = api.getVoiceImageList(other, other.getBookId()[1], false, "viewer", 1, 1, 10);
		assertEquals(link, favorites.get(0).getChipId());
		assertEquals(snap, favorites.get(0).getLinkChipId());

		assertTrue(api.deleteMyFavairte(other, link));
		assertEquals(0, api.getVoiceImageList(other, other.getBookId()[1], false, "viewer", 1, 1, 10).size());
	}

	@Test
	public void profileEditAndRead() throws Exception {
		UserProfile profile = new UserProfile();
		profile.setNickName("Poster");
		profile.setMessage("hello");
		profile.setPorilePicturePath(SnapApiTest.file("me.png", "picture").getPath());
		assertTrue(api.editMyProfile(me, profile));

		UserProfile read = api.getProfile(other, "poster");
		assertEquals("Poster", read.getNickName());
		assertEquals("hello", read.getMessage());
		assertArrayEquals("picture".getBytes("UTF-8"), HttpDefaultConnection
				.createHttpConnection(HttpDefaultConnection.HttpExVersion.VER_2x)
				.getByteRequest(read.getPorilePicturePath(), null));
		// null reads one's own
		assertEquals("Poster", api.getProfile(me, null).getNickName());
		assertEquals("Poster", api.getVoiceImageDetail(other, snap).getNickname());
	}
}
