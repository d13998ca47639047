/*
 * Each public method starts a parameter map with auth, adds its own keys (and offset and limit
 * through page), and sends it with post, or with postMultiPart when files may go along. Both
 * senders open a fresh connection through connection and hand the reply text to parse, which
 * throws for anything but a result of OK. The read helpers turn the JSON into model objects using
 * the opt getters, so a missing field becomes 0 or an empty string instead of an error. No state
 * is shared between calls besides the scheme given to the constructor.
 */
package com.minenia.voisnapcamera_android.net;

import com.minenia.voisnapcamera_android.exception.VoisnapAPIException;
import com.minenia.voisnapcamera_android.exception.VoisnapErrorType;
import com.minenia.voisnapcamera_android.model.AttractiveCollection;
import com.minenia.voisnapcamera_android.model.AttractiveMark;
import com.minenia.voisnapcamera_android.model.AuthInfo;
import com.minenia.voisnapcamera_android.model.Comment;
import com.minenia.voisnapcamera_android.model.CommentCollection;
import com.minenia.voisnapcamera_android.model.SocialRef;
import com.minenia.voisnapcamera_android.model.UserProfile;
import com.minenia.voisnapcamera_android.model.VoiceImage;
import com.minenia.voisnapcamera_android.model.VoiceImageCollection;
import com.minenia.voisnapcamera_android.model.VoiceImageDetail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.vellato.android.extension.net.HttpConnectionEx;
import jp.co.vellato.android.extension.net.HttpDefaultConnection;
import jp.co.vellato.android.extension.net.MultiPartParams;
import jp.co.vellato.android.extension.net.ParamType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VoisnapAPI over HttpConnectionEx. Every call posts its values, with the AuthInfo's token,
 * minenia_id and theme_id, to its endpoint constant (photo, voice and profile picture as multipart
 * files) and reads the JSON reply: {"result":"OK", ...} or {"result":"NG","error":"..."}. A reply
 * of NG becomes VoisnapAPIException; a failed connection stays IOException.
 */
public class VoisnapAPIImpl implements VoisnapAPI, VoisnapResponseKey {

	/*
	 * Request and reply names that VoisnapResponseKey does not have.
	 */
	public final static String RESULT_OK = "OK";
	/**
	 * Not read by parse, which only tests for RESULT_OK.
	 */
	public final static String RESULT_NG = "NG";
	/** error value of a favorite that is already registered */
	public final static String ERROR_ALREADY_REGIST = "already_regist";
	public final static String KEY_THEME_ID = "theme_id";
	public final static String KEY_BOOK_ID = "book_id";
	public final static String KEY_LOOK_MINENIA_ID = "look_minenia_id";
	public final static String KEY_LINK_BOOK_ID = "link_book_id";
	public final static String KEY_LINK_CHIP_ID = "link_chip_id";
	public final static String KEY_LINK_MINENIA_ID = "link_minenia_id";
	public final static String KEY_SORT = "sort";
	public final static String KEY_OFFSET = "offset";
	public final static String KEY_LIMIT = "limit";
	public final static String KEY_SINCE_ID = "since_id";
	public final static String KEY_LIST = "list";

	/** share_type values, as the device store keeps them: 3 private, 1 public */
	public final static int SHARE_PUBLIC = 1;
	/**
	 * readVoiceImage treats only 3 as private, so any other share_type value reads as public.
	 */
	public final static int SHARE_PRIVATE = 3;

	/**
	 * Passed with HTTP_PORT and HTTPS_PORT to each new connection.
	 */
	private final String mScheme;

	public VoisnapAPIImpl(String scheme) {
		mScheme = scheme;
	}

	@Override
	public boolean deleteAttractive(AuthInfo info, int bookId, AttractiveMark mark)
			throws VoisnapAPIException, IOException {
		Map<String, String> p = auth(info);
		p.put(KEY_BOOK_ID, String.valueOf(bookId));
		p.put(KEY_CHIP_ID, String.valueOf(mark.getChipId()));
		p.put(KEY_MARK, String.valueOf(mark.getAttractiveId()));
		// post throws for an NG reply or a failed connection, so true is the only value this can
		// return.
		post(SUTEKI_DELETE, p);
		return true;
	}

