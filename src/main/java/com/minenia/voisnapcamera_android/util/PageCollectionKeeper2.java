/*
 * Loads pages of items off the UI thread through a caller-supplied ProcessListener. Each request
 * runs a new AsyncTask: onPrepare runs on the UI thread first, getCollection(limit) then runs on a
 * worker thread, and onPostExecute hands its list back on the UI thread. The listener is the only
 * state held, so which page comes next is up to the listener.
 */
package com.minenia.voisnapcamera_android.util;

import android.os.AsyncTask;

import com.minenia.voisnapcamera_android.VoisnapApplication;

import java.util.ArrayList;

/**ProcessListenerからページ単位のデータをバックグラウンドで取得して渡すクラス
 * 
 *
 * @param <T>
 */
public class PageCollectionKeeper2<T> {

	private ProcessListener<T> mProcessListener;

	/**
	 * A null listener is refused here because every task callback calls it without a check.
	 */
	public PageCollectionKeeper2(final ProcessListener<T> l) {
		if (l == null)
			throw new NullPointerException(
					"ProcessListener is null, THIS VALUE cannot be set null vallue!!!!");
		mProcessListener = l;

	}

	public void nextCollection(final int limit) {
		VoisnapApplication
				.log(getClass().getSimpleName() + " nextCollection()");
		// A fresh task is needed on each call because an AsyncTask instance can run only once;
		// call this from the UI thread so the callbacks land there.
		GetDataTask task = new GetDataTask();
		task.execute(limit);
	}

	public void previousCollection(final int limit) {
		VoisnapApplication.log(getClass().getSimpleName()
				+ " previousCollection()");
		GetDataTask task = new GetDataTask();
		// Runs the same request as nextCollection; only the limit is passed, so moving back works
		// only if the listener tracks its own position.
		task.execute(limit);
	}

	private class GetDataTask extends
			AsyncTask<Integer, Integer, ArrayList<T>> {
		@Override
		protected ArrayList<T> doInBackground(Integer... params) {
			VoisnapApplication.log(getClass().getSimpleName()
					+ " doInBackground()");

			// params[0] is the limit given to execute, and the list is returned just as the
			// listener built it.
			return mProcessListener.getCollection(params[0]);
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
		 * @param limit
		 */
		public ArrayList<T> getCollection(int limit);

		public void onPrepare();

		public void onPostExecute(ArrayList<T> collection);
	}

}
