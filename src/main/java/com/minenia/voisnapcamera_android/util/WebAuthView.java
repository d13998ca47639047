/*
 * Shows a full-screen dialog holding a WebView that loads an authentication page and watches every
 * navigation it starts. When a navigation begins with the callback URL, the WebView is hidden, the
 * minenia_id, theme_id and token query values are handed to the listener, and the dialog is
 * dismissed. The views are built in onCreate, and loading starts only at its end, so the client
 * callbacks always find the WebView, spinner and error text set. A spinner is shown while other
 * pages load, and a "No Connection" label is shown when a load fails.
 */
package com.minenia.voisnapcamera_android.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minenia.voisnapcamera_android.VoisnapApplication;

/**
 * アクセストークンを取得するためのWebViewを生成します。
 */
public class WebAuthView extends Dialog {
    /**
     * The same layout params are used for the WebView and for adding it to its container.
     */
    private final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

    private String mAuthUrl;

    private String mCallbackUrl;

    private RequestHookListener mHookListener;

    private String mCustomErrorPage;

    private WebView webView;

    private ProgressBar mProgress;

    private TextView mTextError;

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            VoisnapApplication.log("Finsh load page:" + url);
            mProgress.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            VoisnapApplication.log("Start load page:" + url);
            // This is a plain prefix test, so a callback "X" also matches
            // "X?token=t&minenia_id=m"; a null callback URL means no navigation is ever caught.
            if (url != null && mCallbackUrl != null && url.startsWith(mCallbackUrl)) {
                webView.setVisibility(View.INVISIBLE);
                VoisnapApplication.log("CallBack Requesthocked:" + mCallbackUrl);
                // The listener receives the minenia_id, theme_id and token query values, and any
                // absent one arrives as null.
                parseRequestUrl(url);
                dismiss();
            } else {
                mProgress.setVisibility(View.VISIBLE);
                // The spinner shown here is hidden again in onPageFinished or onReceivedError.
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            VoisnapApplication.log("called error receved");
            // Without a custom error page, an empty document replaces the failed page, and the
            // error label is shown over it.
            if (mCustomErrorPage == null) {
                webView.loadData("", "text/html", "utf-8");
            } else {
                webView.loadUrl(mCustomErrorPage);
            }
            mProgress.setVisibility(View.INVISIBLE);
            mTextError.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Reject pages whose certificate fails validation
            handler.cancel();
        }
    };

    public WebAuthView(Context context, String url, String callBackUrl,
                       RequestHookListener hookListener) {
        // The translucent, title-less theme lets the page fill the screen without a dialog title.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mAuthUrl = url;
        mCallbackUrl = callBackUrl;
        mHookListener = hookListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before content is added, which is why this precedes
        // the addContentView calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout webViewContainer = new LinearLayout(getContext());
        webView = createWebView();
        webViewContainer.addView(webView, FILL);
        addContentView(webViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mProgress = new ProgressBar(getContext());
        mTextError = new TextView(getContext());
        mProgress.setLayoutParams(param);
        mProgress.setVisibility(View.INVISIBLE);
        mTextError.setLayoutParams(param);
        mTextError.setVisibility(View.INVISIBLE);
        mTextError.setTextColor(Color.BLACK);
        mTextError.setTextSize(20.0f);
        mTextError.setText("No Connection");
        // The spinner and error label are added after the WebView container, so they are drawn
        // centered on top of it.
        addContentView(mProgress, param);
        addContentView(mTextError, param);

        // Loading begins only after every view above exists, because the client's callbacks use
        // them.
        webView.loadUrl(mAuthUrl);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView() {
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.setLayoutParams(FILL);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(webViewClient);
        return webView;
    }

    /**
     * getQueryParameter decodes each value; theme_id is passed on as a string and is not parsed
     * here.
     */
    private void parseRequestUrl(String url) {
        Uri uri = Uri.parse(url);
        String mineniaId = uri.getQueryParameter("minenia_id");
        String themeId = uri.getQueryParameter("theme_id");
        String token = uri.getQueryParameter("token");
        // The listener must be non-null; it is called from within the WebView callback, before the
        // dialog is dismissed.
        mHookListener.hookResponse(mineniaId, themeId, token);
    }

    public interface RequestHookListener {
        public void hookResponse(String mineniaId, String themeId, String token);
    }

    public final String getCustomErrorPage() {
        return mCustomErrorPage;
    }

    /**
     * The URL is used the next time a page fails to load, in place of the empty page.
     */
    public final void setCustomErrorPage(String customErrorPage) {
        this.mCustomErrorPage = customErrorPage;
    }

}
