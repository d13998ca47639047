/*
 * Wraps the Facebook SDK object for one app id: it authorizes through a dialog, posts photos to
 * me/photos, and keeps the session in SessionStore. showAuthrizeDialog starts authorization.
 * authorizedCallback must then relay the activity result, so that the inner AuthDialogCallback can
 * save the returned token and report to the caller's AuthCallbackListener. The constructor
 * restores from the same SessionStore that AuthDialogCallback writes and clearSession clears.
 */
package jp.co.vellato.android.extension.sns.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class helps user to communicate between Facebook Server Easily thanks the
 * Facebook SDK<br>
 * provides some easy API to do same things for example authentelication ,
 * sending Wall Post and so on...
 * 
 */
public class FacebookManager {
    public static final int AUTH_REQUEST_CODE = 0x00400010;

    private final static String TAG = "Facebook Manager";
    private final boolean DEBUG = false;
    private Facebook mFacebook;
    private Context mContext;

    public FacebookManager(Context context, String appId) {
        mFacebook = new Facebook(appId);
        mContext = context;
        SessionStore.restore(mFacebook, mContext);
    }

    public boolean asyncPostPicture(final String links, final String encodedImage)
            throws IOException {
        SessionStore.restore(mFacebook, mContext);

        

        throw new RuntimeException("Not implemented yet");

    }

    /**
     * Sends the token, its expiry, the message and the image bytes as a POST to me/photos. Returns
     * true when the reply parses as JSON without an "error" key, and false when the reply is null
     * or has that key. A reply that is not JSON becomes an IOException whose message is the raw
     * reply. Example: {"id":"7"} gives true and {"error":{}} gives false.
     */
    public boolean postPhoto(String links, byte[] img) throws IOException {
        Bundle params = new Bundle();
        params.putString("expires_in", Long.toString(mFacebook.getAccessExpires()));
        params.putString("access_token", mFacebook.getAccessToken());
        params.putString("message", links);
        params.putByteArray("picture", img);
        String res = mFacebook.request("me/photos", params, "POST");
        try {
            if (res != null && !new JSONObject(res).has("error")) {
                Log.d(TAG, res);
                return true;
            }
        } catch (JSONException e) {
            throw new IOException(res, e);
        }
        return false;
    }

    /**
     * onPrepare runs before the dialog opens, and the listener may be null. Asks for
     * offline_access and publish_stream and passes FORCE_DIALOG_AUTH as the activity code.
     */
    public void showAuthrizeDialog(final Activity parent, final AuthCallbackListener lis) {
        if (lis != null) {
            lis.onPrepare();
        }
        mFacebook.authorize(parent, new String[] { "offline_access", "publish_stream" },
                Facebook.FORCE_DIALOG_AUTH, new AuthDialogCallback(lis));
    }

    public boolean isValid() {
        return mFacebook.isSessionValid();
    }

    /**
     * Drops both the persisted session and the token held in memory.
     */
    public void clearSession() {
        SessionStore.clear(mContext);
        mFacebook.setAccessToken(null);
    }

    /**
     * This method must be called at Activity#onActivityResult
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void authorizedCallback(int requestCode, int resultCode, Intent data) {
        mFacebook.authorizeCallback(requestCode, resultCode, data);
    }

    /**
     * Forwards SDK dialog events to the caller's listener, which may be null; each callback checks
     * for this.
     */
    private class AuthDialogCallback implements Facebook.DialogListener {
        private AuthCallbackListener mListener;

        public AuthDialogCallback(AuthCallbackListener lis) {
            mListener = lis;
        }

        @Override
        public void onComplete(Bundle values) {
            // The token and expiry are applied to mFacebook before saving, so SessionStore.save
            // sees the new session and the listener is told only after it is stored.
            mFacebook.setAccessToken(values.getString(Facebook.TOKEN));
            mFacebook.setAccessExpiresIn(values.getString(Facebook.EXPIRES));
            SessionStore.save(mFacebook, mContext);
            if (mListener != null) {
                mListener.onComplete();
            }
        }

        @Override
        public void onFacebookError(FacebookError e) {
            if (mListener != null) {
                mListener.onError(e);
            }
        }

        @Override
        public void onError(DialogError e) {
            if (mListener != null) {
                // DialogError is wrapped so that onError receives an Exception for both kinds of
                // error.
                mListener.onError(new Exception(e));
            }
        }

        @Override
        public void onCancel() {
            if (mListener != null) {
                mListener.onCancel();
            }
        }
    };
}
