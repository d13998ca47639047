/*
 * A serializable model of a posted photo entry: chip id, book id, author and nickname, title and
 * description, privacy flag, counts, dates and the link-update ids. Title, detail, thumbnail and
 * nickname read null as an empty string, and the change date reads blank as EMPTY. The other date,
 * minenia id and link getters return the stored value as it is. The length constants are published
 * for callers, and the setters store values as given. VoiceImageDetail extends this class and
 * overrides the minenia id and comment count accessors with fields of its own.
 */
package com.minenia.voisnapcamera_android.model;

import java.io.Serializable;

import jp.co.vellato.android.extension.StringEx;

public class VoiceImage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared empty-string default, also used by VoiceImageDetail for its own minenia id field.
	 */
	protected static final String EMPTY = "";
	
	/**
	 * title max length
	 */
	public static int MAX_TITLE_LENGTH = 50;

	/**
	 * description max length
	 */
	public static int MAX_DETAIL_LENGTH = 65535;

	private int mBookId;

	/**
	 * On a VoiceImageDetail this field is never touched, because that subclass overrides both
	 * comment count accessors with its own field.
	 */
	private int mCommentCount;

	private String mRegistDate;

	public final int getBookId() {
		return mBookId;
	}

	public final void setBookId(int mBookId) {
		this.mBookId = mBookId;
	}

	public int getCommentCount() {
		return mCommentCount;
	}

	public void setCommentCount(int mCommentCount) {
		this.mCommentCount = mCommentCount;
	}

	public String getRegistDate() {
		return mRegistDate;
	}

	public void setRegistDate(String registDate) {
		this.mRegistDate = registDate;
	}

	/**
	 * title
	 */
	private String mTitle;

	/**
	 * author
	 */
	private String mMineniaId = EMPTY;

	/**
	 * nickname
	 */
	private String mNickname;

	/**
	 * description
	 */
	private String mDetail;

	/**
	 * isPrivate
	 */
	private boolean isPrivate = false;

	/**
	 * photo thumb nail url
	 */
	private String mThumbnailUrl;

	/**
	 * chip id
	 */
	private int mChipId;

	/**
	 * suteki count
	 */
	private int mSutekiCount;

	/**
	 * suteki id
	 */
	private int mSutekiId;
	
	/**
	 *  create date 
	 */
	private String mMemoryDate;
	
	/**
	 *  change date 
	 */
	private String mChangeDate;
	
	/**
	 * リンク更新用ChipID
	 */
	private int mLinkChipId;
	
	/**
	 * リンク更新用BookID
	 */
	private int mLinkBookId;
	
	/**
	 * リンク更新用LineverID
	 */
	private String mLinkMineniaId;

	/**
	 * Leaves every number at 0 and every string null, except the minenia id, which starts as
	 * EMPTY.
	 */
	public VoiceImage() {
	}

	public VoiceImage(int chipId) {
		mChipId = chipId;
	}

	/**
	 * @return the description
	 */
	public final String getDetail() {
		return mDetail == null ? "" : mDetail;
	}

	/**
	 * @param description the description to set
	 */
	public final void setDetail(String description) {
		this.mDetail = description;
	}

	public String getMemoryDate() {
		return mMemoryDate;
	}

	public void setMemoryDate(String createDate) {
		this.mMemoryDate = createDate;
	}

	/**
	 * Starts as EMPTY rather than null, but a null passed to the setter is returned unchanged.
	 */
	public String getMineniaId() {
		return mMineniaId;
	}

	public void setMineniaId(String author) {
		this.mMineniaId = author;
	}
	
	public void setChipId(int chipId){
		mChipId = chipId;
	}

	public int getChipId(){
		return mChipId;
	}

	public void setChangeDate(String updateDate){
		this.mChangeDate = updateDate;
	}
	
	public String getChangeDate(){
		// Uses StringEx.isBlank, so a blank change date also reads as EMPTY. Title and nickname
		// only map null.
		return StringEx.isBlank(mChangeDate) ? EMPTY : mChangeDate;
	}
	
	public final String getThumbnailUrl() {
		return mThumbnailUrl == null ? "" : mThumbnailUrl;
	}

	public final void setThumbnailUrl(String thumbnailUrl) {
		this.mThumbnailUrl = thumbnailUrl;
	}

	public final String getTitle() {
		return mTitle == null ? "" : mTitle;
	}

	public final void setTitle(String title) {
		this.mTitle = title;
	}

	public final String getNickname() {
		return mNickname == null ? "" : mNickname;
	}

	public final void setNickname(String mNickname) {
		this.mNickname = mNickname;
	}

	public final int getSutekiCount() {
		return mSutekiCount;
	}

	public void setSutekiCount(int sutekiCount) {
		this.mSutekiCount = sutekiCount; 
	}
	
	public int getSutekiId(){
		return mSutekiId;
	}

	public void setSutekiId(int sutekiId){
		this.mSutekiId = sutekiId;
	}
	
	public int getLinkChipId(){
		return mLinkChipId;
	}

	public void setLinkChipId(int linkChipId){
		this.mLinkChipId = linkChipId;
	}
	
	public int getLinkBookId(){
		return mLinkBookId;
	}

	public void setLinkBookId(int linkBookId){
		this.mLinkBookId = linkBookId;
	}

	public String getLinkMineniaId(){
		return mLinkMineniaId;
	}

	public void setLinkMineniaId(String linkMineniaId){
		this.mLinkMineniaId = linkMineniaId;
	}
	
	public final boolean isPrivate() {
		return isPrivate;
	}

	public final void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}
}
