/*
 * Checks VoisnapSettingManager's stored values on a fresh settings file. Auth info is reported
 * only once a token is stored, and the recording times have defaults, accept zero and reject
 * negatives.
 */
package com.minenia.voisnapcamera_android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.minenia.voisnapcamera_android.model.AuthInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stored settings' rules. A plain Application: VoisnapApplication's first-run setup would write the same file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoisnapSettingManagerTest {

	private VoisnapSettingManager settings;

	@Before
	public void setUp() {
		settings = new VoisnapSettingManager(RuntimeEnvironment.getApplication());
	}

	@Test
	public void authInfoOnlyOnceTokenAndIdAreStored() {
		assertNull(settings.getAuthInfo());
		settings.setAuthToken(null, new int[] { 3, 4 }, "me", 7);
		// A null token stores nothing usable, so getAuthInfo stays null even though book ids, an
		// id and a theme are given.
		assertNull(settings.getAuthInfo());

		settings.setAuthToken("token", new int[] { 3, 4 }, "me", 7);
		AuthInfo auth = settings.getAuthInfo();
		assertEquals("token", auth.getAuthToken());
		assertEquals("me", auth.getMineniaId());
		assertEquals(7, auth.getThemeId());
		// The first given book id, 3, is read back at VOISNAP_LINK_BOOK and the second, 4, at
		// VOISNAP_FAVOR_BOOK.
		assertEquals(3, auth.getBookId()[AuthInfo.VOISNAP_LINK_BOOK]);
		assertEquals(4, auth.getBookId()[AuthInfo.VOISNAP_FAVOR_BOOK]);
	}

	@Test
	public void recordTimes() {
		assertEquals(30000, settings.getRecordingTime());
		assertEquals(5000, settings.getAfterTakeRecordingTime());
		settings.setMaxRecodingTime(0);
		settings.setAfterTakeRecodingTime(3);
		try {
			settings.setMaxRecodingTime(-1);
			fail("negative time");
		} catch (IllegalArgumentException expected) {
		}
		// The rejected -1 leaves the earlier 0 in place.
		assertEquals(0, settings.getRecordingTime());
		assertEquals(3, settings.getAfterTakeRecordingTime());
	}
}
