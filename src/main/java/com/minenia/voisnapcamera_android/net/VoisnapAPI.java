package com.minenia.voisnapcamera_android.net;

import com.minenia.voisnapcamera_android.config.VoisnapConfig;
import com.minenia.voisnapcamera_android.exception.VoisnapAPIException;
import com.minenia.voisnapcamera_android.model.AttractiveCollection;
import com.minenia.voisnapcamera_android.model.AttractiveMark;
import com.minenia.voisnapcamera_android.model.AuthInfo;
import com.minenia.voisnapcamera_android.model.Comment;
import com.minenia.voisnapcamera_android.model.CommentCollection;
import com.minenia.voisnapcamera_android.model.UserProfile;
import com.minenia.voisnapcamera_android.model.VoiceImageCollection;
import com.minenia.voisnapcamera_android.model.VoiceImageDetail;

import java.io.IOException;

/**
 * Client contract for the Voisnap web API. The endpoint constants are absolute HTTPS URLs, so the
 * scheme passed to the implementation does not rewrite them.
 */
public interface VoisnapAPI extends VoisnapConfig {

	/**
	 * 新着順
	 */
	public final static int SORTBY_NEWEST = 1;
	/**
	 * 人気順
	 */
	public final static int SORTBY_HOTTEST = 2;

	/**
	 * Default ports for the two schemes the implementation can be created with.
	 */
	public final static int HTTP_PORT = 80;
	public final static int HTTPS_PORT = 443;
	/**
	 * Fixed ID sent to the server as a string. Keep it byte-for-byte as it is.
	 */
	public final static String VOISNAP_MINENIA_ID = "L00000wo8repkr1kkj95";

	public final static String PROFILE_GET = "https://apps.minenia.com/web/php/app_profile_get.php";
	public final static String PROFILE_CHANGE = "https://apps.minenia.com/web/php/app_profile_change.php";

	public final static String CHIP_LIST = "https://apps.minenia.com/web/php/app_voisnap_chip_list.php";
	public final static String CHIP = "https://apps.minenia.com/web/php/app_chip.php";
	public final static String CHIP_REGIST = "https://apps.minenia.com/web/php/app_voisnap_chip_regist.php";
	public final static String THUMNAIL_GET = "https://apps.minenia.com/web/php/app_chip_thumbnail_get.php";
	public final static String CHIP_CHANGE = "https://apps.minenia.com/web/php/app_chip_change.php";
	public final static String CHIP_DELETE = "https://apps.minenia.com/web/php/app_voisnap_chip_delete.php";

	/**
	 * The suteki endpoints back the attractive-mark methods below: single, list, create and
	 * delete.
	 */
	public final static String SUTEKI = "https://apps.minenia.com/web/php/app_suteki.php";
	public final static String SUTEKI_ALL = "https://apps.minenia.com/web/php/app_suteki_all.php";
	public final static String SUTEKI_REGIST = "https://apps.minenia.com/web/php/app_suteki_regist.php";
	public final static String SUTEKI_DELETE = "https://apps.minenia.com/web/php/app_suteki_delete.php";

	public final static String COMMENT = "https://apps.minenia.com/web/php/app_comment.php";
	public final static String COMMENT_ALL = "https://apps.minenia.com/web/php/app_comment_all.php";
	public final static String COMMENT_REGIST = "https://apps.minenia.com/web/php/app_comment_regist.php";
	public final static String COMMENT_DELETE = "https://apps.minenia.com/web/php/app_comment_delete.php";

	public final static String FAVORITE_REGIST = "https://apps.minenia.com/web/php/app_favorite_regist.php";
	/**
	 * This points at the chip delete script, not a favorite-specific script. deleteMyFavorite
	 * therefore shares its endpoint path style with chip removal.
	 */
	public final static String FAVORITE_DELETE = "https://apps.minenia.com/web/php/app_chip_delete.php";

