package com.minenia.voisnapcamera_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minenia.voisnapcamera_android.fragments.Fragment003Start;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.WebApiStub;

/** The app starts to the start screen, which shows the news counts from the web API. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		WebApiStub.install();
	}

	static VoisnapMainActivity start() throws Exception {
		VoisnapSettingManagerWait.firstRun();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoisnapMainActivity.class);
		intent.putExtra("first_time", true);
		return Robolectric.buildActivity(VoisnapMainActivity.class, intent).setup().get();
	}

	@Test
	public void startScreenShowsCounts() throws Exception {
		VoisnapMainActivity a = start();
		LinearLayout bar = (LinearLayout) a.findViewById(R.id.navigationBar);
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof Fragment003Start);
		assertEquals("0", ((TextView) ((ViewGroup) bar.getChildAt(0)).getChildAt(1)).getText().toString());
	}

	static class VoisnapSettingManagerWait {
		static void firstRun() throws InterruptedException {
			for (int i = 0; i < 200 && !VoisnapApplication.getSettingManager().isFinishInitSetting(); i++) {
				Thread.sleep(50);
			}
		}
	}
}
