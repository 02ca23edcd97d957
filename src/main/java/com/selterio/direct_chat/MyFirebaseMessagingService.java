/*
 * Keeps the latest push data in Prefs. Each new messaging token is stored under "token", and a
 * message's "store_version" data value is stored under "store_version"; messages without that key
 * store nothing.
 */
package com.selterio.direct_chat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        new Prefs(this).putString("token", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String storeVersion = remoteMessage.getData().get("store_version");
        if (storeVersion != null) {
            new Prefs(this).putString("store_version", storeVersion);
        }
    }
}
