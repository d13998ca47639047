/*
 * Checked exception wrapping a Twitter communication failure; the cause holds the detail.
 */
package jp.co.vellato.android.extention.sns.twitter;

/**
 * Twitter との通信で起きた例外を包む
 */
public class TwitterManagerException extends Exception {
	private static final long serialVersionUID = 1L;

	public TwitterManagerException(Throwable cause) {
		super(cause);
	}
}
