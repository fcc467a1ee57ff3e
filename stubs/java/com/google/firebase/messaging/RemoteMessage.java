// Stand-in for Firebase Cloud Messaging's RemoteMessage: one data message, holding its data map.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    /** The message's key/value payload. */
    public Map<String, String> getData() {
        return data;
    }
}
