package jp.co.vellato.android.extension.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Form and multipart posts as a server on this machine receives them. */
@RunWith(RobolectricTestRunner.class)
public class HttpApacheClientImplTest {

	private HttpServer server;
	private String url;
	private String method, contentType, token;
	private byte[] body;

	@Before
	public void setUp() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/post", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				method = ex.getRequestMethod();
				contentType = ex.getRequestHeaders().getFirst("Content-Type");
				token = ex.getRequestHeaders().getFirst("X-Token");
				body = ex.getRequestBody().readAllBytes();
				byte[] reply = "{\"result\":\"ok\"}".getBytes("UTF-8");
				ex.sendResponseHeaders(201, reply.length);
				OutputStream out = ex.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/post";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void formPost() throws Exception {
		HttpApacheClientImpl client = new HttpApacheClientImpl();
		Map<String, String> params = new HashMap<String, String>();
		params.put("title", "夏の海 & 空");
		params.put("count", "3");
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Token", "abc");

		assertEquals("{\"result\":\"ok\"}", client.postRequest(url, params, headers, null));
		assertEquals(201, client.getLastStatusCode());
		assertEquals("POST", method);
		assertEquals("abc", token);
		assertTrue(contentType, contentType.startsWith("application/x-www-form-urlencoded"));
		Map<String, String> arrived = new HashMap<String, String>();
		for (String pair : new String(body, "US-ASCII").split("&")) {
			String[] kv = pair.split("=", 2);
			arrived.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		assertEquals(params, arrived);
	}

	@Test
	public void multipartPost() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File photo = new File(dir, "photo.jpg");
		Files.write(photo.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
		File voice = new File(dir, "voice.mp4");
		Files.write(voice.toPath(), "voice-bytes".getBytes("US-ASCII"));
		List<MultiPartParams> parts = new ArrayList<MultiPartParams>();
		parts.add(new MultiPartParams("title", "summer", ParamType.string));
		parts.add(new MultiPartParams("photo", photo.getPath(), ParamType.image));
		parts.add(new MultiPartParams("voice", voice.getPath(), ParamType.video));
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Token", "abc");

		HttpApacheClientImpl client = new HttpApacheClientImpl();
		assertEquals("{\"result\":\"ok\"}", client.postMultiPart(url, parts, headers, null));
		assertEquals(201, client.getLastStatusCode());
		assertEquals("abc", token);
		assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
		String boundary = "--" + contentType.replaceAll(".*boundary=([^;]+).*", "$1");
		String received = new String(body, "ISO-8859-1");
		assertEquals(5, received.split(Pattern.quote(boundary), -1).length); // 3 parts between 4 boundaries
		assertTrue(received, received.contains("name=\"title\"\r\n")
				&& received.contains("\r\n\r\nsummer\r\n"));
		assertTrue(received, received.contains("name=\"photo\"; filename=\"photo.jpg\"\r\nContent-Type: image/jpeg\r\n")
				&& received.contains("\r\n\r\n\u00ff\u00d8\u0001\u0002\u0003\r\n"));
		assertTrue(received, received.contains("name=\"voice\"; filename=\"voice.mp4\"\r\nContent-Type: video/mpeg\r\n")
				&& received.contains("\r\n\r\nvoice-bytes\r\n"));
	}
}