	/**
	 * These codes are compared as strings, so leading zeros matter. Do not turn them into numbers.
	 */
	public final static String REGIST_CHIP_TYPE = "00050001";
	public final static String FAVORITE_BOOK_TEMPLATE_ID = "00050007";
	public final static String LINK_BOOK_TEMPLATE_ID = "00050006";

	public final static String BOOK_LIST = "https://apps.minenia.com/web/php/app_book_list.php";
	public final static String BOOK_MAKE = "https://apps.minenia.com/web/php/app_book_make.php";
	
	/**
	 * Ids of the app's shared books, sent as bookId. They run 1 to 6 and must stay in
	 * step with the server.
	 */
	public final static int BOOK_HAPPY = 1;
	public final static int BOOK_HEALING = 2;
	public final static int BOOK_CUTE = 3;
	public final static int BOOK_FUNNY = 4;
	public final static int BOOK_SURPRISE = 5;
	public final static int BOOK_ONLY_SNS = 6;

	/**アトラクティブを削除する
	 * 
	 * @param info
	 * @param bookId
	 * @param mark 削除対象となるアトラクティブ
	 * @throws VoisnapAPIException はAPIの実行に際し、エラーが起きた時の要因を格納したExceptionである
	 * @throws IOException はインターネットのエラーが起きた時の要因を格納したExceptionである
	 */
	public boolean deleteAttractive(AuthInfo info, int bookId, AttractiveMark mark)
			throws VoisnapAPIException, IOException;

	/**アトラクティブを付与する
	 * 
	 * @param info
	 * @param chipId 付与先となるチップのID
	 * @throws VoisnapAPIException はAPIの実行に際し、エラーが起きた時の要因を格納したExceptionである
	 * @throws IOException はインターネットのエラーが起きた時の要因を格納したExceptionである
	 */
	public int createAttractive(AuthInfo info, int bookId, int chipId,
			AttractiveMark mark) throws VoisnapAPIException, IOException;

	/**
	 * VoiceImage（チップ）を作成する。
	 * 
	 * @param info
	 * @param detail
	 * @return 付与したチップのID pos_id。
	 * 
	 * @throws VoisnapAPIException はAPIの実行に際し、エラーが起きた時の要因を格納したExceptionである
	 * @throws IOException はインターネットのエラーが起きた時の要因を格納したExceptionである
	 */
	public int createVoiceImageDetail(AuthInfo info, VoiceImageDetail detail)
			throws VoisnapAPIException, IOException;

	/**
	 * VoiceImage（チップ）の投稿を編集する。
	 * 
	 * @param info
	 * @param detail
	 *            編集内容を格納したVoiceImageDetail
	 * 
	 * @throws VoisnapAPIException はAPIの実行に際し、エラーが起きた時の要因を格納したExceptionである
	 * @throws IOException はインターネットのエラーが起きた時の要因を格納したExceptionである
	 * 
	 */
	public boolean editVoiceImageDetail(AuthInfo info,
			VoiceImageDetail detail) throws VoisnapAPIException, IOException;

	/**
	 * VoiceImage（チップ）の投稿を削除する。 すなわち、すべてのデータを消去する。
	 * 
	 * @param info
	 *            ユーザの承認 情報
	 * @param chipId
	 *            消去するチップのID
	 * @throws VoisnapAPIException はAPIの実行に際し、エラーが起きた時の要因を格納したExceptionである
	 * @throws IOException はインターネットのエラーが起きた時の要因を格納したExceptionである
	 */
	public boolean deleteVoiceImageDetail(AuthInfo info, int bookId, int chipId)
			throws VoisnapAPIException, IOException;

	/**
	 * 指定したIDを持つVoiceImage（チップ）の情報を取得します。
	 * 
	 * @param info
	 * @param id
	 *            チップのID
	 * 
	 * @return 指定したIDを持つチップの情報を集めたVoiceImageDetailオブジェクト
	 * 
	 * @throws VoisnapAPIException はAPIの実行に際し、エラーが起きた時の要因を格納したExceptionである
	 * @throws IOException はインターネットのエラーが起きた時の要因を格納したExceptionである
	 * 
	 */
	public VoiceImageDetail getVoiceImageDetail(AuthInfo info, int id)
			throws VoisnapAPIException, IOException;

