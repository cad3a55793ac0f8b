// Stand-in for Firebase Cloud Messaging's RemoteMessage (a push from a cloud push service): the
// data map and the optional notification part (title and body).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    /** A data-only message. */
    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    /** A message with a notification part (title, body); null for a data-only message. */
    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data == null ? Collections.<String, String>emptyMap() : data));
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    /** The notification part of a message. */
    public static final class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        /** The title. */
        public String getTitle() {
            return title;
        }

        /** The body. */
        public String getBody() {
            return body;
        }
    }
}
