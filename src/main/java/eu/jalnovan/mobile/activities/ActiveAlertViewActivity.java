/*
 * Shows one alert, passed as JSON in the "alert" extra, and lets the user confirm it on the server
 * or ignore it. Confirming hides the window, shows a progress dialog and sends a GET request
 * tagged with this activity; onResponse or onErrorResponse then takes over. On success the ack
 * time is stored, the alert is removed from AlertManager, its notification is cancelled,
 * ON_ALERT_CONFIRMED is posted on the bus and the screen closes; otherwise the window returns with
 * an error message. onAlertEvent closes the screen when a matching alert is confirmed elsewhere,
 * and onDestroy opens TokenViewActivity when a session refresh is pending.
 */
package eu.jalnovan.mobile.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.halfbit.tinybus.Subscribe;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.core.AlertManager;
import eu.jalnovan.mobile.core.NotificationHelper;
import eu.jalnovan.mobile.core.RequestManager;
import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.model.core.AlertEntry;
import eu.jalnovan.mobile.model.core.BusEvent;
import eu.jalnovan.mobile.model.core.BusProvider;
import eu.jalnovan.mobile.settings.AppSettings;
import eu.jalnovan.mobile.utils.ApiUrls;
import eu.jalnovan.mobile.utils.AppUtils;
import eu.jalnovan.mobile.utils.DialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveAlertViewActivity extends BaseActivity implements View.OnClickListener, Response.ErrorListener,
        Response.Listener<JSONObject> {

    /**
     * Window decor view taken at the end of onCreate; hidden while a confirmation runs and shown
     * again on failure.
     */
    private View decorView;
    private ProgressDialog progressDialog;
    /**
     * The alert's pid, used as the notification id when cancelling it.
     */
    private int alertId;
    private AlertEntry alert;
    /**
     * Replaced in onCreate by the parsed alert's token, which becomes part of the confirm URL.
     */
    private int confirmationToken = 123456;
    /**
     * Set before this activity posts its own ON_ALERT_CONFIRMED, so onAlertEvent ignores the event
     * it caused.
     */
    private boolean alertHandled = false;

    /**
     * The later setTag(this) replaces the string tag, so cancelAll(this) in onAlertEvent can drop
     * this request. The activity is both the success and the error listener.
     */
    private void confirmAlert() {
        decorView.setVisibility(View.GONE);
        progressDialog.show();
        final JsonObjectRequest volleyReq = (JsonObjectRequest) new JsonObjectRequest(
                Request.Method.GET, ApiUrls.getInstance(this).
                getConfirmAlertUrl(Integer.toString(confirmationToken)),
                this, this)
                .setTag("jalnovanVolleyReq")
                .setRetryPolicy(RequestManager.longRetryPolicy);

        Log.w("conf", volleyReq.getUrl());
        volleyReq.setTag(this);
        RequestManager.getInstance(this).getRequestQueue().add(volleyReq);
    }

    // error response of the confirm request
    @Override
    public void onErrorResponse(final VolleyError volleyError) {
        // Dismisses the progress dialog and shows the window again before reporting the error.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        decorView.setVisibility(View.VISIBLE);
        try {
            // Error types 3, 4 and 5 share one confirm-failed dialog, with a toast if the dialog
            // can't be shown; every other type goes to RequestManager.showError. Any exception
            // while reporting is only printed.
            switch (RequestManager.getInstance(this).getErrorType(volleyError)) {
                case 3:
                case 4:
                case 5:
                    try {
                        DialogFactory.createHtmlMessageDialog(this, true,
                                getString(R.string.errorCannotConfirmAlert),
                                getString(R.string.error),
                                getString(R.string.btnOK)).show();
                    } catch (Exception e) {
                        AppUtils.showToast(this, getString(R.string.errorCannotConfirmAlert), Toast.LENGTH_LONG);
                    }
                    break;
                default:
                    RequestManager.getInstance(this).showError(volleyError, this, true);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts only to ON_ALERT_CONFIRMED, and only before this screen has handled its own alert.
     * The confirmed alert matches when it has the same pid or the same station. Cancelling the
     * queued requests tagged with this activity keeps a pending confirm from delivering to a
     * finished screen.
     */
    @Subscribe
    public void onAlertEvent(BusEvent event) {
        if ((event.getType() == BusEvent.EventType.ON_ALERT_CONFIRMED) && !alertHandled) {
            final AlertEntry alert = event.getAlert();
            if ((alert != null) && (alert.getPid() == this.alert.getPid() ||
                    alert.getFkStation() == this.alert.getFkStation())) {
                RequestManager.getInstance(this).getRequestQueue().cancelAll(this);
                finish();
            }
        }
    }

    // successful response of the confirm request
    @Override
    public void onResponse(JSONObject jsonObject) {
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        if (jsonObject.has("success")) {
            AppUtils.showToast(this, getString(R.string.msgAlertConfirmed), Toast.LENGTH_SHORT);
            final long now = System.currentTimeMillis() / 1000L;
            long confirmationTimestamp = 0L;
            try {
                // If the value can't be read as a long, the time stays 0; the clamp below then
                // replaces it with now.
                confirmationTimestamp = jsonObject.getLong("success");
            } catch (JSONException | NumberFormatException e) {
                // the current time is used below
            }
            // Times earlier than now are raised to now: a server value of 1000 with now at 1005
            // stores 1005, and 0 also becomes now.
            if (confirmationTimestamp < now) {
                confirmationTimestamp = now;
            }
            alert.setTsAck(confirmationTimestamp);
            AlertManager.getInstance(ActiveAlertViewActivity.this).removeAlert(alert);
            // Must come before the bus post below, otherwise this activity's own onAlertEvent
            // would react to its own event.
            alertHandled = true;
            NotificationHelper.cancelNotification(ActiveAlertViewActivity.this, alertId);
            BusProvider.getInstance(ActiveAlertViewActivity.this).getBus().post(new BusEvent(BusEvent.EventType.ON_ALERT_CONFIRMED).withAlert(alert));

            finish();
        } else {
            // Without "success" the response counts as a failure: the window comes back and the
            // same error dialog (or toast) as in onErrorResponse is shown.
            decorView.setVisibility(View.VISIBLE);
            try {
                DialogFactory.createHtmlMessageDialog(this, true,
                        getString(R.string.errorCannotConfirmAlert),
                        getString(R.string.error),
                        getString(R.string.btnOK)).show();
            } catch (Exception e) {
                AppUtils.showToast(this, getString(R.string.errorCannotConfirmAlert), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Ignoring only cancels the notification and closes the screen; no request is sent and
            // the alert stays in AlertManager.
            case R.id.btnIgnore:
                NotificationHelper.cancelNotification(this, alertId);
                AppUtils.showToast(this, getString(R.string.msgAlertIgnored), Toast.LENGTH_LONG);
                ActiveAlertViewActivity.this.finish();
                break;
            case R.id.btnConfirm:
                confirmAlert();
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_view);
        String alertText = getIntent().getStringExtra("alert");
        findViewById(R.id.btnConfirm).setOnClickListener(this);
        findViewById(R.id.btnIgnore).setOnClickListener(this);

        String date = "", time = "";
        AlertEntry alertEntry = null;

        try {
            // On a parse error a toast is shown and finish() is called. finish() does not return,
            // so the rest of onCreate still runs.
            alertEntry = AlertEntry.fromJson(alertText);
            alert = alertEntry;
            alertId = alertEntry.getPid();
            date = AppUtils.formatTimestamp(alertEntry.getTsInit(), AppSettings.getInstance(this).getDatePattern(), this);
            time = AppUtils.formatTimestamp(alertEntry.getTsInit(), AppSettings.getInstance(this).getTimePattern(), this);
            confirmationToken = alertEntry.getConfirmationToken();
        } catch (JSONException | NumberFormatException e) {
            AppUtils.showToast(this, getString(R.string.error), Toast.LENGTH_SHORT);
            this.finish();
        }

        TextView tv = (TextView) findViewById(R.id.tvAlertInfo);
        String origMsg = UserSession.getInstance(this).getSituationMessage(alertEntry, this);
        String tvText = getString(R.string.situationTypeReg);
        String timestamp = date + " " + getString(R.string.at) + " " + time;
        String situation = "\u00ab" + origMsg + "\u00bb";
        String hzName = "\"" + UserSession.getInstance(this).getHomeHub().getName() + "\"";
        // The format string gets three arguments: the home hub name in quotes, "date at time", and
        // the situation message in « ». The action prompt is added on a new line.
        String situationText = String.format(tvText, hzName, timestamp, situation) + "\n" + Html.fromHtml(getString(R.string.chooseAction));
        tv.setText(situationText);
        progressDialog = (ProgressDialog) DialogFactory.createProgressDialog(
                this, false, getString(R.string.confirmingAlert), 0.7f);
        decorView = getWindow().getDecorView();

    }

    @Override
    protected void onDestroy() {

        // Runs before super.onDestroy. When a refresh is pending and a user is set, the user's
        // string form is passed as the "token" extra.
        if (UserSession.pendingRefresh && UserSession.currentUser != null) {
            final Intent intent = new Intent(this, TokenViewActivity.class);
            intent.putExtra("token", UserSession.currentUser.toString());
            startActivity(intent);
        }
        super.onDestroy();
    }
}
