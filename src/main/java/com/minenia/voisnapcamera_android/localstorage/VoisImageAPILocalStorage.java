/*
 * Implements the network API interface against on-device storage. Voice images are kept as files
 * under an app external folder and indexed in the SQLite table from LocalStorageDBHelper. One
 * shared instance is built on first request, and its constructor creates the db, thumbnail and
 * contents folders before opening the helper. Creating an entry makes a thumbnail, moves the photo
 * and sound into the contents folder and inserts a row whose id later serves as the chip id for
 * detail lookup and deletion. The remaining calls return fixed values or throw without touching
 * storage.
 */
package com.minenia.voisnapcamera_android.localstorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.minenia.voisnapcamera_android.VoisnapApplication;
import com.minenia.voisnapcamera_android.exception.VoisnapAPIException;
import com.minenia.voisnapcamera_android.exception.VoisnapErrorType;
import com.minenia.voisnapcamera_android.model.AttractiveCollection;
import com.minenia.voisnapcamera_android.model.AttractiveMark;
import com.minenia.voisnapcamera_android.model.AuthInfo;
import com.minenia.voisnapcamera_android.model.Comment;
import com.minenia.voisnapcamera_android.model.CommentCollection;
import com.minenia.voisnapcamera_android.model.UserProfile;
import com.minenia.voisnapcamera_android.model.VoiceImage;
import com.minenia.voisnapcamera_android.model.VoiceImageCollection;
import com.minenia.voisnapcamera_android.model.VoiceImageDetail;
import com.minenia.voisnapcamera_android.net.VoisnapAPI;
import com.minenia.voisnapcamera_android.net.VoisnapAPIImpl;

import java.io.File;
import java.io.IOException;

import jp.co.vellato.android.extension.StringEx;
import jp.co.vellato.android.extension.graphics.BitmapEx;

public class VoisImageAPILocalStorage implements VoisnapAPI {
	/**
	 * These static paths are filled by createLocalStorageFolder during construction, so they stay
	 * null until the first instance exists.
	 */
	private static String mDBDirPath;
	private static String mThumbnailDirPath;
	private static String mContentsDirPath;
	private LocalStorageDBHelper mDbHelper;
	
	private static VoisImageAPILocalStorage mInstance = null;
	
	/**
	 * The first call builds the instance with its Context; later calls return that same object and
	 * ignore the Context they pass.
	 */
	public static VoisImageAPILocalStorage createImageAPILocalStorage(Context c) {
		if (mInstance == null)
				mInstance = new VoisImageAPILocalStorage(c);
		
		return mInstance;
	}
	
	private VoisImageAPILocalStorage (Context c) {
				
		// Runs before the helper is made so that mDBDirPath is already set when it is passed
		// along.
		createLocalStorageFolder(c);
		mDbHelper = new LocalStorageDBHelper(c, mDBDirPath);
	}
	
	private void createLocalStorageFolder(Context c) {
		mDBDirPath = VoisnapApplication.getSystemUtility().getAppExternalFileDir("db");
		File dbDir = new File(mDBDirPath);
		
		if (!dbDir.exists())
			dbDir.mkdirs();
			
		
		// The thumbnail and contents folders sit inside the db folder; mkdirs also creates any
		// missing parent folders.
		mThumbnailDirPath = mDBDirPath + File.separator + "thumbnail";
		File thumbnail = new File(mThumbnailDirPath);
		
		if (!thumbnail.exists()) 
			thumbnail.mkdirs();
		
		
		mContentsDirPath = mDBDirPath + File.separator + "contents";
		File contents = new File(mContentsDirPath);
		
		if (!contents.exists())
			contents.mkdirs();		
	}
	
	private String createThumbnail(String imagePath) throws IOException {		
		// The file name comes from the current time string.
		String thumnailPath = mThumbnailDirPath + File.separator + StringEx.getCurrentTimeString() + ".jpeg";
		// The sampled decode is followed by a scale that forces exactly 128 by 128 pixels, so a
		// 4000x3000 photo ends up as a square, distorted image.
		Bitmap bm = BitmapEx.decodeSampleSizedFile(imagePath, 128, 128);
		bm = Bitmap.createScaledBitmap(bm, 128, 128, true);
		// Saved as JPEG at quality 50; the bitmap is recycled only after the save, because the
		// save still needs its pixels.
		BitmapEx.saveBitmap(thumnailPath, bm, Bitmap.CompressFormat.JPEG, 50);
		bm.recycle();
		
		return thumnailPath;
	}
	

