/*
 * Stand-in for the app's web API server (the endpoint constants in VoisnapAPI, host
 * apps.minenia.com): not the real service. A small in-memory replacement served by
 * StubHttpsServer, speaking the wire format of VoisnapAPIImpl: form or multipart POSTs, JSON
 * replies {"result":"OK",...} or {"result":"NG","error":...}. It keeps users and profiles, books,
 * snaps with their uploaded files (served back under /web/files/), sutekis, comments and
 * favourites. Sign-in is a plain stand-in: a user is made on first sight of a minenia_id and
 * keeps the token it came with. The uploaded files are served back over plain HTTP (port 80),
 * where the app fetches them with its default "http" connection.
 */
package stubs;

import static com.minenia.voisnapcamera_android.net.VoisnapAPIImpl.*;

import com.minenia.voisnapcamera_android.net.VoisnapAPI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebApiStub implements HttpHandler {

	public static final String HOST = "apps.minenia.com";
	private static final String FILES = "/web/files/";
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	private static final class User {
		String id, token, nickname = "", message = "", picture = "";
	}

	private static final class Book {
		int id;
		String owner, template;
	}

	private static final class Snap {
		int id, bookId, shareType, views;
		String owner, title, detail, memoryDate, registDate, changeDate, container, photo = "", voice = "", thumb = "";
	}

	/** a snap's entry in a link or favourite book */
	private static final class Link {
		int id, bookId, snapId;
	}

	/** a suteki or a comment */
	private static final class Social {
		int id, snapId;
		String user, text, date;
	}

	private final Map<String, User> mUsers = new HashMap<String, User>();
	private final Map<Integer, Book> mBooks = new HashMap<Integer, Book>();
	private final Map<Integer, Snap> mSnaps = new LinkedHashMap<Integer, Snap>();
	private final List<Link> mLinks = new ArrayList<Link>();
	private final List<Social> mSutekis = new ArrayList<Social>();
	private final List<Social> mComments = new ArrayList<Social>();
	private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
	/** ids of everything; the tag books 1 to 6 are fixed */
	private int mLastId = 100;

	private static HttpServer sFileServer;
	private static volatile WebApiStub sCurrent;

	/** Serves a new, empty stand-in on the shared StubHttpsServer, its files on port 80 of HOST. */
	public static synchronized WebApiStub install() throws IOException {
		sCurrent = new WebApiStub();
		StubHttpsServer.register(HOST, sCurrent);
		StubHttpsServer.start();
		if (sFileServer == null) {
			sFileServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
			sFileServer.createContext(FILES, new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					sCurrent.handle(exchange);
				}
			});
			sFileServer.setExecutor(Executors.newCachedThreadPool());
			sFileServer.start();
		}
		return sCurrent;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] reply;
		String type = "application/json; charset=UTF-8";
		synchronized (this) {
			if (path.startsWith(FILES)) {
				reply = mFiles.get(path.substring(FILES.length()));
				if (reply == null) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				type = URLConnection.guessContentTypeFromName(path);
			} else {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, byte[]> uploads = new HashMap<String, byte[]>();
				readParams(exchange.getRequestHeaders().getFirst("Content-Type"), body, params, uploads);
				JSONObject json;
				try {
					json = call("https://" + HOST + path, params, uploads).put(KEY_RESULT, RESULT_OK);
				} catch (Exception e) {
					json = fail(e.getMessage());
				}
				reply = json.toString().getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private JSONObject call(String url, Map<String, String> p, Map<String, byte[]> uploads) throws JSONException {
		User me = signIn(p);
		JSONObject reply = new JSONObject();
		switch (url) {
		case VoisnapAPI.BOOK_LIST: {
			JSONArray list = new JSONArray();
			for (Book b : mBooks.values()) {
				if (b.owner.equals(me.id)) {
					list.put(new JSONObject().put(KEY_NO, b.id).put(KEY_CHIP_TYPE, b.template));
				}
			}
			return reply.put(KEY_LIST, list);
		}
		case VoisnapAPI.BOOK_MAKE: {
			Book b = new Book();
			b.id = ++mLastId;
			b.owner = me.id;
			b.template = p.get(KEY_CHIP_TYPE);
			mBooks.put(b.id, b);
			return reply.put(KEY_NO, b.id);
		}
		case VoisnapAPI.PROFILE_GET: {
			User u = mUsers.get(p.get(KEY_LOOK_MINENIA_ID));
			check(u != null, "no such user");
			return reply.put(KEY_MINENIA_ID, u.id).put(KEY_NICKNAME, u.nickname)
					.put(KEY_PROFILE_COMMENT, u.message).put(KEY_PROFILE_THUMB, u.picture);
		}
		case VoisnapAPI.PROFILE_CHANGE:
			me.nickname = p.get(KEY_NICKNAME);
			me.message = p.get(KEY_PROFILE_COMMENT);
			if (uploads.containsKey(KEY_PROFILE_THUMB)) {
				me.picture = save(p.get(KEY_PROFILE_THUMB), uploads.get(KEY_PROFILE_THUMB));
			}
			return reply;
		case VoisnapAPI.CHIP_REGIST: {
			check(uploads.containsKey(KEY_PHOTO) && uploads.containsKey(KEY_AUDIOFILE), "photo and voice needed");
			Snap s = new Snap();
			s.id = ++mLastId;
			s.owner = me.id;
			s.registDate = now();
			editSnap(s, p, uploads);
			mSnaps.put(s.id, s);
			// the poster's link book lists the post
			for (Book b : mBooks.values()) {
				if (b.owner.equals(me.id) && VoisnapAPI.LINK_BOOK_TEMPLATE_ID.equals(b.template)) {
					link(b.id, s.id);
				}
			}
			return reply.put(KEY_POS_ID, s.id);
		}
		case VoisnapAPI.CHIP_CHANGE: {
			Snap s = ownSnap(me, p);
			s.changeDate = now();
			editSnap(s, p, uploads);
			return reply;
		}
		case VoisnapAPI.CHIP_DELETE: {
			Snap s = ownSnap(me, p);
			mSnaps.remove(s.id);
			for (Link l : new ArrayList<Link>(mLinks)) {
				if (l.snapId == s.id) {
					mLinks.remove(l);
				}
			}
			removeAll(mSutekis, s.id);
			removeAll(mComments, s.id);
			return reply;
		}
		case VoisnapAPI.CHIP: {
			Snap s = snap(me, p);
			s.views++;
			return snapJson(s, me).put(KEY_PHOTO, s.photo).put(KEY_AUDIOFILE, s.voice)
					.put(KEY_VIEW_COUNT, s.views).put(KEY_CLIENT_CONTAINER1, s.container);
		}
		case VoisnapAPI.CHIP_LIST:
			return reply.put(KEY_LIST, page(chipList(me, p), p));
		case VoisnapAPI.SUTEKI_REGIST: {
			Snap s = snap(me, p);
			check(find(mSutekis, s.id, me.id) == null, "suteki already set");
			return reply.put(KEY_MARK, add(mSutekis, s.id, me.id, null));
		}
		case VoisnapAPI.SUTEKI_DELETE:
			check(mSutekis.remove(mine(mSutekis, me, p.get(KEY_MARK))), "no such suteki");
			return reply;
		case VoisnapAPI.SUTEKI:
			return reply.put(KEY_LIST, page(socialList(mSutekis, KEY_MARK, snap(me, p).id, null, 0), p));
		case VoisnapAPI.SUTEKI_ALL: {
			List<JSONObject> list = socialList(mSutekis, KEY_MARK, 0, me, Integer.parseInt(p.get(KEY_SINCE_ID)));
			return reply.put(KEY_SUTEKI_NUM, list.size()).put(KEY_LIST, page(list, p));
		}
		case VoisnapAPI.COMMENT_REGIST: {
			Snap s = snap(me, p);
			check(p.get(KEY_COMMENT).trim().length() > 0, "empty comment");
			add(mComments, s.id, me.id, p.get(KEY_COMMENT));
			return reply;
		}
		case VoisnapAPI.COMMENT_DELETE:
			check(mComments.remove(mine(mComments, me, p.get(KEY_COMMENT_ID))), "no such comment");
			return reply;
		case VoisnapAPI.COMMENT:
			return reply.put(KEY_COMMENT_LIST, page(socialList(mComments, KEY_COMMENT_ID, snap(me, p).id, null, 0), p));
		case VoisnapAPI.COMMENT_ALL: {
			List<JSONObject> list = socialList(mComments, KEY_COMMENT_ID, 0, me, Integer.parseInt(p.get(KEY_SINCE_ID)));
			return reply.put(KEY_COMMENT_NUM, list.size()).put(KEY_COMMENT_LIST, page(list, p));
		}
		case VoisnapAPI.FAVORITE_REGIST: {
			Book b = ownBook(me, p);
			Snap s = mSnaps.get(Integer.parseInt(p.get(KEY_LINK_CHIP_ID)));
			check(s != null, "no such snap");
			for (Link l : mLinks) {
				check(l.bookId != b.id || l.snapId != s.id, ERROR_ALREADY_REGIST);
			}
			return reply.put(KEY_POS_ID, link(b.id, s.id));
		}
		case VoisnapAPI.FAVORITE_DELETE: {
			Book b = ownBook(me, p);
			int id = Integer.parseInt(p.get(KEY_CHIP_ID));
			for (Link l : mLinks) {
				if (l.bookId == b.id && l.id == id) {
					mLinks.remove(l);
					return reply;
				}
			}
			throw new IllegalStateException("no such chip");
		}
		default:
			throw new IllegalStateException("unknown api " + url);
		}
	}

	/*
	 * store
	 */
	private User signIn(Map<String, String> p) {
		String id = p.get(KEY_MINENIA_ID);
		String token = p.get(KEY_TOKEN);
		check(id != null && id.length() > 0 && token != null && token.length() > 0, "not signed in");
		User u = mUsers.get(id);
		if (u == null) {
			u = new User();
			u.id = id;
			u.token = token;
			mUsers.put(id, u);
		}
		check(u.token.equals(token), "wrong token");
		return u;
	}

	private void editSnap(Snap s, Map<String, String> p, Map<String, byte[]> uploads) {
		s.bookId = Integer.parseInt(p.get(KEY_BOOK_ID));
		check(s.bookId >= VoisnapAPI.BOOK_HAPPY && s.bookId <= VoisnapAPI.BOOK_ONLY_SNS, "no such book");
		s.title = p.get(KEY_TITLE);
		s.detail = p.get(KEY_DETAIL);
		s.memoryDate = p.get(KEY_MEMORY_DATE);
		s.shareType = Integer.parseInt(p.get(KEY_SHARE_TYPE));
		s.container = p.get(KEY_CLIENT_CONTAINER1);
		if (uploads.containsKey(KEY_PHOTO)) {
			s.photo = save(p.get(KEY_PHOTO), uploads.get(KEY_PHOTO));
			s.thumb = save(".jpg", thumbnail(uploads.get(KEY_PHOTO)));
		}
		if (uploads.containsKey(KEY_AUDIOFILE)) {
			s.voice = save(p.get(KEY_AUDIOFILE), uploads.get(KEY_AUDIOFILE));
		}
	}

	/** a snap the user may see: public, or the user's own */
	private Snap snap(User me, Map<String, String> p) {
		Snap s = mSnaps.get(Integer.parseInt(p.get(KEY_CHIP_ID)));
		check(s != null && (s.shareType != SHARE_PRIVATE || s.owner.equals(me.id)), "no such snap");
		return s;
	}

	private Snap ownSnap(User me, Map<String, String> p) {
		Snap s = snap(me, p);
		check(s.owner.equals(me.id), "not the owner");
		return s;
	}

	private Book ownBook(User me, Map<String, String> p) {
		Book b = mBooks.get(Integer.parseInt(p.get(KEY_BOOK_ID)));
		check(b != null && b.owner.equals(me.id), "no such book");
		return b;
	}

	private int link(int bookId, int snapId) {
		Link l = new Link();
		l.id = ++mLastId;
		l.bookId = bookId;
		l.snapId = snapId;
		mLinks.add(l);
		return l.id;
	}

	private int add(List<Social> list, int snapId, String user, String text) {
		Social s = new Social();
		s.id = ++mLastId;
		s.snapId = snapId;
		s.user = user;
		s.text = text;
		s.date = now();
		list.add(s);
		return s.id;
	}

	private Social find(List<Social> list, int snapId, String user) {
		for (Social s : list) {
			if (s.snapId == snapId && s.user.equals(user)) {
				return s;
			}
		}
		return null;
	}

	private Social mine(List<Social> list, User me, String id) {
		for (Social s : list) {
			if (s.id == Integer.parseInt(id) && s.user.equals(me.id)) {
				return s;
			}
		}
		return null;
	}

	private void removeAll(List<Social> list, int snapId) {
		for (Social s : new ArrayList<Social>(list)) {
			if (s.snapId == snapId) {
				list.remove(s);
			}
		}
	}

	private int count(List<Social> list, int snapId) {
		int n = 0;
		for (Social s : list) {
			n += s.snapId == snapId ? 1 : 0;
		}
		return n;
	}

	/*
	 * replies
	 */
	private List<JSONObject> chipList(User me, Map<String, String> p) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		String look = p.get(KEY_LOOK_MINENIA_ID);
		int bookId = Integer.parseInt(p.get(KEY_BOOK_ID));
		if (look != null || bookId <= VoisnapAPI.BOOK_ONLY_SNS) {
			// a user's snaps, or a tag book's
			for (Snap s : mSnaps.values()) {
				if ((look != null ? s.owner.equals(look) : s.bookId == bookId)
						&& (s.shareType != SHARE_PRIVATE || s.owner.equals(me.id))) {
					list.add(snapJson(s, me));
				}
			}
		} else {
			// the entries of one of the user's own books
			ownBook(me, p);
			for (Link l : mLinks) {
				if (l.bookId == bookId) {
					list.add(snapJson(mSnaps.get(l.snapId), me).put(KEY_CHIP_ID, l.id));
				}
			}
		}
		Comparator<JSONObject> newest = new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt(KEY_CHIP_ID) - a.optInt(KEY_CHIP_ID);
			}
		};
		list.sort(newest);
		if (Integer.parseInt(p.get(KEY_SORT)) == VoisnapAPI.SORTBY_HOTTEST) {
			list.sort(new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return b.optInt(KEY_SUTEKI_NUM) - a.optInt(KEY_SUTEKI_NUM);
				}
			});
		}
		return list;
	}

	/** a snap seen by me; a plain snap links to itself */
	private JSONObject snapJson(Snap s, User me) throws JSONException {
		Social suteki = find(mSutekis, s.id, me.id);
		return new JSONObject().put(KEY_CHIP_ID, s.id).put(KEY_BOOK_ID, s.bookId).put(KEY_TITLE, s.title)
				.put(KEY_DETAIL, s.detail).put(KEY_THUMBNAIL, s.thumb).put(KEY_MINENIA_ID, s.owner)
				.put(KEY_NICKNAME, mUsers.get(s.owner).nickname).put(KEY_MEMORY_DATE, s.memoryDate)
				.put(KEY_REGIST_DATE, s.registDate).put(KEY_CHANGE_DATE, s.changeDate == null ? "" : s.changeDate)
				.put(KEY_SHARE_TYPE, s.shareType).put(KEY_SUTEKI_NUM, count(mSutekis, s.id))
				.put(KEY_COMMENT_NUM, count(mComments, s.id)).put(KEY_SUTEKI_FLAG, suteki == null ? 0 : suteki.id)
				.put(KEY_LINK_CHIP_ID, s.id).put(KEY_LINK_BOOK_ID, s.bookId).put(KEY_LINK_MINENIA_ID, s.owner);
	}

	/**
	 * Newest first: those on the snap snapId, or (owner given) those by others on the owner's snaps
	 * after the id since.
	 */
	private List<JSONObject> socialList(List<Social> all, String idKey, int snapId, User owner, int since)
			throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = all.size() - 1; i >= 0; i--) {
			Social s = all.get(i);
			Snap snap = mSnaps.get(s.snapId);
			if (owner == null ? s.snapId == snapId
					: snap.owner.equals(owner.id) && !s.user.equals(owner.id) && s.id > since) {
				User u = mUsers.get(s.user);
				list.add(new JSONObject().put(idKey, s.id).put(KEY_CHIP_ID, s.snapId).put(KEY_MINENIA_ID, u.id)
						.put(KEY_NICKNAME, u.nickname).put(KEY_PROFILE_THUMB, u.picture)
						.put(KEY_THUMBNAIL, snap.thumb).put(KEY_REGIST_DATE, s.date)
						.put(KEY_COMMENT, s.text == null ? "" : s.text));
			}
		}
		return list;
	}

	/** offset counts from 1 */
	private JSONArray page(List<JSONObject> list, Map<String, String> p) {
		int from = Math.max(Integer.parseInt(p.get(KEY_OFFSET)) - 1, 0);
		int to = Math.min(from + Integer.parseInt(p.get(KEY_LIMIT)), list.size());
		return new JSONArray(from < to ? list.subList(from, to) : new ArrayList<JSONObject>());
	}

	private static JSONObject fail(String error) {
		try {
			return new JSONObject().put(KEY_RESULT, RESULT_NG).put(KEY_ERROR, String.valueOf(error));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void check(boolean ok, String error) {
		if (!ok) {
			throw new IllegalStateException(error);
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/*
	 * files
	 */
	/** keeps the file under a new name with the uploaded name's extension and gives its URL */
	private String save(String uploadedName, byte[] data) {
		String file = (++mLastId) + uploadedName.substring(Math.max(uploadedName.lastIndexOf('.'), 0));
		mFiles.put(file, data);
		return "http://" + HOST + FILES + file;
	}

	/** 128 x 128 JPEG of the photo, or the photo itself when it does not decode */
	private static byte[] thumbnail(byte[] photo) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(photo));
			if (src == null) {
				return photo;
			}
			BufferedImage thumb = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = thumb.createGraphics();
			g.drawImage(src, 0, 0, 128, 128, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(thumb, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			return photo;
		}
	}

	/*
	 * request bodies: url-encoded form or multipart (a file part's value is its file name)
	 */
	private static void readParams(String type, byte[] body, Map<String, String> params, Map<String, byte[]> uploads)
			throws IOException {
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]*).*", "$1");
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher name = NAME.matcher(part);
				if (head < 0 || !name.find() || name.start() > head) {
					continue;
				}
				byte[] data = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				Matcher file = FILE_NAME.matcher(part.substring(0, head));
				if (file.find()) {
					uploads.put(name.group(1), data);
					params.put(name.group(1), file.group(1));
				} else {
					params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
		} else if (body.length > 0) {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

}
