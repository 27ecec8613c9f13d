/* Stand-in for Firebase's FirebaseMessagingService: a plain Service whose a(a_2) the push host calls with a message. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** onMessageReceived(RemoteMessage). */
    public void a(a_2 message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