	/**
	 * Turns each remaining cursor row into a VoiceImage summary using only list fields, leaving
	 * out recording times and the image and voice paths. A fresh cursor sits before its first row,
	 * so moveToNext visits each row once.
	 */
	private VoiceImageCollection setImageResult(Cursor c) {
		int id, title, detail, thumnail, bookId, isPrivate, memoryDate, updateTime;
		id = c.getColumnIndex("id");
		title = c.getColumnIndex("title");
		detail = c.getColumnIndex("detail");
		thumnail = c.getColumnIndex("thumbnail_path");
		bookId = c.getColumnIndex("book_id");
		isPrivate = c.getColumnIndex("is_private");
		memoryDate = c.getColumnIndex("memory_date");
		updateTime = c.getColumnIndex("update_time");
		
		VoiceImageCollection imageCollection = new VoiceImageCollection(c.getCount());
		
		while (c.moveToNext()) {
			VoiceImage v = new VoiceImage(c.getInt(id));
			v.setTitle(c.getString(title));
			v.setBookId(c.getInt(bookId));
			v.setDetail(c.getString(detail));
			v.setThumbnailUrl(c.getString(thumnail));	
			
			v.setChangeDate(c.getString(updateTime));
			v.setMemoryDate(c.getString(memoryDate));
			
			// Only the stored value SHARE_PRIVATE reads as private; any other number, SHARE_PUBLIC
			// included, reads as public.
			v.setPrivate(c.getInt(isPrivate)==VoisnapAPIImpl.SHARE_PRIVATE? true : false);
			
			imageCollection.add(v);
		}
		return imageCollection;
	}	
	
	
	
	/**
	 * Builds a full VoiceImageDetail from the cursor's first row only; callers pass a cursor
	 * filtered by id, so at most one row matches.
	 */
	public VoiceImageDetail setDetailResult(Cursor c) {
		int id, title, detail, thumnail, bookId, isPrivate, recordTime, after_time, imagePath, voice_path, updateTime, linevrId, memoryDate;
		
		id = c.getColumnIndex("id");
		title = c.getColumnIndex("title");
		detail = c.getColumnIndex("detail");
		thumnail = c.getColumnIndex("thumbnail_path");
		bookId = c.getColumnIndex("book_id");
		isPrivate = c.getColumnIndex("is_private");
		recordTime = c.getColumnIndex("record_time");
		after_time = c.getColumnIndex("after_time");
		imagePath = c.getColumnIndex("image_path");
		voice_path = c.getColumnIndex("voice_path");
		updateTime = c.getColumnIndex("update_time");
		linevrId = c.getColumnIndex("minenia_id");
		memoryDate = c.getColumnIndex("memory_date");
		
		c.moveToFirst();
		VoiceImageDetail v = new VoiceImageDetail(c.getInt(id));
		v.setMineniaId(c.getString(linevrId));
		v.setTitle(c.getString(title));
		v.setDetail(c.getString(detail));
		v.setBookId(c.getInt(bookId));
		v.setPrivate(c.getInt(isPrivate)==VoisnapAPIImpl.SHARE_PRIVATE? true : false);		
		v.setThumbnailUrl(c.getString(thumnail));
		
		v.setChangeDate(c.getString(updateTime));
		v.setMemoryDate(c.getString(memoryDate));
		
		// Total and after-recording times live in separate columns and are handed back as one
		// pair, total first.
		v.setRecordingTime(c.getInt(recordTime), c.getInt(after_time));
		
		v.setImagePath(c.getString(imagePath));	
		v.setVoicePath(c.getString(voice_path));	
		
		return v;
	}
	
	/**
	 * A token counts as usable when it is not blank; local storage uses the token only for this
	 * check.
	 */
	private boolean isEnableAuthInfo(AuthInfo auth) {
		return !StringEx.isBlank(auth.getAuthToken());
	}

	
	@Override
	public int[] isExistMyBook(String mineniaId, int themeId,
			String token) throws VoisnapAPIException, IOException {
		// Returns fixed values without reading storage or its arguments.
		return new int[] {100, 200};
	}

	@Override
	public int createBook(String mineniaId, int themeId, String token,
			String templateId) throws VoisnapAPIException, IOException {
		return 100;
	}

