/*
 * Exception that carries a VoisnapErrorType along with the message and an optional cause, so
 * callers can branch on errorCode instead of parsing text.
 */
package com.minenia.voisnapcamera_android.exception;

/**
 * VoisnapAPI の例外クラス
 */
 public class VoisnapAPIException extends Exception {

	private static final long serialVersionUID = 1L;
	public VoisnapErrorType errorCode = VoisnapErrorType.ERR_OTHER;

	public VoisnapAPIException(String errMsg, VoisnapErrorType code) {
		super(errMsg);
		this.errorCode = code;
	}
	
	public VoisnapAPIException(String errMsg, VoisnapErrorType code, Throwable throwObject) {
		super(errMsg, throwObject);
		this.errorCode = code;
	}

	/**
	 * Leaves errorCode at its ERR_OTHER default.
	 */
	public VoisnapAPIException(String errMsg, Throwable throwObject) {
		super(errMsg, throwObject);
	}

}