	@Override
	public int createAttractive(AuthInfo info, int bookId, int chipId, AttractiveMark mark)
			throws VoisnapAPIException, IOException {
		Map<String, String> p = auth(info);
		p.put(KEY_BOOK_ID, String.valueOf(bookId));
		p.put(KEY_CHIP_ID, String.valueOf(chipId));
		// optInt gives 0 when the reply has no KEY_MARK value.
		return post(SUTEKI_REGIST, p).optInt(KEY_MARK);
	}

	@Override
	public int createVoiceImageDetail(AuthInfo info, VoiceImageDetail detail)
			throws VoisnapAPIException, IOException {
		Map<String, String> p = chipParams(info, detail);
		// Only a new snap sends the chip type; editVoiceImageDetail sends the chip id instead.
		p.put(KEY_CHIP_TYPE, REGIST_CHIP_TYPE);
		// 0 when the reply has no KEY_POS_ID value.
		return postMultiPart(CHIP_REGIST, p, detail).optInt(KEY_POS_ID);
	}

	@Override
	public boolean editVoiceImageDetail(AuthInfo info, VoiceImageDetail detail)
			throws VoisnapAPIException, IOException {
		Map<String, String> p = chipParams(info, detail);
		// Photo and voice go up again only when their paths point at files on the device.
		p.put(KEY_CHIP_ID, String.valueOf(detail.getChipId()));
		postMultiPart(CHIP_CHANGE, p, detail);
		return true;
	}

	@Override
	public boolean deleteVoiceImageDetail(AuthInfo info, int bookId, int chipId)
			throws VoisnapAPIException, IOException {
		Map<String, String> p = auth(info);
		p.put(KEY_BOOK_ID, String.valueOf(bookId));
		p.put(KEY_CHIP_ID, String.valueOf(chipId));
		post(CHIP_DELETE, p);
		return true;
	}

	@Override
	public VoiceImageDetail getVoiceImageDetail(AuthInfo info, int chipId)
			throws VoisnapAPIException, IOException {
		Map<String, String> p = auth(info);
		p.put(KEY_CHIP_ID, String.valueOf(chipId));
		// The reply is one snap's fields at the top level, not a list.
		JSONObject json = post(CHIP, p);

		VoiceImageDetail detail = new VoiceImageDetail();
		// readVoiceImage fills the fields shared with list entries; the lines below add the ones
		// only the detail has.
		readVoiceImage(json, detail);
		detail.setImagePath(json.optString(KEY_PHOTO));
		detail.setVoicePath(json.optString(KEY_AUDIOFILE));
		detail.setViewCount(json.optInt(KEY_VIEW_COUNT));
		try {
			// the recording times travel in the client container as toExtraJSONObject wrote them
			detail.setExtraJSONObject(json.optString(KEY_CLIENT_CONTAINER1));
		} catch (JSONException e) {
			// A container that setExtraJSONObject cannot read fails the whole call rather than
			// giving back a detail without recording times.
			throw new VoisnapAPIException("No recording time", VoisnapErrorType.ERR_EXEC_API, e);
		}
		return detail;
	}

	@Override
	public boolean createComment(AuthInfo info, int bookId, int chipId, Comment comment)
			throws VoisnapAPIException, IOException {
		Map<String, String> p = auth(info);
		p.put(KEY_BOOK_ID, String.valueOf(bookId));
		p.put(KEY_CHIP_ID, String.valueOf(chipId));
		p.put(KEY_COMMENT, comment.getComment());
		post(COMMENT_REGIST, p);
		return true;
	}

	@Override
	public boolean deleteComment(AuthInfo info, int bookId, Comment comment)
			throws VoisnapAPIException, IOException {
		Map<String, String> p = auth(info);
		p.put(KEY_BOOK_ID, String.valueOf(bookId));
		p.put(KEY_CHIP_ID, String.valueOf(comment.getChipId()));
		p.put(KEY_COMMENT_ID, String.valueOf(comment.getCommentId()));
		post(COMMENT_DELETE, p);
		return true;
	}

	@Override
	public boolean editMyProfile(AuthInfo info, UserProfile profile)
			throws VoisnapAPIException, IOException {
		Map<String, String> p = auth(info);
		p.put(KEY_NICKNAME, profile.getNickName());
		p.put(KEY_PROFILE_COMMENT, profile.getMessage());
		List<MultiPartParams> parts = new ArrayList<MultiPartParams>();
		// A picture path that is not a file on the device is skipped, so the profile then goes up
		// with only its text parts.
		addFile(parts, KEY_PROFILE_THUMB, profile.getPorilePicturePath(), ParamType.image);
		postMultiPart(PROFILE_CHANGE, p, parts);
		return true;
	}

