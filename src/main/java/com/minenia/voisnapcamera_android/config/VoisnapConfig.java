/*
 * Holds the fixed account, theme id and token of the debug user that DebugUserProfileCreator sets
 * up on the Web API.
 */
package com.minenia.voisnapcamera_android.config;

/**
 * アプリ全体の設定を表すインタフェース。アプリ、モデル、APIが実装する。
 */
public interface VoisnapConfig {

	/**
	 * デバッグユーザのアカウント (VoisnapApplication#debugInit が初回起動時に設定する)
	 */
	public static final String DEBUG_MINENIA_ID = "voisnap_debug_user";
	public static final int DEBUG_THEME_ID = 1;
	public static final String DEBUG_AUTH_TOKEN = "voisnap_debug_token";
}
