package com.minenia.voisnapcamera_android;

import static com.minenia.voisnapcamera_android.AppStartTest.navText;
import static com.minenia.voisnapcamera_android.AppStartTest.start;
import static com.minenia.voisnapcamera_android.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.minenia.voisnapcamera_android.fragments.Fragment017SetupMenu;
import com.minenia.voisnapcamera_android.fragments.Fragment018Timer;
import com.minenia.voisnapcamera_android.fragments.Fragment020Share;
import com.minenia.voisnapcamera_android.fragments.FragmentGridview;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.WebApiStub;

/** From the start screen, each screen opens by its button. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		WebApiStub.install();
	}

	/** Clicks a view, lets the transaction run and checks the screen shown and its title. */
	private static void open(VoisnapMainActivity a, View button, Class<? extends Fragment> screen,
			int titleIndex, int title) {
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen, a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass());
		assertEquals(a.getString(title), navText(a, titleIndex));
	}

	private static View tool(VoisnapMainActivity a, int index) {
		return ((ViewGroup) a.findViewById(R.id.toolBar)).getChildAt(index);
	}

	private static void back(VoisnapMainActivity a) {
		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void toolbarOpensSnapsGridAndMyPage() throws Exception {
		VoisnapMainActivity a = start();
		open(a, tool(a, 1), FragmentGridview.class, 0, R.string.screen009);
		back(a);
		open(a, tool(a, 3), FragmentGridview.class, 0, R.string.screen015);
	}

	@Test
	public void setupMenuOpensTimerShareAndProfile() throws Exception {
		VoisnapMainActivity a = start();
		open(a, tool(a, 0), Fragment017SetupMenu.class, 1, R.string.screen017);
		open(a, a.findViewById(R.id.setting_btnTimer), Fragment018Timer.class, 1, R.string.screen018);
		back(a);
		open(a, a.findViewById(R.id.setting_btnSNS), Fragment020Share.class, 1, R.string.screen020);
		back(a);
		a.findViewById(R.id.setting_btnProfile).performClick();

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Voisnap019ProfileActivity.class.getName(), next.getComponent().getClassName());
		final Voisnap019ProfileActivity profile = Robolectric.buildActivity(Voisnap019ProfileActivity.class, next)
				.setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((EditText) profile.findViewById(R.id.profile_editNickname)).getText().toString()
						.equals("Sample User");
			}
		});
	}
}
