/*
 * Runs a local HttpServer whose handler answers by path, and sends requests to it through
 * HttpApacheClientImpl and HttpUrlImpl. The tests check the response charset, request headers, a
 * multipart file upload and form encoding. The handler stores what /form and /upload received in
 * fields that the tests read after the call returns.
 */
package jp.co.vellato.android.extension.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Both HttpConnectionEx implementations against a small local HTTP server. */
public class HttpConnectionTest {

	private HttpServer mServer;
	private String mUrl;
	/** the last form posted to /form, and the last body posted to /upload */
	private final Map<String, String> mForm = new HashMap<String, String>();
	private String mUpload;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port; mUrl is built from the port actually bound.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				// The body is read on every path before the reply is sent.
				byte[] body = ex.getRequestBody().readAllBytes();
				byte[] reply = "ok".getBytes("UTF-8");
				if (path.equals("/sjis")) {
					// Encoded in Shift_JIS, so the client gets the original text back only if it
					// decodes with the charset it was given.
					reply = "海辺の写真".getBytes("Shift_JIS");
				} else if (path.equals("/auth")) {
					// Echoes the Authorization header; String.valueOf turns a missing header into
					// the text null.
					reply = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).getBytes("UTF-8");
				} else if (path.equals("/form")) {
					for (String pair : new String(body, "UTF-8").split("&")) {
						// A limit of 2 keeps any further '=' in the value, and a pair without '='
						// is stored with an empty value.
						String[] kv = pair.split("=", 2);
						mForm.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
					}
				} else if (path.equals("/upload")) {
					// ISO-8859-1 maps every byte to one char, so the raw multipart body can be
					// searched for the file's text whatever its encoding.
					mUpload = new String(body, "ISO-8859-1");
				}
				// The content length is the exact reply size.
				ex.sendResponseHeaders(200, reply.length);
				OutputStream out = ex.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		mServer.start();
		mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// A delay of 0 stops the server at once.
		mServer.stop(0);
	}

	@Test
	public void getRequestReadsTheGivenCharset() throws IOException {
		assertEquals("海辺の写真", new HttpApacheClientImpl().getRequest(mUrl + "/sjis", null, "Shift_JIS"));
	}

	@Test
	public void byteRequestSendsItsHeaders() throws IOException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Bearer token1");
		byte[] reply = new HttpApacheClientImpl().getByteRequest(mUrl + "/auth", headers);
		assertEquals("Bearer token1", new String(reply, "UTF-8"));
	}

	@Test
	public void multiPartUploadsAnAudioFile() throws IOException {
		File voice = File.createTempFile("voice", ".mp4");
		voice.deleteOnExit();
		FileOutputStream out = new FileOutputStream(voice);
		out.write("voice data".getBytes("UTF-8"));
		out.close();
		List<MultiPartParams> parts = new ArrayList<MultiPartParams>();
		parts.add(new MultiPartParams("audiofile", voice.getPath(), ParamType.audio));

		assertEquals("ok", new HttpApacheClientImpl().postMultiPart(mUrl + "/upload", parts, null, "UTF-8"));
		assertTrue(mUpload.contains("voice data"));
	}

	@Test
	public void postSendsValuesWithAmpersandsAndEquals() throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		// Sent unescaped, the & and = would split this into extra pairs at the server; matching
		// the full text shows they were encoded.
		params.put("title", "fish & chips = lunch");
		new HttpUrlImpl().postRequest(mUrl + "/form", params);
		assertEquals("fish & chips = lunch", mForm.get("title"));
	}

	@Test
	public void postSendsJapaneseInTheGivenEncoding() throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("title", "海辺");
		new HttpUrlImpl().postRequest(mUrl + "/form", params, null, "UTF-8");
		// The server decodes as UTF-8, so a match means the client encoded the text in UTF-8.
		assertEquals("海辺", mForm.get("title"));
	}
}
