// Stand-in for Firebase Cloud Messaging's RemoteMessage (a push from a cloud push service): the
// data map and the optional notification part. Members carry the names the app's files call:
// v() gives the notification (RemoteMessage.b), whose c() is the title and a() the body.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;
    private final b notification;

    /** A data-only message. */
    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    /** A message with a notification part (title, body); null for a data-only message. */
    public RemoteMessage(Map<String, String> data, b notification) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data == null ? Collections.<String, String>emptyMap() : data));
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null for a data-only message. */
    public b v() {
        return notification;
    }

    /** The notification part of a message. */
    public static final class b {
        private final String title;
        private final String body;

        public b(String title, String body) {
            this.title = title;
            this.body = body;
        }

        /** The title. */
        public String c() {
            return title;
        }

        /** The body. */
        public String a() {
            return body;
        }
    }
}