	/**
	 * mineniaId null reads the signed-in user's own profile.
	 */
	@Override
	public UserProfile getProfile(AuthInfo info, String mineniaId)
			throws VoisnapAPIException, IOException {
		Map<String, String> p = auth(info);
		// null is swapped for the caller's own id from info.
		p.put(KEY_LOOK_MINENIA_ID, mineniaId == null ? info.getMineniaId() : mineniaId);
		JSONObject json = post(PROFILE_GET, p);

		// The id comes from the reply, not from the request.
		UserProfile profile = new UserProfile(json.optString(KEY_MINENIA_ID));
		profile.setNickName(json.optString(KEY_NICKNAME));
		profile.setMessage(json.optString(KEY_PROFILE_COMMENT));
		profile.setPorilePicturePath(json.optString(KEY_PROFILE_THUMB));
		return profile;
	}

	/**
	 * With addLookMineniaId the snaps of the user chipMineniaId, otherwise the entries of the book
	 * bookId.
	 */
	@Override
	public VoiceImageCollection getVoiceImageList(AuthInfo info, int bookId,
			boolean addLookMineniaId, String chipMineniaId, int sortBy, int offset, int limit)
			throws VoisnapAPIException, IOException {
		Map<String, String> p = auth(info);
		p.put(KEY_BOOK_ID, String.valueOf(bookId));
		// Without the flag no user is sent, so the book id alone picks the entries.
		if (addLookMineniaId) {
			p.put(KEY_LOOK_MINENIA_ID, chipMineniaId);
		}
		p.put(KEY_SORT, String.valueOf(sortBy));
		// No list in the reply gives an empty array, so the collection comes back empty.
		JSONArray list = list(post(CHIP_LIST, page(p, offset, limit)), KEY_LIST);

		VoiceImageCollection images = new VoiceImageCollection(list.length());
		for (int i = 0; i < list.length(); i++) {
			// readVoiceImage returns the object it filled, so it can be added directly.
			images.add(readVoiceImage(list.optJSONObject(i), new VoiceImage()));
		}
		return images;
	}

	@Override
	public VoiceImageCollection getVoiceImageList(AuthInfo info, int bookId, int sortBy,
			int offset, int limit) throws VoisnapAPIException, IOException {
		// addLookMineniaId false means the null user id is never put in the map.
		return getVoiceImageList(info, bookId, false, null, sortBy, offset, limit);
	}

	@Override
	public AttractiveCollection getAttractiveCollection(AuthInfo info, int bookId, int chipId,
			int offset, int limit) throws VoisnapAPIException, IOException {
		Map<String, String> p = auth(info);
		p.put(KEY_BOOK_ID, String.valueOf(bookId));
		p.put(KEY_CHIP_ID, String.valueOf(chipId));
		// Each entry gets the shared fields from readSocialRef plus its mark id.
		return readMarks(post(SUTEKI, page(p, offset, limit)));
	}

	/**
	 * How many sutekis arrived on the user's snaps after the suteki latestId.
	 */
	@Override
	public int getAttractiveCount(AuthInfo info, int latestId)
			throws VoisnapAPIException, IOException {
		Map<String, String> p = auth(info);
		p.put(KEY_SINCE_ID, String.valueOf(latestId));
		// Sends offset 1 and limit 0, and only the count field of the reply is read, not any list.
		return post(SUTEKI_ALL, page(p, 1, 0)).optInt(KEY_SUTEKI_NUM);
	}

	/**
	 * The sutekis on the user's snaps after the suteki sinceId, newest first.
	 */
	@Override
	public AttractiveCollection getAttractiveAtAll(AuthInfo info, int offset, int limit,
			int sinceId) throws VoisnapAPIException, IOException {
		Map<String, String> p = auth(info);
		p.put(KEY_SINCE_ID, String.valueOf(sinceId));
		return readMarks(post(SUTEKI_ALL, page(p, offset, limit)));
	}

	@Override
	public CommentCollection getCommentCollection(AuthInfo info, int chipId, int bookId,
			int offset, int limit) throws VoisnapAPIException, IOException {
		Map<String, String> p = auth(info);
		p.put(KEY_BOOK_ID, String.valueOf(bookId));
		p.put(KEY_CHIP_ID, String.valueOf(chipId));
		return readComments(post(COMMENT, page(p, offset, limit)));
	}

