/*
 * Relays each alarm broadcast to NotificationService by retargeting the same intent, so every
 * extra set when queueing reaches the service unchanged.
 */
package com.lv.supermaket.localnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
	
	private static final String LOG_TAG  = "NotificationBroadcastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOG_TAG, "local notification receive");
		if(context != null && intent != null) {
			// Only the component changes, and the action and extras are kept.
			intent.setClass(context, NotificationService.class);
			Log.d(LOG_TAG,"onReceive (Context = " + context + ", intent = " + intent + ")");
			context.startService(intent);
		}
		else {
			Log.e(LOG_TAG,"local notification error : context/intent is null");
		}
	}

}
