/*
 * Implements the HTTP connection interface with Apache HttpClient and leaves the transport to
 * request and requestBase, inherited from HttpUtilAbstract. The GET and POST overloads narrow down
 * to one request call that takes the method name, parameters, headers and charset. The shorter
 * overloads supply UTF-8, and postRequest also uses UTF-8 for a null or empty charset.
 * getByteRequest and postMultiPart build their own HttpGet or HttpPost, copy the headers onto it,
 * send it through requestBase and read the response themselves. The constructors only pass a
 * scheme name and optional HTTP and HTTPS ports to the base class.
 */
package jp.co.vellato.android.extension.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class HttpApacheClientImpl extends HttpUtilAbstract implements HttpConnectionEx {

	public HttpApacheClientImpl() {
		// The scheme name defaults to "http".
		this("http");
	}

	public HttpApacheClientImpl(String schemeName) {
		super(schemeName);
	}

	public HttpApacheClientImpl(final String schemeName, final int httpPort, final int httpsPort) {
		super(schemeName, httpPort, httpsPort);
	}


	@Override
	public String getRequest(final String url) throws IOException {
		// Chains through the overloads: first no headers, then UTF-8, then the shared request with
		// "GET" and no parameters.
		return getRequest(url, null);
	}

	@Override
	public String getRequest(final String url, final Map<String, String> headers) throws IOException {
		return getRequest(url, headers, "UTF-8");
	}

	@Override
	public String getRequest(String url, final Map<String, String> headers, final String charset) throws IOException {
		return request("GET", url, null, headers, charset);
	}

	@Override
	public byte[] getByteRequest(String url, final Map<String, String> headers) throws IOException {
		final HttpGet objGet = new HttpGet(url);
		if(headers != null) {
			for (final Map.Entry<String, String> header : headers.entrySet()) {
				objGet.setHeader(header.getKey(), header.getValue());
			}
		}
		InputStream in = null;
		byte[] ret = null;
		try {
			final HttpResponse response = super.requestBase(objGet, "UTF-8");
			final HttpEntity entity = response.getEntity();
			// Buffering loads the whole entity into memory before the content stream is opened.
			final BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			in = bufHttpEntity.getContent();
			// A Content-Length of -1 means the length is unknown, as with chunked responses, and
			// is turned into an IOException here.
			final int length = (int)entity.getContentLength();
			if(length <= -1) {
				throw new IOException("getByteRequest() negative index");
			}
			ret = new byte[length];
			in.read(ret);
		}catch (IOException e) {
			throw e;
		}finally {
			if(in != null) {
				in.close();
			}
		}
		return ret;
	}

	@Override
	public String postRequest(String url, final Map<String, String> params, final Map<String, String> headers, final String charset) throws IOException {
		// A null or empty charset falls back to UTF-8, e.g. "" becomes "UTF-8".
		return super.request("POST", url,params, headers, charset == null || charset.length() == 0 ? "UTF-8" : charset);
	}

	@Override
	public String postRequest(String url, final Map<String, String> params) throws IOException {
		// Passes no headers and a null charset, which the four-argument overload turns into UTF-8.
		return postRequest(url, params, null,null);
	}

	@Override
	public String postMultiPart(String url, final List<MultiPartParams> params, final Map<String, String> headers, final String charset) throws IOException {
		final HttpPost objPost = new HttpPost(url);

		final MultipartEntity entity = new MultipartEntity();

		for (final MultiPartParams p : params) {
			if (p.getType() == ParamType.string) {
				// Text parts use the given charset, so charset must be a name that Charset.forName
				// accepts.
				entity.addPart(p.getKey(), new StringBody(p.getValue(), Charset.forName(charset)));
			}else {
				String type = null;
				// Every other type treats the value as a file path and picks the part's MIME type:
				// audio gives audio/mp4, image gives image/jpeg and video gives video/mpeg.
				switch (p.getType()) {
				case audio:
					type = "audio/mp4";
					break;
				case image:
					type = "image/jpeg";
					break;
				case video:
					type = "video/mpeg";
					break;
				case string:
					break;
				}
				entity.addPart(p.getKey(), new FileBody(new File(p.getValue()), type));
			}
		}

		objPost.setEntity(entity);
		// setHeader replaces any earlier value with the same name.
		if(headers != null) {
			for (final Map.Entry<String, String> header : headers.entrySet()) {
				objPost.setHeader(header.getKey(), header.getValue());
			}
		}

		final HttpResponse res = super.requestBase(objPost, "UTF-8");
		// The status goes to the inherited statusCode field, and the body is decoded as UTF-8
		// whatever charset was passed.
		statusCode = res.getStatusLine().getStatusCode();
		return responseToString(res, "UTF-8");
	}

	@Override
	public void setAcceptAllSSL(boolean value) {

		// Forwards the flag to the base class's setSSLUnTrustManager.
		setSSLUnTrustManager(value);

	}
}
