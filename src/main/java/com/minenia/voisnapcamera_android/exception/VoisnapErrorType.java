package com.minenia.voisnapcamera_android.exception;

/**
 * VoisnapAPI 固有のエラーを定義する列挙定数クラス
 */
public enum VoisnapErrorType {
	/** その他すべてのエラー */
	ERR_OTHER,
	/** API 実行時のエラー */
	ERR_EXEC_API,
	/** アプリのバグにより引き起こされるエラー (発生したら開発側のバグを疑う) */
	ERR_BUG,
	/** 内部で使用するエラーコード (決して使用してはならない) */
	ERR_UKNOWN,
	/** 長さ系エラー */
	ERR_VALIDATE_LENGTH,
	/** パターン系エラー */
	ERR_VALIDATE_PATTERN,
	/** 登録済みエラー */
	ERR_ALREADY_REGIST,
}
