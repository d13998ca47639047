package com.minenia.voisnapcamera_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import jp.co.vellato.android.uiframework.GuiHelper;

/**
 * Base of the activity that shows the screens as fragments: its layout holds the shared
 * navigation bar and the container the fragments are put into.
 */
public class VoisnapBaseActivity2 extends FragmentActivity {

	/**
	 * Made in onCreate; null before it.
	 */
	protected GuiHelper mGuiHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGuiHelper = new GuiHelper(this);

		// The navigation bar of the layout takes the place of the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must stay before this call, because Android refuses window
		// features requested once content has been set.
		setContentView(R.layout.activity_main);
	}

	/**
	 * 次のActivityを起動する
	 *
	 * @param next 起動するActivity
	 * @param args Intentに渡す値(nullなら何も渡さない)
	 */
	public void showNextActivity(Class<? extends Activity> next, Bundle args) {
		Intent intent = new Intent(this, next);
		if (args != null) {
			intent.putExtras(args);
		}
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes a Facebook sign-in started from one of the screens.
		VoisnapApplication.gFacebookManager.authorizedCallback(requestCode, resultCode, data);
	}
}
