/*
 * Stand-in for Twitter's API at api.twitter.com: not the real service, only the calls twitter4j
 * 3.0.6 makes for this app (OAuth request token, PIN authorization page, access token, and
 * statuses/update_with_media). It issues and checks its own tokens in memory and keeps every
 * status it accepts; it does not check OAuth signatures. Served by StubHttpsServer, whose host
 * name settings make api.twitter.com reach this machine.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterApiStub implements HttpHandler {

	/** A status accepted by update_with_media. */
	public static final class Tweet {
		public final long id;
		public final String text;
		public final byte[] media;

		Tweet(long id, String text, byte[] media) {
			this.id = id;
			this.text = text;
			this.media = media;
		}
	}

	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	public final List<Tweet> tweets = new CopyOnWriteArrayList<Tweet>();
	/** request token -> its verifier once authorized ("" before) */
	private final Map<String, String> mRequestTokens = new ConcurrentHashMap<String, String>();
	private final Map<String, String> mAccessTokens = new ConcurrentHashMap<String, String>();
	private final SecureRandom mRandom = new SecureRandom();

	/** Starts the shared HTTPS host and serves api.twitter.com with a fresh stand-in. */
	public static TwitterApiStub start() throws IOException {
		StubHttpsServer.start();
		TwitterApiStub stub = new TwitterApiStub();
		StubHttpsServer.register("api.twitter.com", stub);
		return stub;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = oauthParams(ex);
			String token = params.get("oauth_token");
			if (path.equals("/oauth/request_token")) {
				String rt = newToken();
				mRequestTokens.put(rt, "");
				reply(ex, 200, "oauth_token=" + rt + "&oauth_token_secret=" + newToken()
						+ "&oauth_callback_confirmed=true");
			} else if (path.equals("/oauth/authorize")) {
				String rt = query(ex.getRequestURI().getRawQuery()).get("oauth_token");
				if (rt == null || !mRequestTokens.containsKey(rt)) {
					reply(ex, 404, "unknown request token");
					return;
				}
				// The PIN appears at once on a plain GET, with no sign-in or approval step, unlike
				// Twitter, whose authorize page asks the user to sign in and allow the app first.
				String pin = String.valueOf(1000000 + mRandom.nextInt(9000000));
				mRequestTokens.put(rt, pin);
				reply(ex, 200, "<html><body><p>PIN:</p><code>" + pin + "</code></body></html>");
			} else if (path.equals("/oauth/access_token")) {
				params.putAll(query(new String(ex.getRequestBody().readAllBytes(), UTF8)));
				String pin = token == null ? null : mRequestTokens.get(token);
				if (pin == null || pin.length() == 0 || !pin.equals(params.get("oauth_verifier"))) {
					reply(ex, 401, "Invalid request token or verifier");
					return;
				}
				mRequestTokens.remove(token);
				String at = newToken();
				mAccessTokens.put(at, newToken());
				// Every access token names user_id 1 and screen_name stub_user, where Twitter
				// names the account that authorized it.
				reply(ex, 200, "oauth_token=" + at + "&oauth_token_secret=" + mAccessTokens.get(at)
						+ "&user_id=1&screen_name=stub_user");
			} else if (path.equals("/1.1/statuses/update_with_media.json")) {
				if (token == null || !mAccessTokens.containsKey(token)) {
					reply(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token\"}]}");
					return;
				}
				Map<String, byte[]> parts = multipart(ex);
				if (parts.get("status") == null || parts.get("media[]") == null) {
					reply(ex, 400, "{\"errors\":[{\"code\":44,\"message\":\"media parameter is missing\"}]}");
					return;
				}
				// Ids run 1, 2, 3 from the list size, and any status text is kept, unlike Twitter,
				// which gives large unique ids and rejects duplicate or over-long statuses.
				Tweet tweet = new Tweet(tweets.size() + 1, new String(parts.get("status"), UTF8),
						parts.get("media[]"));
				tweets.add(tweet);
				// Only id and text come back, where Twitter returns the whole status object with
				// its user, dates and media entities.
				reply(ex, 200, new JSONObject().put("id", tweet.id).put("text", tweet.text).toString());
			} else {
				reply(ex, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist\"}]}");
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private String newToken() {
		return Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong());
	}

	/** The oauth_* values of the Authorization header. */
	private static Map<String, String> oauthParams(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header != null) {
			Matcher m = OAUTH_PARAM.matcher(header);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			}
		}
		return params;
	}

	private static Map<String, String> query(String q) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (q != null) {
			for (String pair : q.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	/** Parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return parts;
		}
		String body = new String(ex.getRequestBody().readAllBytes(), LATIN1);
		for (String part : body.split(Pattern.quote("--" + type.substring(b + 9)))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (end < 0 || !name.find() || name.start() > end) {
				continue;
			}
			String content = part.substring(end + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			parts.put(name.group(1), content.getBytes(LATIN1));
		}
		return parts;
	}


	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF8);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
