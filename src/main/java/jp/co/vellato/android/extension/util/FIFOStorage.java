/*
 * Keeps a queue of strings in a ring of numbered slots inside the private "fifo" SharedPreferences
 * file, so the queue outlives the process. Each string is stored under its slot index as key, and
 * the ints "first" and "last", both 0 by default, mark the next slot to read and the next slot to
 * write. push writes at last and advances it; fetch reads at first and can call remove, which
 * deletes that slot and advances first. Every instance opens the same file, so all instances share
 * the slots and both indices.
 */
package jp.co.vellato.android.extension.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * FIFO(First In First Out)順に格納するためのストレージです。
 *
 */
public class FIFOStorage {
	
	private SharedPreferences mPref;
	/**
	 * Ring length; one slot always stays free, so at most mSize - 1 strings fit.
	 */
	private int mSize; 
	
	public static final int DEFAULT_MAX_SIZE = 50;

	private static final String FIRST = "first";
	private static final String LAST = "last";
	
	public FIFOStorage(Context context) {
		mPref = context.getSharedPreferences("fifo", Context.MODE_PRIVATE);
		
		mSize = DEFAULT_MAX_SIZE;
	}
	
	/**
	 * コンストラクタです
	 * @param size 設定するサイズ（2以上）
	 */
	public FIFOStorage(Context context, int size) {
		mPref = context.getSharedPreferences("fifo", Context.MODE_PRIVATE);
		
		if (size <= 1) {
			throw new IllegalArgumentException("size must be more than 1, at FIFOStrorage#Constoractor");
		}
		
		mSize = size;
	}
	
	/**
	 * データをストレージに格納します。
	 * @param e
	 * @return 最後尾であればfalse
	 */
	public synchronized boolean push(String e) {
		Editor editor = mPref.edit();
		
		boolean ret = true;
		
		int first = getFirstIndex();
		int last = getLastIndex();
		// Full when advancing last would reach first: with mSize 3, first 0 and last 2 the test is
		// (2+1)%3 == 0, so push returns false once two strings are held.
		if ((last + 1) % mSize == first ) {
			ret = false;
		}
		else {
			editor.putString(String.valueOf(last), e.toString());
		
			last++;
			last %= mSize;
			// The new last index is committed in the same editor as the slot string, below.
			editor.putInt(LAST, last);
			
			editor.commit();
		}
		
		return ret;
	}
	
	/**
	 * データを取り出します。先に入れたデータが取り出されます。
	 * 取り出された後は削除されます
	 * @return
	 */
	public synchronized String fetch() {
		return fetch(true);
	}
	
	/**
	 * データを取り出します。先に入れたデータが取り出されます。
	 * @param remove 取り出されたデータをストレージから削除します。
	 * @return
	 */
	public synchronized String fetch(boolean remove) {
		int first = getFirstIndex();
		
		String ret = mPref.getString(String.valueOf(first), null);
		
		if (remove) {
			remove();
		}
		
		return ret;
	}
	
	/**
	 * ストレージの先頭に格納されたデータを削除し、インデックスを進めます。
	 * @return 空であればfalse
	 */
	public synchronized boolean remove() {
		Editor editor = mPref.edit();
		
		boolean ret = true;
		
		int first = getFirstIndex();
		int last = getLastIndex();
		// Equal indices mean empty, which is why push stops one slot short of first.
		if (last == first) {
			ret = false;
		}
		else {
			editor.remove(String.valueOf(first)).commit();
			
			++first;
			first %= mSize;
			setFirstIndex(first);
		}
		
		return ret;
	}
	
	/**
	 * ストレージ内のデータを完全にクリアします。
	 */
	public synchronized void clearAll() {
		// This also drops "first" and "last", so both read as 0 again.
		mPref.edit().clear().commit();
	}
	
	/**
	 * ストレージ内のデータ数を返します。
	 * @return
	 */
	public synchronized int getSize() {
		int first = getFirstIndex();
		int last = getLastIndex();
		
		if (first <= last) {
			return last - first;
		}
		else {
			// Wrapped case: with mSize 50, first 48 and last 2 the strings sit in slots 48, 49, 0
			// and 1, giving 50 - 48 + 2 = 4.
			return mSize - first + last;
		}
	}
	
	/**
	 * ストレージ内にデータはあるかな
	 * @return
	 */
	public synchronized boolean isEmpty() {
		return getLastIndex() == getFirstIndex();
	}
	
	/**
	 * 取り出しのインデックス位置を保持します。
	 * @param index
	 */
	private void setFirstIndex(int index) {
		mPref.edit().putInt(FIRST, index).commit();
	}
	
	/**
	 * 追加のインデックス位置を返します。
	 * @return
	 */
	private int getLastIndex() {
		return mPref.getInt(LAST, 0);
	}
	
	/**
	 * 取り出しのインデックス位置を返します。
	 * @return
	 */
	private int getFirstIndex() {
		return mPref.getInt(FIRST, 0);
	}
	
	
}
