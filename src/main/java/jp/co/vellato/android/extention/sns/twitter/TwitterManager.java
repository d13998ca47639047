/*
 * Wraps a twitter4j client that carries the consumer key pair and, when the AccountManager reports
 * a valid session, a restored access token. There are two ways to sign in. In the PIN flow,
 * getAuthtUrl and then authByPicode both go through getRequestToken, which reuses the request
 * token held by the AccountManager or fetches and stores a new one. In the callback flow,
 * getAuthUrlWithCallback stores a fresh request token, and WebAuthDialog later exchanges it
 * through getAccessToken. The posting methods turn TwitterException into TwitterManagerException,
 * and clearAuthInfo drops the session and replaces the client.
 */
package jp.co.vellato.android.extention.sns.twitter;

import android.content.Context;
import android.util.Log;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * twitter4jのラッパークラス
 * 
 */
public class TwitterManager implements TwitterManagerConfig {

	/** トークンを保存しとくよ */
	private AccountManager mManager;

	/** コールバックURL */
	private String callbackUrl;

	/** アカウント認証時のトークン */
	private RequestToken requestToken;

	/** twitter本体 */
	private Twitter mTwitter = new TwitterFactory().getInstance();

	/** キーの登録 */
	private String sercret;
	/**
	 * Kept so clearAuthInfo can put the same key pair on a new client.
	 */
	private String consumer;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public TwitterManager(Context context, String consumerKey, String sercretKey) {

		// The keys go on first, so the restored access token and any later token request use them.
		mTwitter.setOAuthConsumer(consumerKey, sercretKey);
		this.consumer = consumerKey;
		this.sercret = sercretKey;
		// アカウントマネージャー
		mManager = AccountManager.getAccountManage(context);
		// The access token is restored only when the manager reports a valid session; otherwise
		// the client holds only the consumer keys until a sign-in completes.
		if (mManager.isValid()) {
			// ここでトークンを復元する
			AccessToken token = mManager.restoreSession();
			// トークンを登録する
			mTwitter.setOAuthAccessToken(token);
		}
	}

	/**
	 * アカウント情報を消してきます
	 */
	public void clearAuthInfo() {
		mManager.clearSession();
		requestToken = null;
		// Building a new client drops the access token the old one held, and the keys are set
		// again so the next sign-in can start.
		mTwitter = new TwitterFactory().getInstance();
		// キーの登録
		mTwitter.setOAuthConsumer(consumer, sercret);
	}

	/**
	 * 発言します
	 * 
	 * @param message
	 *            　ほんぶん
	 * @throws TwitterManagerException
	 *             エラー
	 */
	public void tweet(String message) throws TwitterManagerException {
		try {
			mTwitter.updateStatus(message);
		} catch (TwitterException e) {
			// Callers only need to handle TwitterManagerException; the original exception goes
			// along as its cause.
			throw new TwitterManagerException(e);
		}

	}

	/**
	 * タイトルを含めてPhotoTweetします
	 * 
	 * @param msg
	 *            　本文
	 * @param imagePath
	 *            　画像のパス
	 */
	public void tweetWithImage(String msg, String imagePath)
			throws TwitterManagerException {
		StatusUpdate status = new StatusUpdate(msg);
		status.media(new File(imagePath));
		try {
			mTwitter.updateStatus(status);
		} catch (TwitterException e) {
			throw new TwitterManagerException(e);
		}
	}

	/**
	 * twitter認証用のurlをかえすよ
	 * 
	 * @return 認証urlとか
	 */
	public String getAuthtUrl() {
		// A null result means either that no request token came back or that the TwitterException
		// was only logged.
		String result = null;
		try {
			// Because a stored token is reused, repeated calls give the same URL until
			// clearAuthInfo runs.
			requestToken = getRequestToken();
			if (requestToken != null) {
				result = requestToken.getAuthorizationURL();
			}
		} catch (TwitterException e) {
			Log.e(TAG, "Failed to get Request token at TwitterManger class");
		}
		return result;
	}

	/**
	 * コールバックと一緒に認証用URLを返します
	 * 
	 * @param callbackUrl
	 *            認証後に戻るコールバックURL
	 * @return URL(失敗した場合null)
	 * @throws TwitterManagerException
	 *             エラー
	 */
	public String getAuthUrlWithCallback(String callbackUrl) throws TwitterManagerException {
		String result = null;
		this.callbackUrl = callbackUrl;
		try {
			// Unlike getRequestToken, this always asks for a new token bound to the callback;
			// storing it lets WebAuthDialog.saveToken read it back after the redirect.
			requestToken = mTwitter.getOAuthRequestToken(callbackUrl);

			if (requestToken != null) {
				// トークンを保存
				mManager.setRequestToken(requestToken.getToken(),
						requestToken.getTokenSecret());
				result = requestToken.getAuthorizationURL();
			}

		} catch (TwitterException e) {
			Log.e(TAG, e.getMessage(), e);
			// Unlike getAuthtUrl, a failure here is thrown, not turned into null.
			throw new TwitterManagerException(e);
		}
		return result;
	}

	/**
	 * 
	 * @return　リクエストトークンを取得するよ
	 * @throws TwitterException
	 *             SNS関連の例外
	 */
	private RequestToken getRequestToken() throws TwitterException {
		// A stored token wins, so the PIN is checked against the same token whose URL the user
		// opened.
		if (mManager.getRequetToken() == null) {
			requestToken = mTwitter.getOAuthRequestToken();
			// トークンを保存
			mManager.setRequestToken(requestToken.getToken(),
					requestToken.getTokenSecret());
		} else {
			requestToken = mManager.getRequetToken();
		}
		return requestToken;
	}

	/**
	 * pincode認証でTwitterに接続する場合に使う
	 * 
	 * @param pincode
	 *            ユーザーから入力されたコード
	 * @return true 認証成功
	 */
	public boolean authByPicode(String pincode) throws TwitterManagerException {

		boolean ret = false;

		AccessToken token;
		try {

			requestToken = getRequestToken();
			token = mTwitter.getOAuthAccessToken(requestToken, pincode);
		} catch (TwitterException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new TwitterManagerException(e);
		}

		// Returns false with nothing stored when no access token comes back.
		if (token != null) {
			mManager.setAccessToken(token);
			ret = true;
		}
		return ret;
	}

	/**
	 * 
	 * @return 使えるんだったらtrue
	 */
	public boolean isValid() {
		// Reports the stored session state, not the client's.
		return mManager.isValid();
	}

	/**
	 * コールバックURLを使って接続するためのトークンを作ります
	 * 
	 * @param request
	 *            リクエストトークン
	 * @param verifiy
	 *            認証コード
	 * @return アクセストークン
	 * @throws TwitterManagerException
	 *             twitter4j
	 */
	AccessToken getAccessToken(RequestToken request, String verifiy)
			throws TwitterManagerException {
		// Used by WebAuthDialog.saveToken; the access token that comes back is not stored here.
		try {
			return mTwitter.getOAuthAccessToken(request, verifiy);
		} catch (TwitterException e) {
			throw new TwitterManagerException(e);
		}
	}
}
