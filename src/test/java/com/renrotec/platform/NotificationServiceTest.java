/*
 * Drives NotificationService the way the game does: the static SetNotification and
 * ClearNotification calls start the service through SiriusActivity, and deliver builds a service
 * from the intent Robolectric captured. Each test checks notification.json in the app's files
 * directory and the static notifications map, which every service instance shares and which is
 * read here by reflection. newProcess nulls that map before each test, so the first service
 * behaves as after a cold start. stopWorkers interrupts each recorded service's worker thread so
 * none outlives its test.
 */
package com.renrotec.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
	/**
	 * Every service built in a test is recorded here so that stopWorkers can interrupt its thread
	 * afterwards.
	 */
	final List<NotificationService> services = new ArrayList<NotificationService>();
	Context context;

	@Before
	public void launch() throws Exception {
		// Setting up the activity fills SiriusActivity.instance, which owns
		// StartNotificationService, the path every notification request takes to reach the
		// service.
		Robolectric.buildActivity(SiriusActivity.class).setup();
		context = RuntimeEnvironment.getApplication();
		newProcess();
	}

	@After
	public void stopWorkers() throws Exception {
		// The worker thread is reached by reflection with access forced, once per recorded
		// service.
		Field thread = NotificationService.class.getDeclaredField("thread");
		thread.setAccessible(true);
		for (NotificationService service : services) {
			((Thread) thread.get(service)).interrupt();
		}
	}

	/** A new process starts with the static map gone. */
	static void newProcess() throws Exception {
		// restartReloadsPendingEntriesFromTheFile expects a service created after this to rebuild
		// the map from notification.json.
		pendingField().set(null, null);
	}

	static Field pendingField() throws Exception {
		Field f = NotificationService.class.getDeclaredField("notifications");
		f.setAccessible(true);
		return f;
	}

	@SuppressWarnings("unchecked")
	static Map<String, NotificationService.NotificationContent> pending() throws Exception {
		return (Map<String, NotificationService.NotificationContent>) pendingField().get(null);
	}

	/** Android creates the service and hands it the intent that SiriusActivity started. */
	NotificationService deliver() {
		// Takes the oldest started intent not yet consumed, so one deliver after each set or clear
		// keeps the requests in call order.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// create then startCommand follow Android's own order, onCreate and then onStartCommand,
		// with flags 0 and start id 1.
		NotificationService service = Robolectric.buildService(NotificationService.class, intent)
				.create().startCommand(0, 1).get();
		services.add(service);
		return service;
	}

	File saved() {
		return new File(context.getFilesDir(), "notification.json");
	}

	String file() throws Exception {
		return new String(Files.readAllBytes(saved().toPath()), "utf-8");
	}

	/**
	 * Fixes the icon, the text and all three alert flags, so the tests vary only the name, the
	 * delay and the title.
	 */
	static void set(String name, long delay, String title) {
		NotificationService.SetNotification(name, delay, "icon", title, "Come back", true, true, true);
	}

	@Test
	public void setKeepsOneEntryPerNameInTheFile() throws Exception {
		set("daily", 60000, "Gift");
		deliver();
		// Taken between the two daily sets, it bounds the moment the second one was made.
		long before = System.currentTimeMillis();
		set("daily", 60000, "Bigger gift");
		deliver();
		set("weekly", 600000, "Boss");
		deliver();
		JSONObject saved = new JSONObject(file());
		// The second daily replaced the first instead of adding a key, and weekly added one,
		// giving two entries.
		assertEquals(2, saved.length());
		assertEquals("Bigger gift", saved.getJSONObject("daily").getString("title"));
		// time is an absolute due moment: taking away the 60000 ms delay gives when the set ran,
		// which must fall between before and now.
		long due = saved.getJSONObject("daily").getLong("time") - 60000;
		assertTrue(before <= due && due <= System.currentTimeMillis());
	}

	@Test
	public void clearDropsEveryEntry() throws Exception {
		set("daily", 60000, "Gift");
		deliver();
		NotificationService.ClearNotification();
		// Clearing reaches the service through the same start intent, so it needs its own deliver
		// before the file is read.
		deliver();
		// The file is kept and rewritten as an empty JSON object, not deleted.
		assertEquals("{}", file());
		assertTrue(pending().isEmpty());
	}

	@Test
	public void workerPostsDueEntries() throws Exception {
		set("soon", 0, "Gift");
		deliver();
		set("later", 600000, "Boss");
		deliver();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The worker checks every five seconds, posting and rewriting the file under the map's lock.
		for (int i = 0; i < 150 && shadowOf(manager).size() == 0; i++) {
			Thread.sleep(100);
		}
		// Holding the map's lock waits for any worker pass in progress to finish, so the count and
		// the file are read after it.
		synchronized (pending()) {
			assertEquals(1, shadowOf(manager).size());
		}
		Notification n = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Gift", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Looks up the icon name given to set as a drawable in the app package; 0 would mean there
		// is no such resource.
		int icon = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
		assertTrue(icon != 0);
		assertEquals(icon, n.getSmallIcon().getResId());
		assertNotNull(n.sound);
		// With vibrate and light on, the notification carries a 1000 ms on, 1000 ms off pattern
		// and a green LED colour.
		assertArrayEquals(new long[] {1000, 1000}, n.vibrate);
		assertEquals(0xff00ff00, n.ledARGB);
		// Only the posted entry leaves the file; the one still pending stays.
		assertEquals("[\"later\"]", new JSONObject(file()).names().toString());
	}

	@Test
	public void restartReloadsPendingEntriesFromTheFile() throws Exception {
		// Sends a raw request under op without going through a static call, so the first service
		// runs while no file exists.
		Bundle unknown = new Bundle();
		unknown.putInt("op", 7);
		SiriusActivity.instance.StartNotificationService(unknown);
		deliver();
		assertTrue("no file gives an empty map", pending().isEmpty());
		assertFalse("an unknown op writes nothing", saved().exists());
		set("daily", 60000, "Gift");
		deliver();
		// Kept so the reloaded entry can be checked against the exact due time that was stored.
		long time = pending().get("daily").getTime();

		newProcess();
		// Built without an intent, so only onCreate runs and the map can come back from the file
		// alone.
		services.add(Robolectric.buildService(NotificationService.class).create().get());
		NotificationService.NotificationContent c = pending().get("daily");
		assertEquals(time, c.getTime());
		assertEquals("icon", c.getIcon());
		assertEquals("Gift", c.getTitle());
		assertEquals("Come back", c.getContent());
		assertTrue(c.getSound() && c.getVibrate() && c.getLight());
	}
}
