/*
 * Schedules local notifications from a background Android service. The static SetNotification and
 * ClearNotification pack a request into a Bundle and pass it to
 * SiriusActivity.StartNotificationService. onStartCommand applies that Bundle to a static map
 * keyed by name, which is written to notification.json in private storage after each change and
 * reloaded when the service is created. A worker thread wakes every five seconds, posts every
 * entry whose due time has passed and removes it. Both the intent handler and the worker change
 * the map, so each access locks on it.
 */
package com.renrotec.platform;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {
	/**
	 * Does nothing when no activity instance exists, so such requests are dropped. delay is in
	 * milliseconds from now.
	 */
	public static void SetNotification(String name, long delay, String icon, String title, String content, boolean enable_sound, boolean enable_vibrate, boolean enable_light) {
		Log.d("Sirius", String.valueOf(SiriusActivity.instance));
		if(SiriusActivity.instance != null) {
			Bundle b = _SetNotification(name, delay, icon, title, content, enable_sound, enable_vibrate, enable_light);
			SiriusActivity.instance.StartNotificationService(b);
		}
	}
	
	public static void ClearNotification() {
		Log.d("Sirius", String.valueOf(SiriusActivity.instance));
		if(SiriusActivity.instance != null) {
			Bundle b = _ClearNotification();
			SiriusActivity.instance.StartNotificationService(b);
		}
	}
	
	/**
	 * Stored under the Bundle key "op". ParseIntent ignores any other value.
	 */
	public final static int kOP_Clean = 0;
	public final static int kOP_Set = 1;
	
	private static Bundle _SetNotification(String name, long delay, String icon, String title, String content, boolean enable_sound, boolean enable_vibrate, boolean enable_light) {
		Bundle b = new Bundle();
		b.putInt("op", kOP_Set);
		b.putString("name", name);
		// Converts the delay to an absolute due time: a delay of 60000 at a clock of 1000 stores
		// 61000.
		b.putLong("time", System.currentTimeMillis() + delay);
		b.putString("icon", icon);
		b.putString("title", title);
		b.putString("content", content);
		b.putBoolean("sound", enable_sound);
		b.putBoolean("vibrate", enable_vibrate);
		b.putBoolean("light", enable_light);
		return b;
	}
	
	private static Bundle _ClearNotification() {
		Bundle b = new Bundle();
		b.putInt("op", kOP_Clean);
		return b;
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported, so the service is driven only through start intents.
		return null;
	}
	
	@Override
	public void onCreate() {  
		super.onCreate();
		Log.i("Sirius", "NotificationService onCreate");

		// The map is static, so it outlives a single service instance within the process, and the
		// file is read only when the map is still null.
		if(notifications == null) {
			Deserialize();
		}
		
		// Each service instance starts at most one worker.
		if(thread == null) {
			thread = new _Thread();
			thread.start();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("Sirius", "NotificationService onStart");
		
		ParseIntent(intent);
		
		return super.onStartCommand(intent, START_STICKY, startId);
	}
	
	@Override
	public void onDestroy() {  
        super.onDestroy();   
        Log.i("Sirius", "NotificationService onDestroy");
    }  
	
    @Override  
    public void onTrimMemory(int level) { 
        Log.d("Sirius","NotificationService onTrimMemory");
	}
	
	/// 每5秒检查一次到期的通知
	public class _Thread extends Thread {
		@Override  
	    public void run() {
			try {
				while(true) {
					// Sleeps before each check, so an entry is posted up to about five seconds
					// after it is due. An interrupt ends the loop for good.
					sleep(5000);
					onUpdate();
				}
			} catch (InterruptedException e) {
				Log.d("Sirius", "NotificationService Interrupted");
				e.printStackTrace();
			}
		}
	}
	private _Thread thread = null;
	
	private void onUpdate() {
		if (run_flag) {
			long t = System.currentTimeMillis();
			Log.d("Sirius", "Test :" + t);
			synchronized (this.notifications) {
				Iterator<Map.Entry<String, NotificationContent>> iter = this.notifications.entrySet().iterator();
				while(iter.hasNext()) {
					Map.Entry<String, NotificationContent> entry = iter.next();
					NotificationContent noti = entry.getValue();
					// Due only when the clock is strictly past the stored time.
					if(t > noti.time) {
						DoNotification(noti);
						// Removing through the iterator keeps the loop valid. Rewriting the file
						// after each removal keeps a posted entry from being reloaded later.
						iter.remove();
						Serialize();
					}
				}
			}
		}
	}
	
	private void ParseIntent(Intent intent) {
		if (intent != null) {
			// ParseIntent expects the request Bundle under the intent extra "op".
			Bundle b = intent.getBundleExtra("op");
			if(b != null) {
				int op = b.getInt("op");
				switch (op) {
				// Drops all pending entries. Notifications already posted stay visible.
				case kOP_Clean: {
					synchronized (this.notifications) {
						this.notifications.clear();
					}
				}
				break;
				case kOP_Set: {
					NotificationContent c = new NotificationContent();
					c.setTime(b.getLong("time"));
					c.setIcon(b.getString("icon"));
					c.setTitle(b.getString("title"));
					c.setContent(b.getString("content"));
					c.setSound(b.getBoolean("sound"));
					c.setVibrate(b.getBoolean("vibrate"));
					c.setLight(b.getBoolean("light"));
					synchronized (this.notifications) {
						// A repeated name replaces the earlier entry, so each name has at most one
						// pending notification.
						this.notifications.put(b.getString("name"), c);
					}
				}
				break;
				default:
				// An unknown op returns before Serialize, leaving the file untouched.
				return;
				}
				
				synchronized (this.notifications) {
					Serialize();
				}
			}
		}
	}
	private static HashMap<String, NotificationContent> notifications = null;
	
	/**
	 * Each post takes a new id (1000, 1001, ...) so earlier notifications are not replaced. The
	 * counter restarts with every new service instance.
	 */
	private int noti_index = 0;
	private boolean run_flag = true;
	
	private void DoNotification(NotificationContent nc) {   
	    NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Context context = getApplicationContext();
        Resources res = context.getResources();
        Intent notificationIntent = new Intent(context, SiriusActivity.class);   
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        
    	Notification.Builder builder = new Notification.Builder(context);   
        builder.setContentIntent(pendingIntent)   
               .setWhen(System.currentTimeMillis())   
               .setAutoCancel(true)   
               .setContentTitle(nc.getTitle())   
               .setContentText(nc.getContent());   

        // The icon name is looked up as a drawable in the app's own package. An unknown name
        // resolves to 0.
        builder.setSmallIcon(res.getIdentifier(nc.getIcon(), "drawable", context.getPackageName()));
        
        if(nc.getSound()) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));   
        }
        if(nc.getVibrate()) {
            // Waits 1000 ms, then vibrates for 1000 ms.
            builder.setVibrate(new long[]{1000, 1000});  
        }
        if(nc.getLight()) {
        	// Green light, on for 3000 ms and off for 3000 ms.
        	builder.setLights(Color.GREEN, 3000, 3000);
        }

        Notification notification = builder.build();   
        manager.notify(noti_index++ + 1000, notification);
	}
	
	private void Serialize() {
		// With no map loaded, an empty JSON object is written.
		String json = "{}";
		
		if(this.notifications != null) {
			json = JSONHelper.toJSON(this.notifications);
		}
		
		try {
			FileOutputStream f = this.openFileOutput("notification.json", MODE_PRIVATE);
			try {
				f.write(json.getBytes("utf-8"));
			} finally {
				f.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void Deserialize() {
		String json = "{}";
		
		try {
			FileInputStream f = this.openFileInput("notification.json");
			// available() is taken as the file size and read in a single call. If the file is
			// missing, the error is logged and "{}" remains, giving an empty map.
			int length = f.available();
			byte[] buffer = new byte[length];
			f.read(buffer);
			f.close();
			json = new String(buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.notifications = new HashMap<String, NotificationService.NotificationContent>();
		try {
			Map map = JSONHelper.parseObject(json, HashMap.class);
			if(map.size() > 0) {
				Iterator<Map.Entry> iter = map.entrySet().iterator();
				while(iter.hasNext()) {
					Map.Entry e = iter.next();
					// Each stored value is a JSONObject, which JSONHelper turns back into
					// NotificationContent.
					this.notifications.put((String)e.getKey(), JSONHelper.parseObject((JSONObject)e.getValue(), NotificationContent.class));
				} 
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Public fields with getter and setter pairs, the form JSONHelper writes and reads. time holds
	 * absolute epoch milliseconds.
	 */
	public static class NotificationContent {
		public long time;
		public void setTime(long value) {
			this.time = value;
		}
		public long getTime() {
			return this.time;
		}
		
		public String icon;
		public void setIcon(String value) {
			this.icon = value;
		}
		public String getIcon() {
			return this.icon;
		}
		
		public String title;
		public void setTitle(String value) {
			this.title = value;
		}
		public String getTitle() {
			return this.title;
		}
		
		public String content;
		public void setContent(String value) {
			this.content = value;
		}
		public String getContent() {
			return this.content;
		}

		public boolean sound;
		public void setSound(boolean value) {
			this.sound = value;
		}
		public boolean getSound() {
			return this.sound;
		}

		public boolean vibrate;
		public void setVibrate(boolean value) {
			this.vibrate = value;
		}
		public boolean getVibrate() {
			return this.vibrate;
		}

		public boolean light;
		public void setLight(boolean value) {
			this.light = value;
		}
		public boolean getLight() {
			return this.light;
		}
	}
}
