package com.minenia.voisnapcamera_android;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import jp.co.vellato.android.uiframework.UIFrameworkActivityBase;

/**
 * Base of the activities built on the UI framework: navigation bar, contents and, unless a
 * subclass turns it off, a tool bar under the contents.
 */
public abstract class VoisnapBaseActivity extends UIFrameworkActivityBase {

	/**
	 * Whether the tool bar is added. Set it in onPrepareConfig, which runs before the layout is
	 * built; views go into the tool bar with addViewAtToolbar.
	 */
	protected boolean isEnableToolbar = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked only after super.onCreate, so a value set in onPrepareConfig is in effect. The
		// bar starts empty and is filled later through addViewAtToolbar.
		if (isEnableToolbar) {
			addToolbar(new ArrayList<View>());
		}
	}
}
