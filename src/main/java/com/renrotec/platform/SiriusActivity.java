/*
 * The game's launcher activity. It makes BaiduHelper the platform helper in use, forwards its
 * lifecycle to PlatformHelper and starts NotificationService with the requests that
 * NotificationService's static calls build.
 */
package com.renrotec.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SiriusActivity extends Activity {
	public static SiriusActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		PlatformHelper.helper = BaiduHelper.instance;
	}

	@Override
	protected void onPause() {
		super.onPause();
		PlatformHelper.Pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PlatformHelper.Resume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PlatformHelper.Stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PlatformHelper.Destroy();
	}

	/**
	 * The request Bundle travels under the intent extra "op", where ParseIntent reads it.
	 */
	public void StartNotificationService(Bundle b) {
		Intent intent = new Intent(this, NotificationService.class);
		intent.putExtra("op", b);
		startService(intent);
	}
}
