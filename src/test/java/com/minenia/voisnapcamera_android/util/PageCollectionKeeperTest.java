/*
 * Drives PageCollectionKeeper with a listener whose getCollection serves offsets into the numbers
 * 0 to size - 1. It checks the pages handed to onPostExecute, which arrive through the main
 * looper.
 */
package com.minenia.voisnapcamera_android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pages served from blocks of a list of numbers 0 to size - 1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageCollectionKeeperTest {

	/**
	 * Pages in delivery order; next() reads the first page added after its own call.
	 */
	private final List<List<Integer>> mPages = new ArrayList<List<Integer>>();

	private PageCollectionKeeper<Integer> keeper(final int size, int keepCount) {
		return new PageCollectionKeeper<Integer>(new PageCollectionKeeper.ProcessListener<Integer>() {
			public ArrayList<Integer> getCollection(int offset, int limit) {
				ArrayList<Integer> block = new ArrayList<Integer>();
				// Stops at size, so a block near the end is shorter than limit: with size 5 and
				// limit 10 it holds 0 to 4.
				for (int i = offset; i < Math.min(offset + limit, size); i++) {
					block.add(i);
				}
				return block;
			}

			public void onPrepare() {
			}

			public void onPostExecute(ArrayList<Integer> collection) {
				mPages.add(collection);
			}
		}, keepCount);
	}

	/** Asks for the next page and waits until it is delivered. */
	private List<Integer> next(PageCollectionKeeper<Integer> keeper, int limit) throws Exception {
		int delivered = mPages.size();
		keeper.nextCollection(limit);
		// Polls for at most 250 × 20 ms = 5 s, idling the main looper each time so that a posted
		// delivery runs.
		for (int i = 0; i < 250 && mPages.size() == delivered; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(mPages.size() > delivered);
		return mPages.get(delivered);
	}

	@Test
	public void lastPageMayBeShort() throws Exception {
		assertEquals(Arrays.asList(0, 1, 2, 3, 4), next(keeper(5, 10), 10));
	}

	@Test
	public void pagesGoOnWhereTheBlockRanOut() throws Exception {
		PageCollectionKeeper<Integer> keeper = keeper(100, 10);
		assertEquals(Arrays.asList(0, 1, 2), next(keeper, 3));
		assertEquals(Arrays.asList(3, 4, 5), next(keeper, 3));
		assertEquals(Arrays.asList(6, 7, 8), next(keeper, 3));
		// The fourth page, 9 to 11, reaches past the first keepCount (10) items, so the keeper
		// must go on from index 10 with no gap or repeat.
		assertEquals(Arrays.asList(9, 10, 11), next(keeper, 3));
	}
}