	@Override
	public int createVoiceImageDetail(AuthInfo info, VoiceImageDetail detail)
			throws VoisnapAPIException, IOException {		
		if (!isEnableAuthInfo(info))
			throw new VoisnapAPIException("Auth token is empty", VoisnapErrorType.ERR_VALIDATE_LENGTH);
		
		// The thumbnail is made from the photo's original path, so this must run before the photo
		// is moved below.
		String thumbnail = createThumbnail(detail.getImageAbsolutePath());	
		detail.setThumbnailUrl(thumbnail);		
		
		//CONTENTSディレクトリに写真を移動する
		String imageFilename = String.valueOf(System.currentTimeMillis()) + ".jpg"; 
		File src1 = new File(detail.getImageAbsolutePath());
		
		// Files are renamed into the contents folder under a millisecond time name. The image and
		// sound can get the same number but differ by extension.
		File dst1 = new File(mContentsDirPath + File.separator + imageFilename);
		src1.renameTo(dst1);	
		// The new paths are set on the model before the insert reads them through the model's path
		// getters.
		detail.setImagePath(dst1.getAbsolutePath());
		
		
		//CONTENTSディレクトリに音声を移動する
		String soundFilename = String.valueOf(System.currentTimeMillis()) + ".mp4"; 
		File src2 = new File(detail.getVoiceAbsolutePath());
		
		File dst2 = new File(mContentsDirPath + File.separator + soundFilename);			
		src2.renameTo(dst2);				
		detail.setVoicePath(dst2.getAbsolutePath());	
		detail.setMineniaId(info.getMineniaId());
		
		
		int ret;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Appending an empty string turns a null title into the text "null", which satisfies the
		// column's not null rule.
		values.put("title", detail.getTitle() + "");
		values.put("detail", detail.getDetail());
		values.put("minenia_id", detail.getMineniaId());
		values.put("thumbnail_path", detail.getThumbnailUrl());
		values.put("book_id", detail.getBookId());
		// 3 = private, 1 = public
		values.put("is_private", detail.isPrivate() ? VoisnapAPIImpl.SHARE_PRIVATE : VoisnapAPIImpl.SHARE_PUBLIC);			
		values.put("record_time", detail.getTotalRecordingTime());	
		values.put("after_time", detail.getAfterRecordingTime());	
		values.put("image_path", detail.getImageAbsolutePath());		
		values.put("voice_path", detail.getVoiceAbsolutePath());	
		values.put("update_time", detail.getChangeDate());
		values.put("memory_date", detail.getMemoryDate());
		
		// insert gives the new row id, or -1 on failure. The id, narrowed to int, is what callers
		// later pass as chipId.
		ret = (int) db.insert(LocalStorageDBHelper.VOICE_IMAGE_TABLE, null, values);

		if (ret == -1)
			throw new VoisnapAPIException("Post error", VoisnapErrorType.ERR_EXEC_API);
		
		db.close();
		return ret;
	}

	@Override
	public boolean editVoiceImageDetail(AuthInfo info, VoiceImageDetail detail)
			throws VoisnapAPIException, IOException {
		return false;
	}

	@Override
	public boolean deleteVoiceImageDetail(AuthInfo info, int bookId, int chipId)
			throws VoisnapAPIException, IOException {
		if (!isEnableAuthInfo(info))
			throw new VoisnapAPIException("Auth token is empty", VoisnapErrorType.ERR_VALIDATE_LENGTH);
		
		// The row is read first because its stored paths are needed to delete the image, voice and
		// thumbnail files; bookId plays no part.
		VoiceImageDetail detail = getVoiceImageDetail(info, chipId);
		
		new File(detail.getImageAbsolutePath()).delete();
		new File(detail.getVoiceAbsolutePath()).delete();
		new File(detail.getThumbnailUrl()).delete();
		
		SQLiteDatabase database = mDbHelper.getWritableDatabase();
		// chipId is an int, so the where clause holds only a number.
		String where  = "id = " + chipId;	
		int ret = database.delete(LocalStorageDBHelper.VOICE_IMAGE_TABLE, where, null);		
		database.close();		
        // True only when exactly one row was removed; zero rows gives false.
        return ret == 1 ? true : false;
	}

	/**
	 * Counts every row by loading the whole table, and unlike the API methods it makes no auth
	 * check.
	 */
	public int getVoiceImageCount() throws VoisnapAPIException {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// The order clause is appended to the table name, so the generated query selects all
		// columns ordered by id, newest first.
		Cursor c  = db.query(LocalStorageDBHelper.VOICE_IMAGE_TABLE + " order by id desc", 
				null ,
				null, null, 
				null, null, 
				null);
		
		if (c == null)
			throw new VoisnapAPIException("Failed to execute getting list", VoisnapErrorType.ERR_EXEC_API);
        
        int ret = c.getCount();
        c.close();
        
        if (db != null)
        	db.close();        
        
        return ret;
	}	
	
