/*
 * Callbacks for authorization: prepare, completion, error with its cause, cancel.
 */
package jp.co.vellato.android.extension.sns.facebook;

public interface AuthCallbackListener {
    public void onPrepare();
    public void onComplete();
    public void onError(Exception e);
    public void onCancel();
}
