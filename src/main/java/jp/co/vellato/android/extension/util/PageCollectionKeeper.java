/*
 * Shows a sliding page of a list held in memory: the list keeps up to keepcount items and the page
 * spans mOffsetStart to mOffsetEnd. nextCollection and previousCollection move the page by limit
 * items in memory when it stays inside the held list, calling onPrepare and then onPostExecute
 * with a copy. Otherwise a GetDataTask asks the listener for more items in the background, splices
 * them in, resets the offsets and delivers the page through onPostExecute.
 */
package jp.co.vellato.android.extension.util;

import android.os.AsyncTask;

import com.minenia.voisnapcamera_android.VoisnapApplication;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 巨大なリスト系データをいい感じにページめくりさせるためのクラスです。<br>
 * 
 */
public class PageCollectionKeeper<T> {
	
	private LinkedList<T> mWholeCollection;
	private ProcessListener<T> mProcessListener;
	
	private int mOffsetStart;
	private int mOffsetEnd;
	
	private int mInternalSize = 100;
	
	
	public PageCollectionKeeper(ProcessListener<T> listener, List<T> src, int limit) {
		this(listener, 100, src, limit);
	}
	
	/**
	 * コンストラクタ
	 * @param processListener
	 * @param keepcount
	 * @param src
	 * @param limit
	 */
	public PageCollectionKeeper(ProcessListener<T> processListener, int keepcount, List<T> src, int limit) {
		
		if (processListener == null) {
			throw new NullPointerException("ProcessListener is null, THIS VALUE cannot be set null vallue!!!!");
		}
		
		mProcessListener = processListener;
		
		mWholeCollection = new LinkedList<T>(src);
		
		mOffsetStart = 0;
		// The end is exclusive for subList, as in the later offsets.
		mOffsetEnd = limit;
		
		mInternalSize = keepcount;
		
	}
	
	public int getKeepCount() {
		return mInternalSize;
	}
	
	/**
	 *テーブルの一つ次のをとる
	 * @param limit
	 */
	public void nextCollection(int limit) {
		
		if (limit < 1) {
			throw new IllegalArgumentException("Limit must be more than 1");
		}
		
		if (limit > mInternalSize) {
			throw new IllegalArgumentException("Limit must be under max keep count");
		}
		
		// Loads when the next page would pass the end of the held list or the keep count; with 100
		// held, keep 100, end 90 and limit 10 the move stays in memory.
		if(mOffsetEnd + limit > mWholeCollection.size() || mOffsetEnd + limit > mInternalSize) {
			new GetDataTask(false).execute(limit);
		}
		else {
			mProcessListener.onPrepare();
			
			// The start moves by limit rather than to the old end, so start 0, end 20 and limit 10
			// give the page 10 to 20.
			mOffsetStart += limit;
			mOffsetEnd = mOffsetStart + limit;

			
			VoisnapApplication.log("nextCollection()  size:" + mWholeCollection.size() + " offsetStart:" + mOffsetStart + " offsetEnd:" + mOffsetEnd);
			final ArrayList<T> pList = new ArrayList<T>(mWholeCollection.subList(mOffsetStart, mOffsetEnd));
			
			mProcessListener.onPostExecute(pList);
		}
		
	}
	
	/**
	 * テーブルの一つ前のを取る
	 * @param limit
	 */
	public void previousCollection(int limit) {
		
		if (limit < 1) {
			throw new IllegalArgumentException("Limit must be more than 1");
		}
		
		if (limit > mInternalSize) {
			throw new IllegalArgumentException("Limit must be under max keep count");
		}
		
		// With start 10 and limit 10 the new page is 0 to 10 in memory; start 5 triggers a load
		// instead.
		if((mOffsetStart - limit) < 0) {
			new GetDataTask(true).execute(limit);
		}
		else {
			mProcessListener.onPrepare();
			
			mOffsetStart -= limit;
			mOffsetEnd = (mOffsetStart + limit);
			
			final ArrayList<T> pList = new ArrayList<T>(mWholeCollection.subList(mOffsetStart, mOffsetEnd));
			
			mProcessListener.onPostExecute(pList);
		}
		
	}
	
	
	
	private class GetDataTask extends AsyncTask<Integer, Void, List<T>> {
		private boolean isUp = false;
		
		/**
		 * 
		 * @param isPrevious 前のデータを取得する場合true
		 */
		public GetDataTask(boolean isPrevious) {
			
			isUp = isPrevious;
		}
		
