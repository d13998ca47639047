/*
 * Implements the HTTP connection interface on java.net.HttpURLConnection. GET and POST both go
 * through requestBase, which opens the connection without following redirects and without caches,
 * copies the headers and, for POST, writes a URL-encoded form body. It then records the response
 * code and reads the body as text. A single field holds the status, and each request clears it
 * first, so getLastStatusCode reflects only the latest call on this instance.
 */
package jp.co.vellato.android.extension.net;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 *
 * <h1>概要</h1>
 *
 * AndroidSDKにもとから含まれる<code>HTTPUrlConnection</code>を使用して通信を行なうクラスです。<br>
 * 追加のリソースの利用はなくJDKのみで利用可能です。<br>
 */
public class HttpUrlImpl implements HttpConnectionEx {

	private final static String BOUNDARY = "----------V2ymHFg03ehbqgZCaKO6jy";

	/**
	 * Stays -1 when a request fails before a response code is read.
	 */
	private int mLastStatusCode = -1;

	/**
	 * The flag has no effect in this class.
	 */
	@Override
	public void setAcceptAllSSL(boolean value) {
	}

	@Override
	public String getRequest(String url) throws IOException {
		return getRequest(url, null);
	}

	@Override
	public String getRequest(String url, Map<String, String> headers) throws IOException {
		// Passes a null encoding; GET sends no body, so the encoding is not used.
		return getRequest(url, headers, null);
	}

	@Override
	public String getRequest(String url, Map<String, String> headers, String encoding) throws IOException {
		return requestBase(url, "GET", null, headers ,encoding);
	}

	private String requestBase(String requestUrl, String method, Map<String, String> params, Map<String, String> headers, String contentCharset) throws IOException {

		final URL url = new URL(requestUrl);
		String ret = null;
		HttpURLConnection con =null;
		mLastStatusCode = -1;
		try {
			con = (HttpURLConnection)url.openConnection();
			con.setAllowUserInteraction(false);
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod(method);
			con.setUseCaches(false);

			if(headers!= null) {
				for (Map.Entry<String, String> header :headers.entrySet()) {
					con.setRequestProperty(header.getKey(), header.getValue());
				}
			}

			// Only POST enables output, and that is the condition under which the form body is
			// written after connect.
			if (method.equals("POST")){
				con.setDoInput(true);
				con.setDoOutput(true);
			}

				con.connect();

			if(con.getDoOutput()&& con.getDoInput()) {
				DataOutputStream wr = new DataOutputStream (con.getOutputStream ());
				// A null charset falls back to UTF-8, and params must not be null because
				// createPostData iterates it. writeBytes keeps only the low byte of each char,
				// which is enough for URL-encoded text because it is ASCII.
				wr.writeBytes(createPostData(params, contentCharset == null ? "UTF-8" : contentCharset));
				wr.flush ();
				wr.close ();
			}

			// The code is recorded before the body is read, so it is kept even for error statuses,
			// where getInputStream throws IOException.
			mLastStatusCode = con.getResponseCode();

			ret = convertToString(con.getInputStream());
		}
		finally {
			// disconnect runs even when reading fails.
			if(con != null) con.disconnect();
		}
		return ret;
	}

	private String convertToString(InputStream isr) throws IOException {
		// InputStreamReader without a charset decodes with the platform default, not with the
		// request's encoding argument.
		BufferedReader rd = new BufferedReader(new InputStreamReader(isr));
		int c;
		StringBuffer response = new StringBuffer();
		try {
			while((c = rd.read()) != -1) {
				response.append((char) c);
			}
		}finally {
			if(rd != null) rd.close();
		}
		return response.toString();
	}


	private String createPostData(Map<String, String> params, String charset) throws IOException {

		final StringBuffer bf= new StringBuffer();

		for (Map.Entry<String, String> param :params.entrySet()) {
			// Each pair becomes key=value followed by &, so {q: "a b"} gives "q=a+b&"; an empty
			// map gives an empty body.
			bf.append(URLEncoder.encode(param.getKey(), charset)).append("=").append(URLEncoder.encode(param.getValue(), charset));
			bf.append("&");
		}


		return bf.toString();
	}
	@Override
	public byte[] getByteRequest(String url, Map<String, String> headers) throws IOException {
		// TODO 自動生成されたメソッド・スタブ
		return null;
	}
	@Override
	public int getLastStatusCode() {
		// -1 before any request and after one that failed before a response code was read.
		return mLastStatusCode;
	}
	@Override
	public String postRequest(String url, Map<String, String> params, Map<String, String> headers, String encd) throws IOException {
		return requestBase(url, "POST", params, headers ,encd);
	}
	@Override
	public String postRequest(String url, Map<String, String> params) throws IOException {
		// With a null charset, requestBase encodes the body as UTF-8.
		return postRequest(url, params, null, null);
	}

	@Override
	public String postMultiPart(String requestUrl, List<MultiPartParams> params, Map<String, String> headers, String encd) throws IOException {
		return null;
	}

	private void sendMessage(OutputStream out,List<MultiPartParams> params) {
		//文字データは、べた書き。改行コードのフォーマットとしてCRLF型(\r\n)が使用。バイナリデータの前後も同じ。
		final StringBuffer res = new StringBuffer("--");
		for (MultiPartParams p : params) {
			if (p.getType() == ParamType.string) {
				res.append("Content-Disposition: form-data; name=\"").append(p.getKey()).append("\"\r\n");
				res.append("\r\n").append(p.getValue()).append("\r\n");
			} else {
				final File f = new File(p.getValue());
				String type = null;
				switch (p.getType()) {
				case audio:
				case image:
				case video:
					type = "audio/pcm";
					break;
				case string:
					break;
				}
				res.append("Content-Disposition: form-data; name=\"").append(p.getKey()).append("\"; filename=\"").append(f.getName()).append("\"r\n");
				res.append("Content-Type: ").append(type).append("\r\n\r\n");
			}
		}
	}
}
