/*
 * Schedules alarms that later post notifications, and cancels them again. _QueueLocalNotification
 * parses a JSON string and copies selected fields into an intent for
 * NotificationBroadcastReceiver. It then sets a one-shot RTC alarm for that intent, and the
 * receiver passes the intent on to NotificationService. Each scheduled id is stored as a string in
 * the "localNotifID" set, kept in shared preferences named after the package. That set is shared
 * with _CancelAllLocalNotifications, which cancels every stored id, and with NotificationService,
 * which removes an id once it is shown. Both public methods post their work to the activity's UI
 * thread.
 */
package com.lv.supermaket.localnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class LocalNotification {

	private static final String LOG_TAG = "LocalNotification";
	/**
	 * Next automatic id. It is static, so every queue call in the process shares it, and it
	 * restarts at 1 when the process starts.
	 */
	private static int notificationID = 1;
	
	/**
	 * queue local notification
	 *  paramString : JSON format string
	 *  firedateunixts                fire date unix time (second)
		userInfo					  user info for recallback
		alertBody                     local notification content
		alertTitle                    local notification title
		alertLaunchImage              local notification icon 
	                                 res picture path, eg: icon.png->ic_launcher /  bg.jpg -> bg
		ticker                        prompt text when notification first appears in Android device
		soundName                     custom sound, default value : default //soundName like big_bell.ogg, mean let the big_bell.ogg be the sound of notification
	 * 
	 */
    public static void _QueueLocalNotification(final Activity activity, final String paramString) {
        Log.d(LOG_TAG, "_QueueLocalNotification");
        // The method returns before the alarm is set. Any exception inside is caught and printed,
        // so the caller never sees it.
        activity.runOnUiThread(new Runnable(){
            public void run() {
            	try{
            		Log.d(LOG_TAG, "queue a local notification");
                	Log.d(LOG_TAG, "paramString:" + paramString);
                	
                	Context context = activity.getApplicationContext();
                	// A malformed string throws JSONException here, and nothing is scheduled.
                	JSONObject json = new JSONObject(paramString);
                	
                	Intent intent = new Intent(context,NotificationBroadcastReceiver.class);
                	if (json.has("alertTitle") == true) {
                		intent.putExtra("alertTitle", json.getString("alertTitle"));
                	}else{
                		Log.d(LOG_TAG, "alertTitle is not set in local notification");
                	}
                	if (json.has("alertBody") == true) {
                		intent.putExtra("alertBody", json.getString("alertBody"));
                	}else{
                		Log.d(LOG_TAG, "alertBody is not set in local notification");
                	}
                	if (json.has("ticker") == true) {
                		intent.putExtra("ticker", json.getString("ticker"));
                	}else{
                		Log.d(LOG_TAG, "ticker is not set in local notification");
                	}
                	if (json.has("userInfo") == true) {
                		intent.putExtra("userInfo", json.getString("userInfo"));
                	}else{
                		Log.d(LOG_TAG, "userInfo is not set in local notification");
                	}
                	if (json.has("alertLaunchImage") == true) {
                		// getIdentifier looks up a drawable by name in this package and returns 0
                		// when no such drawable exists; that 0 is still stored as iconId.
                		int iconId =  context.getResources().getIdentifier(json.getString("alertLaunchImage"), "drawable", context.getPackageName());
                		intent.putExtra("iconId", iconId);
                	}else {
                		Log.d(LOG_TAG, "alertLaunchImage is not set in local notification, NotificationManager will ignore this notification");
                	}
                	
                	// Used only when firedateunixts is absent: 600 s × 1000 gives 600000 ms, which
                	// is ten minutes from now.
                	long notifyTime = System.currentTimeMillis() + 600 * 1000;		//default 10 minute
                	if(json.has("firedateunixts") == true) {
                		intent.putExtra("firedateunixts", json.getString("firedateunixts"));
                		// firedateunixts is in seconds, so it is scaled to the epoch milliseconds
                		// that AlarmManager.RTC expects, e.g. "90" becomes 90000. A non-numeric
                		// value throws NumberFormatException, and nothing is scheduled.
                		notifyTime = Long.parseLong(json.getString("firedateunixts")) * 1000;
                   	}else {
                		Log.d(LOG_TAG, "firedateunixts is not set in local notification, will set default 10 mins");
                	}
                	if(json.has("soundName") == true) {
                		intent.putExtra("soundName", json.getString("soundName"));
                   	}else {
                		Log.d(LOG_TAG, "sound is not set in local notification, will set the default sound");
                	}
                	
                	int id;
                	if(json.has("id") == true) {
                		// A caller-supplied id skips both the counter and the pending check.
                		id = Integer.parseInt(json.getString("id"));
                	}else{
                		// The counter starts at 1 on every process start, so ids still pending from
                		// an earlier run are skipped.
                		Set<String> pending = activity.getSharedPreferences(activity.getApplicationContext().getPackageName(),Context.MODE_MULTI_PROCESS).getStringSet("localNotifID", new HashSet<String>());
                		// Example: counter at 1 with {"1","2"} stored gives id 3, and the counter
                		// then moves to 4.
                		while (pending.contains(String.valueOf(notificationID))) {
                			notificationID++;
                		}
                		id = LocalNotification.notificationID;
                		notificationID++;
                	}
                	// Read back by NotificationService with getInt, which is why it is put as an
                	// int.
                	intent.putExtra("id", id);    	//used as notification id
                	
                	//set local notification
                	AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                	// The request code is the id, so each id gets its own PendingIntent; reusing
                	// an id reuses its PendingIntent and alarm, and cancel must rebuild the same
                	// request code and receiver class to match.
                	PendingIntent sender = PendingIntent.getBroadcast(context,id,intent,PendingIntent.FLAG_ONE_SHOT);
                	// RTC uses wall-clock time and does not wake the device; a time that has
                	// already passed fires at once.
                	alarmManager.set(AlarmManager.RTC, notifyTime, sender);
                	
                	//save notification id
                	SharedPreferences preference = activity.getSharedPreferences(activity.getApplicationContext().getPackageName(),Context.MODE_MULTI_PROCESS);
                	Set<String> notificationIDs;
                	if(preference != null) {
                		// getStringSet's result must not be modified, so it is copied before the
                		// id is added. Adding an id that is already present leaves the set
                		// unchanged.
                		notificationIDs = new HashSet<String>(preference.getStringSet("localNotifID", new HashSet<String>()));
                		notificationIDs.add(String.valueOf(id));
                		SharedPreferences.Editor editor = preference.edit();
                		editor.putStringSet("localNotifID", notificationIDs);
                		// commit writes synchronously, so the id is stored before the runnable
                		// ends.
                		editor.commit();
                	}
            	}
            	catch (Exception e) {
                	e.printStackTrace();
                }
            }
        });
    }
    
    public static void _CancelAllLocalNotifications(final Activity activity)	{
    	Log.d(LOG_TAG, "_CancelAllLocalNotifications");
    	activity.runOnUiThread(new Runnable(){
            public void run() {
            	Context context = activity.getApplicationContext();
            	
            	// PendingIntent matching ignores extras, so this bare intent, built with the same
            	// receiver class and request code, matches the intents that were queued with
            	// extras.
            	Intent intent = new Intent(context,NotificationBroadcastReceiver.class);
            	Set<String> notificationIDs = null;
            	AlarmManager alarmManager = null;
        		Iterator<String> it = null;

            	SharedPreferences preference = activity.getSharedPreferences(activity.getApplicationContext().getPackageName(),Context.MODE_MULTI_PROCESS);
            	if(preference != null) {
            		notificationIDs = new HashSet<String>(preference.getStringSet("localNotifID", new HashSet<String>()));
            		alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            		it = notificationIDs.iterator();
            	}
            	// Each stored string is parsed back to the int request code it was registered
            	// under.
            	while(it.hasNext()) {
            		int id = Integer.parseInt(it.next());
                	PendingIntent sender =  PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_ONE_SHOT);
                	alarmManager.cancel(sender);            		
            	}
            	// This clears a copy of the stored set, so the commit sees the change and stores it.
            	notificationIDs.clear();
            	
        		SharedPreferences.Editor editor = preference.edit();
        		editor.putStringSet("localNotifID", notificationIDs);
        		editor.commit();
            }
    	});
    }
    
    public static void _EnableBadging(final Activity activity, boolean param1)
  {
    Log.d(LOG_TAG, "_EnableBadging");
  }
    
	public static void _ClearNotifications(final Activity activity) {
		Log.d(LOG_TAG, "_ClearNotifications");
	}
}