		@Override
		protected List<T> doInBackground(Integer... params) {
			
			// 表示するサイズ
			int returnSize = params[0];

			// Runs on a background thread, so the listener's item methods run there too, and the
			// list and offsets change off the main thread.
			List<T> newCollection;
			
			if (isUp) {
				newCollection = mProcessListener.getPreviousItems();
			}
			else {
				newCollection = mProcessListener.getNextItems();
			}

			
			/**
			 * 上の画像読み込んだとき
			 */
			if (isUp) {
				//保持数と同じ量を取得したか？
				if (newCollection.size() == mInternalSize) {
					//同じ場合 新しいリストオブジェクトに差し替え
					mWholeCollection = new LinkedList<T>(newCollection);
					
					// A full batch replaces the list and the page sits at its end: keep 100 and
					// returnSize 10 give 90 to 100.
					mOffsetStart = mWholeCollection.size() - returnSize;
					mOffsetEnd = mWholeCollection.size();					
				}
				else {
					// internalコレクションのにおさまるなら古いのから削除して追加
					int addedSize = newCollection.size();
					
					// 新規読み込み分を先頭に追加
					mWholeCollection.addAll(0, newCollection);
					
					VoisnapApplication.log("コレクションサイズ（削除前） " + mWholeCollection.size());
					
					// 末尾から追加分と同数の古いデータを削除
					mWholeCollection.subList(mWholeCollection.size() - addedSize, mWholeCollection.size()).clear();
					
					// Prepending then trimming the same count from the tail keeps the length, e.g.
					// 100 held plus 30 is cut back to 100; the page then starts at 0, shortened if
					// the list is below returnSize.
					if (mWholeCollection.size() < returnSize) {
						returnSize = mWholeCollection.size();
					}
							
					mOffsetStart = 0;
					mOffsetEnd = returnSize;	// 結局開始は0で返す
					
				}
			}
			
			/**
			 * ここから下の画像読み込んだ時
			 */
			else {
				
				//保持数と同じ量を取得したか？
				if (newCollection.size() == mInternalSize) {
					mWholeCollection = new LinkedList<T>(newCollection);
					
					mOffsetStart = 0;
					mOffsetEnd = mOffsetStart + returnSize;
				}
				else {
					
					// internalコレクションのにおさまるなら古いのから削除して追加
					int addedSize = newCollection.size();
					
					// 新規読み込み分を末尾に追加
					mWholeCollection.addAll(mWholeCollection.size(), newCollection);
					
					// 先頭から追加分と同数の古いデータを削除
					mWholeCollection.subList(0, addedSize).clear();
					
					if (mWholeCollection.size() < returnSize) {
						returnSize = mWholeCollection.size();
					}
					
					
					//10枚以下とかの枚数の場合はどのようにオフセットを取るか
					if (addedSize < returnSize) {
						// A short batch puts the page at the tail: 100 held, returnSize 10 and 4
						// added give 90 to 100.
						mOffsetEnd = mWholeCollection.size();
						mOffsetStart = mOffsetEnd - returnSize;

						// 足りない枚数がある場合は0に設定
						mOffsetStart = (mOffsetStart < 0)? 0 : mOffsetStart;
						
					}
					else {
						
						// 新規読み込み分
						mOffsetStart = mWholeCollection.size() - addedSize;
						// Otherwise the page starts at the first new item: 30 added to 100 held
						// give 70 to 80.
						mOffsetEnd = mOffsetStart + returnSize;	
					}

					
					
				}
				
			}
			
			// A copy, as in the synchronous paths, so later changes to the list don't reach it.
			return new ArrayList<T>(mWholeCollection.subList(mOffsetStart, mOffsetEnd));
		}

		@Override
		protected void onPostExecute(List<T> result) {
			super.onPostExecute(result);
			
			mProcessListener.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProcessListener.onPrepare();
		}
		
	}
	
	
	
	/**
	 * onPrepare and onPostExecute wrap each page change, on the main thread when a load runs;
	 * getNextItems and getPreviousItems run in the background and must return a non-null list,
	 * since its size is read.
	 */
	public interface ProcessListener<T> {
		
		void onPrepare();
		void onPostExecute(List<T> result);
		
		List<T> getNextItems();
		List<T> getPreviousItems();
		
	}

}
