/*
 * Declares the user profile operations: reading a profile by AuthInfo and number, updating one,
 * plus a count and a debug-user add that take no AuthInfo. Extending VoisnapConfig gives every
 * implementer that interface's constants.
 */
package com.minenia.voisnapcamera_android.net;

import com.minenia.voisnapcamera_android.config.VoisnapConfig;
import com.minenia.voisnapcamera_android.exception.VoisnapAPIException;
import com.minenia.voisnapcamera_android.model.AuthInfo;
import com.minenia.voisnapcamera_android.model.UserProfile;

import java.io.IOException;

public interface UserProfileAPI extends VoisnapConfig {

	/**
	 * A path only, unlike the full https URLs in VoisnapAPI, where CHIP ends with this same path.
	 */
	public static final String URL_CHIPS_DETAIL = "/app_chip.php";
	
	public int addDebugUser(UserProfile profile);

	public int getCount();

	public UserProfile getProfile(final AuthInfo info, final int no)
			throws VoisnapAPIException, IOException;

	/**ユーザプロフィールを更新する
	 * 
	 * @param info
	 * @param profile
	 * @throws VoisnapAPIException はAPIの実行に際し、エラーが起きた時の要因を格納したExceptionである
	 * @throws IOException はインターネットのエラーが起きた時の要因を格納したExceptionである
	 */
	public boolean updateProfile(final AuthInfo info, final UserProfile profile)
			throws VoisnapAPIException, IOException;
}
