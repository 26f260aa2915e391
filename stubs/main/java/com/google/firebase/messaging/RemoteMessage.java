package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's message: its id, sender and data. A data message carries
 * no notification part, so getNotification gives null.
 */
public class RemoteMessage {

    private final String messageId;
    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String messageId, String from, Map<String, String> data) {
        this.messageId = messageId;
        this.from = from;
        this.data = data;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Object getNotification() {
        return null;
    }
}