	/**
	 * How many comments arrived on the user's snaps after the comment latestId.
	 */
	@Override
	public int getCommentCount(AuthInfo info, int latestId)
			throws VoisnapAPIException, IOException {
		Map<String, String> p = auth(info);
		p.put(KEY_SINCE_ID, String.valueOf(latestId));
		// Same request shape as getAttractiveCount, but to COMMENT_ALL, reading KEY_COMMENT_NUM.
		return post(COMMENT_ALL, page(p, 1, 0)).optInt(KEY_COMMENT_NUM);
	}

	@Override
	public CommentCollection getCommentAtAll(AuthInfo info, int offset, int limit, int sinceId)
			throws VoisnapAPIException, IOException {
		Map<String, String> p = auth(info);
		p.put(KEY_SINCE_ID, String.valueOf(sinceId));
		return readComments(post(COMMENT_ALL, page(p, offset, limit)));
	}

	/**
	 * Links the snap linkChipId of the book linkBookId into the user's favorite book.
	 * 
	 * @return the id of the link in the favorite book
	 */
	@Override
	public int addToMyFavorite(AuthInfo info, int linkBookId, int linkChipId)
			throws VoisnapAPIException, IOException {
		Map<String, String> p = auth(info);
		// The favorite book comes from info's book ids, so info must carry them in the
		// VOISNAP_FAVOR_BOOK slot.
		p.put(KEY_BOOK_ID, String.valueOf(info.getBookId()[AuthInfo.VOISNAP_FAVOR_BOOK]));
		p.put(KEY_LINK_BOOK_ID, String.valueOf(linkBookId));
		p.put(KEY_LINK_CHIP_ID, String.valueOf(linkChipId));
		return post(FAVORITE_REGIST, p).optInt(KEY_POS_ID);
	}

	/**
	 * chipId is the link's own id in the favorite book.
	 */
	@Override
	public boolean deleteMyFavorite(AuthInfo info, int chipId)
			throws VoisnapAPIException, IOException {
		Map<String, String> p = auth(info);
		// The favorite book is taken from info, not passed in, as in addToMyFavorite.
		p.put(KEY_BOOK_ID, String.valueOf(info.getBookId()[AuthInfo.VOISNAP_FAVOR_BOOK]));
		p.put(KEY_CHIP_ID, String.valueOf(chipId));
		post(FAVORITE_DELETE, p);
		return true;
	}

	/**
	 * Makes a book of the template templateId for the user.
	 * 
	 * @return the new book's id
	 */
	@Override
	public int createBook(String mineniaId, int themeId, String token, String templateId)
			throws VoisnapAPIException, IOException {
		// Builds an AuthInfo from the bare values, so this works before any AuthInfo is saved, as
		// DebugUserProfileCreator needs.
		Map<String, String> p = auth(new AuthInfo(token, mineniaId, themeId));
		p.put(KEY_CHIP_TYPE, templateId);
		// 0 when the reply has no KEY_NO value.
		return post(BOOK_MAKE, p).optInt(KEY_NO);
	}

	/**
	 * @return the ids of the user's link book and favorite book
	 *         (AuthInfo.VOISNAP_LINK_BOOK, VOISNAP_FAVOR_BOOK); 0 where the book does not exist
	 */
	@Override
	public int[] isExistMyBook(String mineniaId, int themeId, String token)
			throws VoisnapAPIException, IOException {
		// Like createBook, it needs no saved AuthInfo; a reply without a list gives {0, 0}.
		JSONArray list = list(post(BOOK_LIST, auth(new AuthInfo(token, mineniaId, themeId))), KEY_LIST);

		// Java fills the array with 0, so a slot whose template is not found stays 0; e.g. a list
		// holding only a link book numbered 12 gives link slot 12, favorite slot 0.
		int[] bookIds = new int[2];
		for (int i = 0; i < list.length(); i++) {
			JSONObject book = list.optJSONObject(i);
			String template = book.optString(KEY_CHIP_TYPE);
			// Entries with other templates are skipped; if two entries share a template, the later
			// one's number wins.
			if (LINK_BOOK_TEMPLATE_ID.equals(template)) {
				bookIds[AuthInfo.VOISNAP_LINK_BOOK] = book.optInt(KEY_NO);
			} else if (FAVORITE_BOOK_TEMPLATE_ID.equals(template)) {
				bookIds[AuthInfo.VOISNAP_FAVOR_BOOK] = book.optInt(KEY_NO);
			}
		}
		return bookIds;
	}

