/*
 * Launches SiriusActivity with the launcher intent for the game's package and checks that the
 * activity records itself as SiriusActivity.instance and installs a BaiduHelper as
 * PlatformHelper's helper.
 */
package com.renrotec.platform;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherStartsSiriusActivityWithBaiduHelper() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.elvario.ljws.baidu");
		Activity launched = Robolectric.buildActivity(SiriusActivity.class, main).setup().get();
		assertSame(launched, SiriusActivity.instance);
		assertTrue(PlatformHelper.helper instanceof BaiduHelper);
	}
}
