package com.minenia.voisnapcamera_android.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.co.vellato.android.uiframework.GuiHelper;

/**
 * Base of the screens shown in VoisnapMainActivity. Gives each screen a GuiHelper and fills the
 * shared bars (navigation bar, tool bar, tab bar) with the screen's own views.
 */
public class FragmentBase extends Fragment {

	/**
	 * Set when the fragment is attached to its activity, so it can be used from onActivityCreated
	 * and onViewCreated on.
	 */
	protected GuiHelper mGuiHelper;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mGuiHelper = new GuiHelper(activity);
	}

	/**
	 * Replaces the contents of a bar with the given views, side by side, each taking its weight's
	 * share of the bar's width.
	 *
	 * @param bar the bar to fill
	 * @param views the views in order from left to right; null only empties the bar
	 * @param weights one weight for each view
	 * @param fillHeight true: each view takes the full height of the bar; false: each view keeps
	 *            its own height and is centred vertically
	 */
	protected void setViews(LinearLayout bar, ArrayList<View> views, int[] weights, boolean fillHeight) {
		bar.removeAllViews();
		if (views == null) {
			return;
		}
		for (int i = 0; i < views.size(); i++) {
			// Width 0 with a weight lets the weights alone split the bar: weights 1, 3, 1 on a 500
			// px bar give 100, 300 and 100 px.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					fillHeight ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT,
					weights[i]);
			lp.gravity = Gravity.CENTER_VERTICAL;
			bar.addView(views.get(i), lp);
		}
	}
}