	/*
	 * request
	 */
	private Map<String, String> auth(AuthInfo info) {
		// A new map on each call, so callers can add keys without touching other requests.
		Map<String, String> p = new HashMap<String, String>();
		p.put(KEY_TOKEN, info.getAuthToken());
		p.put(KEY_MINENIA_ID, info.getMineniaId());
		p.put(KEY_THEME_ID, String.valueOf(info.getThemeId()));
		return p;
	}

	/** offset counts from 1 */
	private Map<String, String> page(Map<String, String> p, int offset, int limit) {
		// Writes into the map it is given and returns that same map, so it can wrap the argument
		// of post.
		p.put(KEY_OFFSET, String.valueOf(offset));
		p.put(KEY_LIMIT, String.valueOf(limit));
		return p;
	}

	private Map<String, String> chipParams(AuthInfo info, VoiceImageDetail detail) {
		Map<String, String> p = auth(info);
		p.put(KEY_BOOK_ID, String.valueOf(detail.getBookId()));
		p.put(KEY_TITLE, detail.getTitle());
		p.put(KEY_DETAIL, detail.getDetail());
		p.put(KEY_MEMORY_DATE, detail.getMemoryDate());
		// Maps the boolean onto the share_type values above: private becomes 3, anything else 1.
		p.put(KEY_SHARE_TYPE, String.valueOf(detail.isPrivate() ? SHARE_PRIVATE : SHARE_PUBLIC));
		// getVoiceImageDetail reads this container back with setExtraJSONObject.
		p.put(KEY_CLIENT_CONTAINER1, detail.toExtraJSONObject().toString());
		return p;
	}

	/**
	 * An edited snap keeps the server's URL where no new file was taken, so only files on the
	 * device go up.
	 */
	private void addFile(List<MultiPartParams> parts, String key, String path, ParamType type) {
		// A server URL is not a file, e.g. a profile picture path read by getProfile, so it is
		// left out.
		if (path != null && new File(path).isFile()) {
			parts.add(new MultiPartParams(key, path, type));
		}
	}

	private JSONObject postMultiPart(String url, Map<String, String> params, VoiceImageDetail detail)
			throws VoisnapAPIException, IOException {
		List<MultiPartParams> parts = new ArrayList<MultiPartParams>();
		// Missing local files leave the parts list without that file, and only the text parts are
		// sent.
		addFile(parts, KEY_PHOTO, detail.getImageAbsolutePath(), ParamType.image);
		// HttpApacheClientImpl has no content type for ParamType.audio; the voice is an mp4 file
		addFile(parts, KEY_AUDIOFILE, detail.getVoiceAbsolutePath(), ParamType.video);
		// The file parts come first, then the text parameters are appended after them.
		return postMultiPart(url, params, parts);
	}

	private JSONObject postMultiPart(String url, Map<String, String> params, List<MultiPartParams> parts)
			throws VoisnapAPIException, IOException {
		for (Map.Entry<String, String> param : params.entrySet()) {
			// A null value is sent as an empty text part; post hands its map on as it is.
			String value = param.getValue() == null ? "" : param.getValue();
			parts.add(new MultiPartParams(param.getKey(), value, ParamType.string));
		}
		// parse applies to multipart replies the same way as to plain posts.
		return parse(connection().postMultiPart(url, parts, null, "UTF-8"));
	}

	private JSONObject post(String url, Map<String, String> params)
			throws VoisnapAPIException, IOException {
		return parse(connection().postRequest(url, params));
	}

	private HttpConnectionEx connection() {
		// A new connection for each request; nothing is reused between calls.
		return HttpDefaultConnection.createHttpConnection(HttpDefaultConnection.HttpExVersion.VER_2x,
				mScheme, HTTP_PORT, HTTPS_PORT);
	}

