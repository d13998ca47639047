/*
 * Shows the authorization URL in a full-screen WebView and watches each navigation for the
 * callback URL. When it appears, the oauth_token and oauth_verifier query parameters are taken
 * from it. A background thread then exchanges the verifier through TwitterManager, using the
 * request token saved in the AccountManager, and stores the access token. The dialog always
 * dismisses itself after that, and the caller then reads isAuthSuccess and getErrorObject.
 */
package jp.co.vellato.android.extention.sns.twitter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitterの認証情報を入れる画面
 * 
 * 
 */
public class WebAuthDialog extends Dialog implements TwitterManagerConfig {

	/** DEBUGログ */
	private static final boolean DEBUG = true;

	/** 認証に使われるURL */
	private String authUrl;

	/** ウェブビュー */
	private WebView webView;

	/** フルスクリンのフレームレイアウト */
	private final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);

	/** 成功したかどうかのフラグ */
	private boolean isAuthSuccess;

	/**
	 * コールバック処理
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		// Only logs; the callback is handled in the other two hooks.
		public void onPageFinished(WebView view, String url) {
			if (DEBUG) {
				Log.d("twitter", "onPageFinish:" + url);
			}
			super.onPageFinished(view, url);
		};

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			if (mCallbackUrl != null && url != null
					&& url.startsWith(mCallbackUrl)) {

				if (DEBUG) {
					Log.d("twitter", "request:" + url);
				}
				// Hides the page so the callback URL's content is never shown.
				webView.setVisibility(View.INVISIBLE);
				// 認証を終わらせよう
				String verifier;
				String token;
				Uri uri = Uri.parse(url);
				// getQueryParameter returns null when the parameter is absent; finishAuth then
				// records a failure without contacting Twitter.
				verifier = uri.getQueryParameter("oauth_verifier");
				token = uri.getQueryParameter("oauth_token");
				finishAuth(token, verifier);
				// 終了
				webView.stopLoading();

			} else {
				// Pages that are not the callback load as usual.
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;
			if (mCallbackUrl != null && url != null
					&& url.startsWith(mCallbackUrl)) {
				// Returning true keeps the WebView from loading the callback URL itself.
				result = true;
				if (DEBUG) {
					Log.d("twitter", "reques:" + url);
				}
				webView.setVisibility(View.INVISIBLE);
				// 認証を終わらせよう
				String verifier;
				String token;
				Uri uri = Uri.parse(url);
				verifier = uri.getQueryParameter("oauth_verifier");
				token = uri.getQueryParameter("oauth_token");
				finishAuth(token, verifier);

			}
			return result;
		}
	};

	/**
	 * Ends the authorization from a callback URL. saveToken asks Twitter, so it runs off the UI
	 * thread; dismiss() may be called from any thread.
	 */
	private void finishAuth(final String token, final String verifier) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A missing verifier counts as a failed sign-in.
				if (verifier != null) {
					try {
						saveToken(verifier, token);
						isAuthSuccess = true;
					} catch (TwitterManagerException e) {
						Log.e(TAG, e.getMessage());
						// Kept for getErrorObject; it stays null on success or when no verifier
						// was found.
						exception = e;
						isAuthSuccess = false;
					}
				} else {
					isAuthSuccess = false;
				}
				// Dismisses on every outcome, so callers can wait for dismissal and then check the
				// flags.
				dismiss();
			}
		}).start();
	}

	/** TwitterManager */
	private TwitterManager mTwitter;

	/** コールバックURL */
	private String mCallbackUrl;

	/** 例外 */
	private TwitterManagerException exception = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param authUrl
	 *            認証URL
	 */
	public WebAuthDialog(Context context, String authUrl) {
		// With no callback URL and no TwitterManager, no URL matches, so this dialog only shows
		// the page and never reaches saveToken.
		this(context, authUrl, null, null);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテクスと
	 * @param authUrl
	 *            リクエストトークンの認証URL
	 * @param callbackUrl
	 *            コールバックURL
	 * @param twitter
	 *            TwitterManager
	 */
	public WebAuthDialog(Context context, String authUrl, String callbackUrl,
			TwitterManager twitter) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.authUrl = authUrl;
		this.mCallbackUrl = callbackUrl;
		this.mTwitter = twitter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to run before addContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout webViewContainer = new LinearLayout(getContext());

		webView = createWebView();
		webViewContainer.addView(webView, FILL);
		addContentView(webViewContainer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		webView.loadUrl(authUrl);

		// Clears any error left from an earlier showing.
		exception = null;
	}

	/**
	 * ウェブビューをつくつ
	 * 
	 * @return 出来上がったウェブビュープラモデル
	 */
	private WebView createWebView() {

		WebView webView = new WebView(getContext());

		// jsが動くようにフラグ
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setLayoutParams(FILL);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// コールバック用のウェブクライアント
		webView.setWebViewClient(webViewClient);
		return webView;
	}

	/**
	 * 
	 * @return 例外オブジェクトを返します。
	 */
	public TwitterManagerException getErrorObject() {
		// Returns null unless the last token exchange threw.
		return exception;
	}

	/**
	 * 
	 * @return 成功しているかどうかのフラグ
	 */
	public boolean isAuthSuccess() {
		return isAuthSuccess;
	}

	/**
	 * トークンの保存
	 * 
	 * @param verifier
	 *            ベリファイワード
	 * @param token
	 *            リクエストトークン
	 * @return true 保存成功
	 * @throws TwitterManagerException
	 *             Twitter
	 */
	private boolean saveToken(String verifier, String token)
			throws TwitterManagerException {
		boolean saved = false;
		AccountManager manager = AccountManager.getAccountManage(getContext());
		// The request token comes from the AccountManager, where getAuthUrlWithCallback stored it,
		// not from the callback URL.
		RequestToken requestToken = manager.getRequetToken();
		AccessToken accessToken = mTwitter.getAccessToken(requestToken,
				verifier);
		// When the exchange returns null nothing is stored and false is returned.
		if (accessToken != null) {
			manager.setAccessToken(accessToken);
			saved = true;
		}
		return saved;
	}
}
