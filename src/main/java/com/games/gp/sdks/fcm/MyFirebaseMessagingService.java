/*
 * Turns incoming Firebase messages that carry a notification payload into system notifications;
 * tapping one opens NotifactionReceiver with the message's data pairs as extras. onNewToken hands
 * each new token to FCMTokenManager.sendRegistrationToServer, with the current activity as
 * context.
 */
package com.games.gp.sdks.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.NotifactionReceiver;
import com.games.gp.sdks.Utils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		if (remoteMessage == null) {
			return;
		}
		// Data-only messages are ignored; only messages with a notification part are shown.
		if (remoteMessage.getNotification() == null) {
			return;
		}

		Logger.e("getFrom: " + remoteMessage.getFrom());
		Logger.e("getCollapseKey: " + remoteMessage.getCollapseKey());
		Logger.e("getMessageId: " + remoteMessage.getMessageId());
		Logger.e("getMessageType: " + remoteMessage.getMessageType());
		Logger.e("getTo: " + remoteMessage.getTo());
		Logger.e("getSentTime: " + remoteMessage.getSentTime());
		Logger.e("getTtl: " + remoteMessage.getTtl());

		String title = remoteMessage.getNotification().getTitle();

		if (remoteMessage.getData() != null
				&& remoteMessage.getData().size() > 0) {
			Logger.e("Message getData: " + remoteMessage.getData());
			// A "title" key in the data map overrides the notification's own title.
			if (remoteMessage.getData().containsKey("title")) {
				title = remoteMessage.getData().get("title");
			}
		}

		if (remoteMessage.getNotification() != null) {
			Logger.e("Message Notification Body: "
					+ remoteMessage.getNotification().getBody());
			try {
				// Any Throwable from building the notification, such as a null current activity,
				// is caught here, so the message is dropped without crashing the service.
				sendNotification(remoteMessage.getNotification().getBody(),
						title, remoteMessage.getData());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void handleNow() {
		Logger.e("Short lived task is done.");
	}

	private void sendNotification(String messageBody, String title,
			Map<String, String> data){

		// The current activity, not the service, serves as context for the intent, system services
		// and icon lookup.
		final Context context = GlobalHelper.getmCurrentActivity();

		Intent intent = new Intent(context, NotifactionReceiver.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		if (data != null) {
			// Each data pair becomes a string extra on the intent for NotifactionReceiver.
			for (String k : data.keySet()) {
				intent.putExtra(k, data.get(k));
			}
		}

		// The current time, cut to an int, is the request code, so each notification gets its own
		// one-shot PendingIntent with its own extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				(int) System.currentTimeMillis(), intent,
				PendingIntent.FLAG_ONE_SHOT);

		String channelId = "google_fcm";
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Uri defaultSoundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Notification notification;
		// From Android O on a channel is required; creating the "google_fcm" channel again when it
		// exists has no effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(channelId,
					channelId, NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(mChannel);
			notification = new Notification.Builder(context)
					.setChannelId(channelId)
					.setContentTitle(title)
					.setContentText(messageBody)
					.setAutoCancel(true)
					.setSound(defaultSoundUri)
					.setContentIntent(pendingIntent)
					.setSmallIcon(Utils.getId(context, "icon", "mipmap"))
					.build();
		} else {
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(Utils.getId(context, "icon", "mipmap"))
					.setContentTitle(title)
					.setContentText(messageBody)
					.setAutoCancel(true)
					.setSound(defaultSoundUri)
					.setContentIntent(pendingIntent);
			notification = notificationBuilder.build();
		}

		// A time-based id keeps each new notification from replacing the ones already shown.
		int notificationId = (int) System.currentTimeMillis();
		notificationManager.notify(notificationId /* ID of notification */,
				notification);
	}

	@Override
	public void onNewToken(String s) {
		super.onNewToken(s);
		// The library's token is only logged; the token passed to this method is the one
		// forwarded.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();

		Log.e("Unity", "Refreshed token: " + refreshedToken);
		Log.e("Unity", "onNewToken: " + s);
		try {
			// Exceptions from forwarding are ignored, so a failed token hand-off does not stop the
			// service.
			FCMTokenManager.sendRegistrationToServer(
					GlobalHelper.getmCurrentActivity(), s);
		} catch (Exception ex) {

		}
	}
}
