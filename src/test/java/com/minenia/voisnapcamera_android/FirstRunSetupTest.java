/*
 * Checks what VoisnapApplication does on first launch with WebApiStub installed. The test waits
 * for the setup flag, then expects the debug user's AuthInfo to hold two distinct book ids that
 * the server also reports, and a profile named Sample User.
 */
package com.minenia.voisnapcamera_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.minenia.voisnapcamera_android.config.VoisnapConfig;
import com.minenia.voisnapcamera_android.model.AuthInfo;
import com.minenia.voisnapcamera_android.model.UserProfile;
import com.minenia.voisnapcamera_android.net.VoisnapAPI;
import com.minenia.voisnapcamera_android.net.VoisnapAPIFactory;
import com.minenia.voisnapcamera_android.util.VoisnapSettingManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.WebApiStub;

/** First launch: VoisnapApplication.onCreate sets up the debug user on the web API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunSetupTest implements VoisnapConfig {

	@BeforeClass
	public static void startStandIn() throws Exception {
		// before the application is created, so its first-run thread reaches the stand-in
		WebApiStub.install();
	}

	@Test
	public void firstLaunchStoresDebugUserWithTwoBooks() throws Exception {
		VoisnapSettingManager setting = VoisnapApplication.getSettingManager();
		// Polls up to 200 times at 50 ms, about 10 s. Only the flag is polled; the main looper is
		// not run.
		for (int i = 0; i < 200 && !setting.isFinishInitSetting(); i++) {
			Thread.sleep(50);
		}
		assertTrue(setting.isFinishInitSetting());

		AuthInfo info = setting.getAuthInfo();
		assertEquals(DEBUG_MINENIA_ID, info.getMineniaId());
		int[] books = info.getBookId();
		assertTrue(books[AuthInfo.VOISNAP_LINK_BOOK] > 0);
		assertNotEquals(books[AuthInfo.VOISNAP_LINK_BOOK], books[AuthInfo.VOISNAP_FAVOR_BOOK]);
		VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI(RuntimeEnvironment.getApplication());
		// The server must report the same two book ids, in the same order, for the debug
		// credentials.
		assertArrayEquals(books, api.isExistMyBook(DEBUG_MINENIA_ID, DEBUG_THEME_ID, DEBUG_AUTH_TOKEN));

		UserProfile profile = api.getProfile(info, null);
		assertEquals("Sample User", profile.getNickName());
		assertTrue(profile.getPorilePicturePath().startsWith("http://apps.minenia.com/web/files/"));
	}
}
