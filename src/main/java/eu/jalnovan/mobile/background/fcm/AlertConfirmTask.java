/*
 * Wraps a pending alert confirmation so FirebaseMsgService can post it to a main-looper Handler.
 * When run, it calls confirmAlert with the stored alert and the confirming message, which shows a
 * toast and posts a bus event.
 */
package eu.jalnovan.mobile.background.fcm;

import eu.jalnovan.mobile.model.core.AlertEntry;

import org.json.JSONObject;

final class AlertConfirmTask implements Runnable {

    private final FirebaseMsgService service;
    private final AlertEntry alert;
    private final JSONObject object;

    private AlertConfirmTask(final FirebaseMsgService service,
                             final AlertEntry alert,
                             final JSONObject object) {
        this.service = service;
        this.alert = alert;
        this.object = object;
    }

    public static Runnable create(final FirebaseMsgService service, final AlertEntry alert, final JSONObject object) {
        return new AlertConfirmTask(service, alert, object);
    }

    @Override
    public void run() {
        service.confirmAlert(alert, object);
    }
}
