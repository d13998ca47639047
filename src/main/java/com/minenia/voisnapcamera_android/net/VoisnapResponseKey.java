/*
 * Holds the field names used in Voisnap API responses and requests as string constants. Because
 * they live in an interface, any class that implements it can use them without a prefix. Each
 * value must match the server's field name character for character; a mismatch still compiles and
 * only shows up at run time.
 */
package com.minenia.voisnapcamera_android.net;

/**
 * VoisnapAPIのレスポンスのIDを格納する定数を同一のクラス階層に対して定義する。
 */
public interface VoisnapResponseKey {

	/**
	 * Names the fields for a call's result and its error; keep these in step with the server.
	 */
	final public static String KEY_RESULT = "result";
	final public static String KEY_ERROR = "error";
	final public static String KEY_REGIST_DATE = "regist_date";
	final public static String KEY_CHANGE_DATE = "change_date";

	final public static String KEY_SUTEKI_FLAG = "suteki_flag";
	final public static String KEY_MEMORY_DATE = "memory_date";

	/**
	 * The user id field; VoisnapAPI passes the same kind of id as mineniaId to getProfile,
	 * createBook and isExistMyBook.
	 */
	final public static String KEY_MINENIA_ID = "minenia_id";
	final public static String KEY_THUMBNAIL = "thumbnail";

	final public static String KEY_TITLE = "title";
	final public static String KEY_COMMENT = "comment";
	final public static String KEY_WEATHER = "weather";

	final public static String KEY_NICKNAME = "nickname";
	final public static String KEY_SEX = "sex";
	final public static String KEY_BORN = "born";
	final public static String KEY_COUNTRY = "country";
	final public static String KEY_PROFILE_THUMB = "profile_thumb";
	final public static String KEY_PROFILE_COMMENT = "profile_comment";
	final public static String KEY_LONGITUDE = "longitude";
	final public static String KEY_LATITUDE = "latitude";
	final public static String KEY_ADDRESS = "address";

	final public static String KEY_CHIP_ID = "chip_id";
	final public static String KEY_FILE_NAME = "file_name";

	final public static String KEY_MOVIE = "movie";
	final public static String KEY_AUDIOFILE = "audiofile";
	final public static String KEY_PHOTO = "photo";
	final public static String KEY_NAME = "name";
	final public static String KEY_URL = "url";

	final public static String KEY_DETAIL = "detail";
	final public static String KEY_CLIENT_CONTAINER1 = "client_container1";
	final public static String KEY_CLIENT_CONTAINER2 = "client_container2";

	/**
	 * Per the createVoiceImageDetail doc in VoisnapAPI, the id of a newly created chip comes back
	 * under this name.
	 */
	final public static String KEY_POS_ID = "pos_id";
	final public static String KEY_MARK = "mark";
	final public static String KEY_SUTEKI_NUM = "suteki_num";
	final public static String KEY_HOSHI = "hoshi";
	final public static String KEY_SUTEKI_USER = "suteki_user";
	/**
	 * The suteki totals come as an overall count plus separate female and male counts, and the
	 * comment keys below follow the same three-way pattern.
	 */
	final public static String KEY_SUTEKI_FEMALE_NUM = "suteki_female_num";
	final public static String KEY_SUTEKI_MALE_NUM = "suteki_male_num";

	final public static String KEY_COMMENT_NUM = "comment_num";
	final public static String KEY_COMMENT_FEMALE_NUM = "comment_female_num";
	final public static String KEY_COMMENT_MALE_NUM = "comment_male_num";

	final public static String KEY_COMMENT_LIST = "comment_list";
	final public static String KEY_COMMENT_ID = "comment_id";

	/**
	 * アルバムで使う
	 */
	final public static String KEY_NO = "no";
	final public static String KEY_CHIP_TYPE = "chip_type";
	final public static String KEY_CHIPLISTPIC = "chiplistpic";
	final public static String KEY_BOOKPIC = "bookpic";
	final public static String KEY_VIEW_COUNT = "view_count";
	final public static String KEY_SHARE_TYPE = "share_type";
	
	/**
	 * VoisnapAPI、APIキー内のその他小分類で使う
	 */
	final public static String KEY_ETCFILE = "etcfile";
	final public static String KEY_TOKEN = "token";
}
