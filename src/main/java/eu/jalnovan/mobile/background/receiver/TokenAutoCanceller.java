/*
 * Fired by the expiry alarm that FirebaseMsgService schedules. It cancels the notification of the
 * token in UserSession.currentUser and posts a token-expired event for that token. The intent's
 * extra is never read, so it acts on whichever token is current when the alarm fires. A null
 * intent or no current token does nothing.
 */
package eu.jalnovan.mobile.background.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import eu.jalnovan.mobile.core.NotificationHelper;
import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.model.core.BusEvent;
import eu.jalnovan.mobile.model.core.BusProvider;

public class TokenAutoCanceller extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        if (UserSession.currentUser != null) {
            // kill
            NotificationHelper.cancelNotification(context, Integer.parseInt(UserSession.currentUser.getValue()));
            // broadcast dismiss msg
            BusProvider.post(context, new BusEvent(
                    BusEvent.EventType.ON_TOKEN_EXPIRED).withToken(UserSession.currentUser.getValue()));
        }
    }

}
