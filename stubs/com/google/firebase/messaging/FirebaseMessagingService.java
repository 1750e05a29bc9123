// Stand-in for com.google.firebase.messaging.FirebaseMessagingService of firebase-messaging
// (not served in a matching version). Only the members the SDK calls; nothing is received here:
// a run or test hands a RemoteMessage to onMessageReceived itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