	/*
	 * reply
	 */
	private JSONObject parse(String response) throws VoisnapAPIException {
		JSONObject json;
		try {
			json = new JSONObject(response);
		} catch (JSONException e) {
			// A reply that is not JSON at all counts as a failed API call, not as an IOException.
			throw new VoisnapAPIException("Illegal response", VoisnapErrorType.ERR_EXEC_API, e);
		}
		// Anything other than OK fails, a missing result included; e.g.
		// {"result":"NG","error":"already_regist"} gives ERR_ALREADY_REGIST, and any other error
		// text gives ERR_EXEC_API.
		if (!RESULT_OK.equals(json.optString(KEY_RESULT))) {
			String error = json.optString(KEY_ERROR);
			throw new VoisnapAPIException(error, ERROR_ALREADY_REGIST.equals(error)
					? VoisnapErrorType.ERR_ALREADY_REGIST : VoisnapErrorType.ERR_EXEC_API);
		}
		return json;
	}

	private JSONArray list(JSONObject json, String key) {
		JSONArray list = json.optJSONArray(key);
		// Callers loop over the result without a null check, so a missing list becomes an empty
		// array.
		return list == null ? new JSONArray() : list;
	}

	private VoiceImage readVoiceImage(JSONObject json, VoiceImage v) {
		v.setChipId(json.optInt(KEY_CHIP_ID));
		v.setBookId(json.optInt(KEY_BOOK_ID));
		v.setTitle(json.optString(KEY_TITLE));
		v.setDetail(json.optString(KEY_DETAIL));
		v.setThumbnailUrl(json.optString(KEY_THUMBNAIL));
		v.setMineniaId(json.optString(KEY_MINENIA_ID));
		v.setNickname(json.optString(KEY_NICKNAME));
		v.setMemoryDate(json.optString(KEY_MEMORY_DATE));
		v.setRegistDate(json.optString(KEY_REGIST_DATE));
		v.setChangeDate(json.optString(KEY_CHANGE_DATE));
		// Only share_type 3 reads as private; a missing value gives 0 and so reads as public.
		v.setPrivate(json.optInt(KEY_SHARE_TYPE) == SHARE_PRIVATE);
		v.setSutekiCount(json.optInt(KEY_SUTEKI_NUM));
		// the signed-in user's suteki on this snap, 0 when there is none
		v.setSutekiId(json.optInt(KEY_SUTEKI_FLAG));
		v.setCommentCount(json.optInt(KEY_COMMENT_NUM));
		// The link fields are 0 or empty for entries that do not come from a link.
		v.setLinkChipId(json.optInt(KEY_LINK_CHIP_ID));
		v.setLinkBookId(json.optInt(KEY_LINK_BOOK_ID));
		v.setLinkMineniaId(json.optString(KEY_LINK_MINENIA_ID));
		return v;
	}

	private void readSocialRef(JSONObject json, SocialRef ref) {
		// Fills the fields that marks and comments share; each reader then adds its own id.
		ref.setChipId(json.optInt(KEY_CHIP_ID));
		ref.setMineniaID(json.optString(KEY_MINENIA_ID));
		ref.setName(json.optString(KEY_NICKNAME));
		ref.setProfileThumbnail(json.optString(KEY_PROFILE_THUMB));
		ref.setChipThumnail(json.optString(KEY_THUMBNAIL));
		ref.setRegistDate(json.optString(KEY_REGIST_DATE));
	}

	private AttractiveCollection readMarks(JSONObject json) {
		JSONArray list = list(json, KEY_LIST);
		AttractiveCollection marks = new AttractiveCollection(list.length());
		for (int i = 0; i < list.length(); i++) {
			AttractiveMark mark = new AttractiveMark();
			readSocialRef(list.optJSONObject(i), mark);
			// Reads the same entry again for the field that only marks have.
			mark.setAttractiveID(list.optJSONObject(i).optInt(KEY_MARK));
			marks.add(mark);
		}
		return marks;
	}

	private CommentCollection readComments(JSONObject json) {
		// Comment replies keep their entries under KEY_COMMENT_LIST, not KEY_LIST as marks and
		// snaps do.
		JSONArray list = list(json, KEY_COMMENT_LIST);
		CommentCollection comments = new CommentCollection(list.length());
		for (int i = 0; i < list.length(); i++) {
			Comment comment = new Comment();
			readSocialRef(list.optJSONObject(i), comment);
			comment.setCommentId(list.optJSONObject(i).optInt(KEY_COMMENT_ID));
			comment.setComment(list.optJSONObject(i).optString(KEY_COMMENT));
			comments.add(comment);
		}
		return comments;
	}
}
