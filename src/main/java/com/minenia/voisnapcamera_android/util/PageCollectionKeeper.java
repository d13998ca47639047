package com.minenia.voisnapcamera_android.util;

import android.os.AsyncTask;

import com.minenia.voisnapcamera_android.VoisnapApplication;

import java.util.ArrayList;

/**ページ情報をできるだけ保持し、すでに得た物は取得しない。これをなるべく頑張るようにするクラス
 * 
 *
 * @param <T>
 */
public class PageCollectionKeeper<T> {

	/**
	 * Default size of one cached block fetched from the listener.
	 */
	private static final int MAX_KEEP_COUNT = 100;

	/**
	 * This is also the upper bound on any single page limit.
	 */
	private int mKeepCount = MAX_KEEP_COUNT;
	private ArrayList<T> mcollection;
	private int mOffsetStart;
	private int mOffsetEnd;
	private int mKeepOffset;
	private ProcessListener<T> mProcessListener;

	public PageCollectionKeeper(final ProcessListener<T> l) {
		this(l, MAX_KEEP_COUNT);
	}

	public PageCollectionKeeper(final ProcessListener<T> l, final int keepCount) {
		if (l == null)
			throw new NullPointerException(
					"ProcessListener is null, THIS VALUE cannot be set null vallue!!!!");
		mProcessListener = l;
		mKeepCount = keepCount;

		mcollection = new ArrayList<T>(keepCount);
		VoisnapApplication.log("Process Listener is initialized, Keep Count is "
				+ keepCount);
	}

	public int getKeepCount() {
		return mKeepCount;
	}

	/**
	 * Serves the next page from the cached block when it fits. Otherwise it fetches the next block
	 * of mKeepCount items. For example, with a keep count of 100 and a limit of 20, five pages
	 * come from memory before the offset advances to 100.
	 */
	public void nextCollection(final int limit) {
		if (limit < 1) {
			throw new IllegalArgumentException("Limit must be more than 1");
		} else if (limit > mKeepCount) {
			throw new IllegalArgumentException(
					"Limit must be under max keep count");
		}
		int tempOffsetEnd = mOffsetEnd + limit;

		// This is true on the first call, when the collection is empty, and when the cache runs
		// out.
		if (tempOffsetEnd > mcollection.size()) {
			// このときは、すでにキープが尽きたということか最初のとき。いずれにしても
			// もう改めてget
			// The next block starts right after the last item delivered, so the items left over at
			// the end of a block that a whole page no longer fits are fetched again, not skipped.
			if (mcollection.size() == 0)
				mKeepOffset = 0;
			else
				mKeepOffset = mKeepOffset + mOffsetEnd;

			GetDataTask task = new GetDataTask();

			// The window is reset before the task runs, because doInBackground slices from
			// mOffsetStart up to limit.
			mOffsetStart = 0;
			mOffsetEnd = limit;

			task.execute(mKeepOffset, limit);
		} else {
			// The cached path still calls onPrepare then onPostExecute, so listeners see the same
			// sequence as a network fetch.
			mProcessListener.onPrepare();
			mOffsetStart = mOffsetEnd;
			mOffsetEnd = mOffsetStart + limit;
			ArrayList<T> array = new ArrayList<T>(mcollection.subList(mOffsetStart,
					mOffsetEnd));
			mProcessListener.onPostExecute(array);
		}
	}

	/**
	 * This only validates limit. It fetches and delivers nothing.
	 */
	public void previousCollection(final int limit) {
		if (limit < 1) {
			throw new IllegalArgumentException("Limit must be more than 1");
		}
	}

	public int getKeepMaxCount() {
		return mKeepCount;
	}

	private class GetDataTask extends
			AsyncTask<Integer, Integer, ArrayList<T>> {
		@Override
		protected ArrayList<T> doInBackground(Integer... params) {
			VoisnapApplication.log(getClass().getSimpleName()
					+ " doInBackground()");

			int limit = params[1];

			// This replaces the shared list off the UI thread while nextCollection may read it.
			// Fewer than limit items, e.g. at the end of the data, are delivered as they are.
			mcollection = mProcessListener.getCollection(params[0], mKeepCount);
			ArrayList<T> array = new ArrayList<T>(mcollection.subList(
					mOffsetStart, Math.min(limit, mcollection.size())));
			VoisnapApplication.log("Array size of getting at backGround is "
					+ array.size());
			return array;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			VoisnapApplication.log(getClass().getSimpleName()
					+ " onCancelled()");
		}

		@Override
		protected void onPostExecute(ArrayList<T> result) {
			super.onPostExecute(result);
			VoisnapApplication.log(getClass().getSimpleName()
					+ " onPostExecute()");
			mProcessListener.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			VoisnapApplication.log(getClass().getSimpleName()
					+ " onPreExecute()");
			mProcessListener.onPrepare();
		}
	}

	public interface ProcessListener<T> {
		/**
		 * 
		 * @param offset
		 * @param limit
		 */
		public ArrayList<T> getCollection(int offset, int limit);

		public void onPrepare();

		public void onPostExecute(ArrayList<T> collection);
	}

}
