/*
 * Builds and posts a notification from the extras of an alarm intent. onStartCommand hands each
 * non-boot intent to showNotification. That method maps the extras onto a NotificationCompat
 * builder and removes the id from the "localNotifID" set shared with LocalNotification. It then
 * posts the notification under that id, so a later one with the same id replaces it.
 */
package com.lv.supermaket.localnotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class NotificationService extends Service {
	
	private static final String LOG_TAG  = "NotificationService";

	@Override
    public void onCreate() {
		Log.d(LOG_TAG, "notify service create");
		super.onCreate();
	}  

	@Override
	public IBinder onBind(Intent intent){
		// Returning null means the service cannot be bound; it is used only through startService.
		return null;
	}
	
	private void showNotification(Intent intent) {
		if(intent != null && intent.getExtras() != null) {
			Log.d(LOG_TAG, "notify local notification");
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setAutoCancel(true);
			
			//userInfo
			Bundle bundle = intent.getExtras();
			// A tap starts an activity by the implicit action "<package>.NOTIFICATION", limited to
			// this package, and passes userInfo on to it.
			Intent onNotificationClickIntent = new Intent(getPackageName() + ".NOTIFICATION");
			onNotificationClickIntent.setPackage(getPackageName());
			if (bundle.containsKey("userInfo")) {
				onNotificationClickIntent.putExtra("userInfo", bundle.getString("userInfo"));
			} else {
				Log.d(LOG_TAG, "userInfo is not set in local notification");
			}
			
			// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
			// PendingIntent, so the extras of the latest one shown replace those of earlier ones
			// still on screen.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, onNotificationClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntent);
			//ticker
			if (bundle.containsKey("ticker")) {
				builder.setTicker(bundle.getString("ticker"));
			} else {
				Log.d(LOG_TAG, "ticker is not set in local notification");
			}
			//title
			if (bundle.containsKey("alertTitle")) {
				builder.setContentTitle(bundle.getString("alertTitle"));
			} else {
				Log.e(LOG_TAG, "title is not set in local notification");
			}
			//content
			if (bundle.containsKey("alertBody")) {
				builder.setContentText(bundle.getString("alertBody"));
			} else {
				Log.e(LOG_TAG, "content is not set in local notification");
			}
			//image
			if (bundle.containsKey("iconId")) {
				builder.setSmallIcon(bundle.getInt("iconId"));
			} else {
				Log.e(LOG_TAG, "icon is not set in local notification");
			}
			//sound
			if (bundle.containsKey("soundName")) {
				builder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + bundle.getString("soundName")));
			} else {
				builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
			}
			//set id
			int id = 0;
			if (bundle.containsKey("id")) {
				id = bundle.getInt("id");
			} 
			//del id
			SharedPreferences preference = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_MULTI_PROCESS);
			if(preference != null) {
				// A copy, so the commit sees the removal; an empty set when nothing was stored.
				Set<String> lStringSet = new HashSet<String>(preference.getStringSet("localNotifID", new HashSet<String>()));
				lStringSet.remove(String.valueOf(id));
				
				SharedPreferences.Editor editor = preference.edit();
				editor.putStringSet("localNotifID", lStringSet);
				editor.commit();
			} 
			//set the notification
			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// A notification already shown under the same id is replaced.
			notificationManager.notify(id,builder.build());
		}
		else {
			Log.e(LOG_TAG,"local notification error : (intent/intent Extras) is null");
		}
	}
	
	@Override    
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(LOG_TAG, "notify service start");
		if(intent != null) {
			final String action = intent.getAction();
			if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
				// nothing to show on boot
			} else {
				showNotification(intent);
			}
		}
		// The service is not stopped here and stays running after the notification is posted.
		return super.onStartCommand(intent, flags, startId);
	}
}
