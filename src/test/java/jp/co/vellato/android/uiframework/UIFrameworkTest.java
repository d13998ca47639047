/*
 * Builds activities to check three things: that UIFrameworkActivityBase places code-supplied
 * content under the navigation bar, that SegmentationSwitch has a background when created with
 * attributes, and what SpinnerEx shows and checks. The spinner is driven both by setting an index
 * in code and by tapping items in its dialog list.
 */
package jp.co.vellato.android.uiframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.vellato.android.uiframework.widget.SegmentationSwitch;
import jp.co.vellato.android.uiframework.widget.SpinnerEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The framework's activity layout and its widgets. */
@RunWith(RobolectricTestRunner.class)
public class UIFrameworkTest {

	/** Supplies its content through setLayout instead of a layout id. */
	public static class CodeLayoutActivity extends UIFrameworkActivityBase {
		/**
		 * Kept so the test can reach the view that setLayout returned and its parent.
		 */
		FrameLayout content;

		@Override
		protected int getLayoutId() {
			return 0;
		}

		@Override
		protected ViewGroup setLayout() {
			content = new FrameLayout(this);
			return content;
		}
	}

	@Test
	public void contentFromSetLayoutIsBelowTheNavigationBar() {
		CodeLayoutActivity a = Robolectric.buildActivity(CodeLayoutActivity.class).setup().get();
		// Child 1 of the content's parent is taken as the navigation bar.
		View navigationBar = ((ViewGroup) a.content.getParent()).getChildAt(1);
		// A positive bottom shows the bar was laid out with height, so the equality below cannot
		// pass as 0 == 0.
		assertTrue(navigationBar.getBottom() > 0);
		assertEquals(navigationBar.getBottom(), a.content.getTop());
	}

	@Test
	public void switchFromLayoutShowsItsSide() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Uses the attribute-set constructor, as inflation from a layout would, with no attributes
		// given.
		SegmentationSwitch s = new SegmentationSwitch(a, Robolectric.buildAttributeSet().build());
		assertNotNull(s.getBackground());
	}

	/**
	 * The spinner shows its items in an AlertDialog, so after idling, the latest dialog's list is
	 * the spinner's.
	 */
	private static ListView open(SpinnerEx spinner) {
		spinner.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog().getListView();
	}

	private static void pick(ListView list, int position) {
		// Clicks the item view at that position, as a tap would.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void spinnerShowsTheIndexSetInCode() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SpinnerEx spinner = new SpinnerEx(a, Robolectric.buildAttributeSet().build());
		spinner.setItems(new ArrayList<String>(Arrays.asList("red", "green", "blue")));
		pick(open(spinner), 0);
		// Set in code after a tapped choice, index 2 must win and show blue.
		spinner.setSelectedItemIndex(2);
		assertEquals("blue", spinner.getText().toString());
		pick(open(spinner), 1);
		// Reopening after tapping item 1 shows that item checked.
		assertEquals(1, open(spinner).getCheckedItemPosition());
	}
}
