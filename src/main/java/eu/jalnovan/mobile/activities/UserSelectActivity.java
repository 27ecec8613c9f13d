package eu.jalnovan.mobile.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.firebase.iid.FirebaseInstanceId;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.core.RequestManager;
import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.db.DbHelper;
import eu.jalnovan.mobile.model.core.BusProvider;
import eu.jalnovan.mobile.settings.AppSettings;
import eu.jalnovan.mobile.utils.ApiUrls;
import eu.jalnovan.mobile.utils.AppUtils;
import eu.jalnovan.mobile.utils.DialogFactory;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the activity where you can choose how you want to log in. It is usually the first activity the user will see,
 * once he has chosen wheter to use the app as escort or as administrator, he will be lead to the corresponding
 * login/app page.
 */

public class UserSelectActivity extends BaseActivity implements View.OnClickListener, Response.ErrorListener,
        Response.Listener<JSONObject> {

    /**
     * Created only in the default branch of onCreate. startLogin and both request callbacks rely
     * on it existing, which holds because the buttons that lead there are wired in that same
     * branch.
     */
    private ProgressDialog progressDialog;
    /**
     * Also set only in that branch. The success callback writes the login result into it.
     */
    private UserSession session;
    /**
     * Last token that passed isValidToken. It is set before the login request is sent.
     */
    private String token;
    /**
     * Logo taps since the last server switch; see onHiddenTap.
     */
    private int tapCount;

    /**
     * Use the login token to do a network request to see if the token is valid.
     * @param token Login token.
     */
    private void startLogin(String token, String fcmToken) {
        // Shown before the request is queued. Whichever callback fires, success or error,
        // dismisses it first.
        progressDialog.setMessage(getString(R.string.msgVerifyingToken));
        progressDialog.show();

        // This activity is passed as both listeners, so onResponse and onErrorResponse below receive
        // the outcome. The tag must stay equal to the one used in onDestroy.
        JsonObjectRequest loginReq = (JsonObjectRequest) new JsonObjectRequest(Request.Method.GET,
                ApiUrls.getInstance(this).getRegisterDeviceUrl(token, fcmToken, AppUtils.buildDeviceId(this)), this, this)
                .setTag("loginReqTag");
        RequestManager.getInstance(this).getRequestQueue().add(loginReq);
    }

    /**
     * Reached from the error dialog in showErrorDialog. Dismissing that dialog closes the
     * activity, since the normal screen was never set up.
     */
    void onDialogDismissed(DialogInterface dialog) {
        finish();
    }

    /**
     * This is a small "easter egg". Tapping on the logo more than five times will switch between
     * production server and test server.
     */
    void onHiddenTap(View view) {
        // Taps one to five only count up. The sixth tap toggles the server and resets the count,
        // so each later switch takes six more taps.
        if (tapCount < 5) {
            tapCount++;
            return;
        }

        // These are static fields, so the switch applies process-wide, not just to this activity.
        ApiUrls.useTestServer = !ApiUrls.useTestServer;
        ApiUrls.baseUrl = ApiUrls.useTestServer ? "https://apptest.portal.example/" : "https://app.portal.example/";

        String server = ApiUrls.baseUrl.substring(ApiUrls.baseUrl.indexOf("/") + 2).replace("/","");
        Spanned msg = Html.fromHtml("<font color=\"black\">Switched to: <b>" + server + "</b></font>");
        DialogFactory.createMessageDialog(this, false, msg, "Info", ApiUrls.useTestServer ? "YAY!" : "WOHOO!").show();
        tapCount = 0;
    }

    /**
     * Something went wrong with our API call, get the error message and display it.
     * @param error The error containing data from the network request.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Dismissed before any message, so the progress dialog never stays up behind the error.
        progressDialog.dismiss();
        // Kept for any code not listed in the switch below.
        String msg = getString(R.string.errorUnknown);

        switch (RequestManager.getInstance(this).getErrorType(error)) {
            case 0:
                msg = getString(R.string.errorTimeout);
                break;
            case 1:
                msg = getString(R.string.errorConnect);
                break;
            case 2:
                msg = getString(R.string.error);
                break;
            case 3:
            // Only these two codes put the numeric code itself into the message, next to the
            // contact hint.
            case 5:
                msg = getString(R.string.errorCode) + ": " + RequestManager.getInstance(this).getErrorType(error)
                        + ". \n" + getString(R.string.plsContactUs);
                break;
            case 4:
                msg = getString(R.string.errorServer);
                break;
            default:
                break;
        }

        // No dialog is attempted once the activity is finishing.
        if (!isFinishing()) {
            try {
                DialogFactory.createHtmlMessageDialog(this, true, msg,
                        getString(R.string.error), getString(R.string.btnOK)).show();
            } catch (WindowManager.BadTokenException ex) {
                // On a second invalid window token, a toast is used instead, since it needs no
                // activity window.
                try {
                    DialogFactory.createHtmlMessageDialog(this, true, msg,
                            getString(R.string.error), getString(R.string.btnOK)).show();
                } catch (WindowManager.BadTokenException ex1) {
                    AppUtils.showToast(this, msg, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Handles the token entered by the user.
     * @param tk The entered token.
     */
    void onTokenEntered(String tk) {
        // A valid token starts a login only when FirebaseInstanceId.getInstance().getToken() is non-null. Otherwise
        // nothing is sent and no message appears.
        if (isValidToken(tk)) {
            this.token = tk;
            if (FirebaseInstanceId.getInstance().getToken() != null) {
                startLogin(this.token, FirebaseInstanceId.getInstance().getToken());
            }
        } else if (tk.length() < 6) {
            AppUtils.showToast(this, getString(R.string.warnTokenTooShort), Toast.LENGTH_LONG);
        } else {
            AppUtils.showToast(this, getString(R.string.warnInvalidToken), Toast.LENGTH_LONG);
        }
    }

    /**
     * If the response from the server was successfully received, this callback will handle the provided data.
     * @param response The JSON data received from the server.
     */
    @Override
    public void onResponse(JSONObject response) {
        progressDialog.dismiss();

        // A session_key is what marks success. Without it the response falls through to the error
        // handling below.
        if (response.has("session_key")) {
            try {
                String sessionKey = response.getString("session_key");
                session.saveSessionKey(sessionKey);
                session.setUserType(666);

                if (response.has("username")) {
                    session.setUsername(response.getString("username"));
                } else {
                    // Fallback name when the response carries no username.
                    session.setUsername("User");
                }

                // Same device id as the one sent in the login URL.
                session.setUid(AppUtils.buildDeviceId(this));

                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from MainActivity
                // does not return here.
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                // Force GC
                System.gc();
            } catch (JSONException ex) {
                // Raised by getString. The progress dialog is already gone, so only this dialog is
                // shown.
                DialogFactory.createHtmlMessageDialog(this, true, getString(R.string.errorNoSessionKey),
                        getString(R.string.error), getString(R.string.btnOK)).show();
            }
        } else {
            // Responses with an error field go to handleError. Any other body gets the generic
            // showError.
            if (response.has("error")) {
                ApiUrls.getInstance(this).handleError(response, this);
            } else {
                ApiUrls.getInstance(this).showError(this);
            }
        }
    }

    /**
     * Callback for button pressed.
     * @param v The view which was pressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The button that is used by administrators to change to the login screen.
            case R.id.btnLoginAdmin:
                AppUtils.startActivityWithTransition(this, LoginActivity.class);
                break;
            // The button that is used by escorts to start using the token-only login.
            case R.id.btnLoginReceiverUser:
                // The token dialog opens only when online, and its result arrives in
                // onTokenEntered.
                if (AppSettings.getInstance(this).isOnline()) {
                    DialogFactory.createTokenLoginDialog(this, UserSelectStringCallback.create(this)).show();
                } else {
                    DialogFactory.createHtmlMessageDialog(this, true, getString(R.string.warnNoNetwork1),
                            getString(R.string.error), getString(R.string.btnOK)).show();
                }

                break;
            // Help for new users.
            case R.id.tvHelpChooseAcc:
                DialogFactory.createMessageDialog(this, true, Html.fromHtml(getString(R.string.helpToChooseUser)),
                        getString(R.string.titleHelpChoose), getString(R.string.btnOK)).show();
                break;
            default:
                break;
        }
    }

    /**
     * Checks if a given token is valid. Needs to be at least 6 characters long. Only alphanumeric characters are
     * valid.
     * @param token The token to be checked, for validity.
     * @return Whether or not the token is valid.
     */
    private boolean isValidToken(String token) {
        // Six is the minimum length. Shorter input such as "abc12" fails before the pattern runs.
        if (token.length() < 6) {
            return false;
        }

        // The whole string must be ASCII letters or digits: "abc123" passes, "abc-12" fails. The *
        // would accept empty input, but the length check already rejects it.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]*$");
        return pattern.matcher(token).matches();
    }

    /**
     * On small screens (height below 720) the scroll view in the layout is scrolled after a delay.
     */
    private void adjustForScreenSize() {
        // The threshold is in pixels. It is checked again on configuration changes because
        // rotation changes the height.
        if (AppSettings.getInstance(this).getScreenHeightPx() < 720) {
            AppUtils.scrollDelayed((ScrollView) findViewById(R.id.svUserSel), 1000, 1500);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustForScreenSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With an app_outdated extra only the outdated dialog is shown. No layout, listeners,
        // session or progress dialog are set up.
        if (getIntent().getStringExtra("app_outdated") != null) {
            DialogFactory.createOutdatedAppDialog(this).show();
            return;
        }

        // Check Google Play services, this is a requirement for having receiving callbacks from
        // the GoogleCloudMessaging service.
        int status = AppUtils.isGooglePlayServicesAvailable(this);

        // Every status not listed, including success, builds the normal screen. The listed ones
        // show an error dialog whose dismissal closes the activity.
        switch (status) {
            // Play services missing, invalid or disabled.
            case 1:
            case 3:
            case 9:
                showErrorDialog(getString(R.string.err_gcm_not_found));
                break;
            // Play services need an update.
            case 2:
                showErrorDialog(getString(R.string.err_gcm_outdated));
                break;
            // Play services are being updated.
            case 18:
                showErrorDialog(getString(R.string.err_gcm_updating));
                break;
            default:
                setContentView(R.layout.activity_user_select);
                session = UserSession.getInstance(this);

                findViewById(R.id.btnLoginAdmin).setOnClickListener(this);
                findViewById(R.id.btnLoginReceiverUser).setOnClickListener(this);
                findViewById(R.id.tvHelpChooseAcc).setOnClickListener(this);
                adjustForScreenSize();

                // Logo taps go to onHiddenTap through this listener.
                findViewById(R.id.casalogo).setOnClickListener(UserSelectClickListener.create(this));

                DbHelper dbHelper = new DbHelper(this);
                dbHelper.onCreate(dbHelper.getWritableDatabase());
                dbHelper.close();

                progressDialog = new ProgressDialog(this);
                break;
        }
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance(this).unregister(this);
        super.onDestroy();
        // Uses the same tag as startLogin. It also runs when onCreate returned early and no login
        // request was ever sent.
        RequestManager.getInstance(this).getRequestQueue().cancelAll("loginReqTag");
    }

    /**
     * Shows a non-cancelable error dialog; dismissing it closes this activity.
     * @param msg The error message displayed in the dialog.
     */
    private void showErrorDialog(String msg) {
        AlertDialog dialog = DialogFactory.createHtmlMessageDialog(this, false, msg,
                getString(R.string.note), getString(R.string.btnOK));
        dialog.setOnDismissListener(UserSelectDismissListener.create(this));
        dialog.show();
    }
}
