/*
 * Checks which ten items PageCollectionKeeper hands to onPostExecute as it pages through a
 * starting list. More items are fetched through getNextItems, which serves the queued lists in
 * order. Pages arrive through the main looper, so next() idles it until one is delivered.
 */
package jp.co.vellato.android.extension.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Paging through a list, with the next items fetched in the background. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageCollectionKeeperTest {

	/** the pages shown, and the lists the server hands out next */
	private final List<List<Integer>> mPages = new ArrayList<List<Integer>>();
	/**
	 * poll returns null once every queued list has been handed out.
	 */
	private final LinkedList<List<Integer>> mNextItems = new LinkedList<List<Integer>>();

	private final PageCollectionKeeper.ProcessListener<Integer> mListener = new PageCollectionKeeper.ProcessListener<Integer>() {
		@Override
		public void onPrepare() {
		}

		@Override
		public void onPostExecute(List<Integer> result) {
			mPages.add(result);
		}

		@Override
		public List<Integer> getNextItems() {
			return mNextItems.poll();
		}

		@Override
		public List<Integer> getPreviousItems() {
			return new ArrayList<Integer>();
		}
	};

	private static List<Integer> numbers(int from, int to) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = from; i < to; i++) {
			list.add(i);
		}
		return list;
	}

	/** the next page, waited for on the main looper when it is fetched */
	private List<Integer> next(PageCollectionKeeper<Integer> keeper) throws InterruptedException {
		int shown = mPages.size();
		keeper.nextCollection(10);
		// Waits at most 100 × 20 ms = 2 s.
		for (int i = 0; i < 100 && mPages.size() == shown; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return mPages.get(shown);
	}

	@Test
	public void lastPageOfNineteenItems() throws Exception {
		mNextItems.add(new ArrayList<Integer>());
		PageCollectionKeeper<Integer> keeper = new PageCollectionKeeper<Integer>(mListener, numbers(0, 19), 10);
		// With 19 items and an empty fetch, the page is the last ten, 9 to 18, not a short page of
		// 10 to 18.
		assertEquals(numbers(9, 19), next(keeper));
	}

	@Test
	public void fetchedPageStaysAfterTheNextFetch() throws Exception {
		mNextItems.add(numbers(20, 25));
		mNextItems.add(numbers(25, 30));
		PageCollectionKeeper<Integer> keeper = new PageCollectionKeeper<Integer>(mListener, numbers(0, 20), 10);
		// The expected pages in turn are 10 to 19, then 15 to 24 once 20 to 24 are fetched, then
		// 20 to 29.
		assertEquals(numbers(10, 20), next(keeper));
		List<Integer> fetched = next(keeper);
		assertEquals(numbers(20, 30), next(keeper));
		// The second page is checked only after the third fetch, so a delivered list must not
		// change when the keeper's list grows.
		assertEquals(numbers(15, 25), fetched);
	}
}
