/*
 * Holds compile-time switches for HTTP and content debugging, both false.
 */
package com.minenia.voisnapcamera_android.debug;

/**
 * アプリ全体で使用するデバッグ定数などを保持するクラス
 */
public interface VoisnapDebug {
	static final boolean DEBUG_HTTP = false;
	static final boolean DEBUG_CONTENTS = false;
}