	/**
	 * コメントを投稿します
	 * 
	 * @throws VoisnapAPIException はAPIの実行に際し、エラーが起きた時の要因を格納したExceptionである
	 * @throws IOException はインターネットのエラーが起きた時の要因を格納したExceptionである
	 */
	public boolean createComment(AuthInfo info, int bookId, int chipId,
			Comment comment) throws VoisnapAPIException, IOException;

	/**
	 * コメントを削除します
	 * 
	 * @throws VoisnapAPIException はAPIの実行に際し、エラーが起きた時の要因を格納したExceptionである
	 * @throws IOException はインターネットのエラーが起きた時の要因を格納したExceptionである
	 */
	public boolean deleteComment(AuthInfo info, int bookId, Comment comment)
			throws VoisnapAPIException, IOException;

	/**
	 * Both profile methods here take an AuthInfo plus a target and report server errors separately
	 * from network errors.
	 */
	public boolean editMyProfile(AuthInfo authInfo, UserProfile profile)
			throws VoisnapAPIException, IOException;

	public UserProfile getProfile(AuthInfo authInfo, String mineniaId)
			throws VoisnapAPIException, IOException;

	/**
	 * VoiceImage（チップ）の一覧を取得する。
	 * 
	 * @throws VoisnapAPIException はAPIの実行に際し、エラーが起きた時の要因を格納したExceptionである
	 * @throws IOException はインターネットのエラーが起きた時の要因を格納したExceptionである
	 */
	public VoiceImageCollection getVoiceImageList(AuthInfo info,
			int bookId, boolean addLookMineniaId, String chipMineniaId, int sortBy,
			final int offset, final int limit) throws VoisnapAPIException,
			IOException;

	/**
	 * This overload lists the book bookId, with no user filter.
	 */
	public VoiceImageCollection getVoiceImageList(AuthInfo authInfo,
			int bookId, int sortBy, final int offset, final int limit)
			throws VoisnapAPIException, IOException;

	public AttractiveCollection getAttractiveCollection(AuthInfo info,
			int bookId, int chipId, final int offset, final int limit)
			throws VoisnapAPIException, IOException;

	public int getAttractiveCount(AuthInfo info, int latestId)
			throws VoisnapAPIException, IOException;

	/**
	 * The "AtAll" variants cover all of the user's snaps: the items after sinceId, newest
	 * first.
	 */
	public AttractiveCollection getAttractiveAtAll(AuthInfo info, int offset,
			int limit, int sinceId) throws VoisnapAPIException, IOException;

	public CommentCollection getCommentCollection(AuthInfo info, int chipId,
			int bookId, final int offset, final int limit)
			throws VoisnapAPIException, IOException;

	public int getCommentCount(AuthInfo info, int latestId)
			throws VoisnapAPIException, IOException;

	public CommentCollection getCommentAtAll(AuthInfo info, int offset,
			int limit, int sinceId) throws VoisnapAPIException, IOException;

	public int addToMyFavorite(AuthInfo info, int linkBookId, int linkChipId)
			throws VoisnapAPIException, IOException;

	public boolean deleteMyFavorite(AuthInfo info, int chipId)
			throws VoisnapAPIException, IOException;
	
	/**
	 * This is the only call here that takes no AuthInfo. The user is identified by mineniaId
	 * alone.
	 */
	public int createBook(String mineniaId, int themeId, String token, String templateId) throws VoisnapAPIException, IOException;
	
	/**アルバムのデータが既に存在するかどうかを判断する
	 * 
	 * @param mineniaId
	 * @param themeId
	 * @param token
	 * @throws VoisnapAPIException
	 * @throws IOException
	 */
	public int[] isExistMyBook(final String mineniaId, final int themeId, String token) throws VoisnapAPIException, IOException;
	
}
