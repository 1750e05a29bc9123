// Stand-in for com.google.firebase.messaging.RemoteMessage of firebase-messaging (not served in a
// matching version). Only the members the SDK calls. Like the real one it is read from the
// message bundle: "gcm.n.title"/"gcm.n.body" make the notification part, "google.*", "gcm.*",
// "from", "collapse_key" and "message_type" are message fields, every other key is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(Bundle bundle) {
            title = bundle.getString("gcm.n.title");
            body = bundle.getString("gcm.n.body");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public Notification getNotification() {
        if (bundle.containsKey("gcm.n.title") || bundle.containsKey("gcm.n.body")) {
            return new Notification(bundle);
        }
        return null;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                    || key.equals("collapse_key") || key.equals("message_type")) {
                continue;
            }
            Object value = bundle.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getTo() {
        return bundle.getString("google.to");
    }

    public String getCollapseKey() {
        return bundle.getString("collapse_key");
    }

    public String getMessageId() {
        String id = bundle.getString("google.message_id");
        return id != null ? id : bundle.getString("message_id");
    }

    public String getMessageType() {
        return bundle.getString("message_type");
    }

    public long getSentTime() {
        Object value = bundle.get("google.sent_time");
        return value instanceof Long ? (Long) value : 0L;
    }

    public int getTtl() {
        Object value = bundle.get("google.ttl");
        return value instanceof Integer ? (Integer) value : 0;
    }
}