	@Override
	public VoiceImageCollection getVoiceImageList(AuthInfo info, int bookId,
			int sortOrder, int offset, int limit) throws VoisnapAPIException, IOException {
		// bookId, sortOrder, offset and limit are not used: every row comes back, highest id
		// first.
		if (!isEnableAuthInfo(info))
			throw new VoisnapAPIException("Auth token is empty", VoisnapErrorType.ERR_VALIDATE_LENGTH);
		
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		Cursor c  = db.query(LocalStorageDBHelper.VOICE_IMAGE_TABLE + " order by id desc", 
				null ,
				null, null, 
				null, null, 
				null);
		
		if (c == null)
			throw new VoisnapAPIException("Failed to execute getting list", VoisnapErrorType.ERR_EXEC_API);
		
        VoiceImageCollection images = setImageResult(c);
        c.close();
        
        if (db != null)
        	db.close();
        
        return images;
	}

	@Override
	public VoiceImageDetail getVoiceImageDetail(AuthInfo auth, int chipId)
			throws VoisnapAPIException, IOException {
		if (!isEnableAuthInfo(auth))
			throw new VoisnapAPIException("Auth token is empty", VoisnapErrorType.ERR_VALIDATE_LENGTH);
		
		// Only a query follows, so a readable handle is enough.
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		
		String where = "id = " + chipId;
		
		Cursor c  = db.query(LocalStorageDBHelper.VOICE_IMAGE_TABLE, 
				null, where ,
				null, null, 
				null, null, 
				null);
		
		if (c == null)
			throw new VoisnapAPIException("Failed to execute getting list", VoisnapErrorType.ERR_EXEC_API);
		
        // setDetailResult reads the first row, which here is the one whose id equals chipId.
        VoiceImageDetail image = setDetailResult(c);        
        c.close();
        
        if (db != null)
        	db.close();        
        
        return image;
	}

	/**
	 * This method and the interface methods after it return fixed results and leave storage
	 * untouched.
	 */
	@Override
	public AttractiveCollection getAttractiveCollection(AuthInfo info,
			int bookId, int chipId, int offset, int limit)
			throws VoisnapAPIException, IOException {
		return null;
	}

	@Override
	public CommentCollection getCommentCollection(AuthInfo info, int chipId,
			int bookId, int offset, int limit) throws VoisnapAPIException,
			IOException {
		return null;
	}

	@Override
	public boolean createComment(AuthInfo info, int bookId, int chipId,
			Comment comment) throws VoisnapAPIException, IOException {
		return false;
	}

	@Override
	public boolean deleteComment(AuthInfo info, int bookId, Comment comment)
			throws VoisnapAPIException, IOException {
		return false;
	}

	@Override
	public UserProfile getProfile(AuthInfo info, String lookMineniaId)
			throws VoisnapAPIException, IOException {
		return null;
	}

	@Override
	public boolean editMyProfile(AuthInfo info, UserProfile profile)
			throws VoisnapAPIException, IOException {
		return false;
	}

	@Override
	public boolean deleteAttractive(AuthInfo info, int bookId,
			AttractiveMark attractive) throws VoisnapAPIException, IOException {
		return false;
	}

	@Override
	public int createAttractive(AuthInfo info, int bookId, int chipId,
			AttractiveMark attractive) throws VoisnapAPIException, IOException {
		return -1;
	}
	
	/**
	 * Always throws with the already-registered error type, whatever the arguments.
	 */
	@Override
	public int addToMyFavorite(AuthInfo info, int linkBookId, int linkChipId)
			throws VoisnapAPIException, IOException {
		throw new VoisnapAPIException("おきにいりじゅーふくトーロク", VoisnapErrorType.ERR_ALREADY_REGIST);
	}

	@Override
	public boolean deleteMyFavorite(AuthInfo info, int chipId)
			throws VoisnapAPIException, IOException {
		return false;
	}

	@Override
	public int getAttractiveCount(AuthInfo info, int sutekiId)
			throws VoisnapAPIException, IOException {
		return 0;
	}

	@Override
	public int getCommentCount(AuthInfo info, int commentId)
			throws VoisnapAPIException, IOException {
		return 0;
	}

	@Override
	public AttractiveCollection getAttractiveAtAll(AuthInfo info, int offset,
			int limit, int sutekiId) throws VoisnapAPIException, IOException {
		return null;
	}

	@Override
	public CommentCollection getCommentAtAll(AuthInfo info, int offset,
			int limit, int sutekiId) throws VoisnapAPIException, IOException {
		return null;
	}

	/**
	 * This overload returns null, unlike the shorter overload that reads the table.
	 */
	@Override
	public VoiceImageCollection getVoiceImageList(AuthInfo info, int bookId,
			boolean addLookMineniaId, String chipMineniaId, int sortOrder,
			int offset, int limit) throws VoisnapAPIException, IOException {
		return null;
	}
}
