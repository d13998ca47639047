/*
 * Saves a Facebook session's access token and expiry in a private preferences file, and loads them
 * back into a session object.
 */
package jp.co.vellato.android.extension.sns.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Facebook のアクセストークンと有効期限を SharedPreferences に保存・復元する
 */
public class SessionStore {
    private static final String KEY = "facebook-session";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";

    /**
     * @return 書き込めたら true
     */
    public static boolean save(Facebook session, Context context) {
        // Commit writes synchronously, and its boolean becomes the result.
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, session.getAccessToken());
        editor.putLong(EXPIRES, session.getAccessExpires());
        return editor.commit();
    }

    /**
     * @return 復元したセッションが有効なら true
     */
    public static boolean restore(Facebook session, Context context) {
        SharedPreferences saved = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // With nothing saved, the session gets a null token and an expiry of 0. The result comes
        // from the session's own validity check.
        session.setAccessToken(saved.getString(TOKEN, null));
        session.setAccessExpires(saved.getLong(EXPIRES, 0));
        return session.isSessionValid();
    }

    public static void clear(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        // Wipes the whole preferences file, so token and expiry go together.
        editor.clear();
        editor.commit();
    }
}
