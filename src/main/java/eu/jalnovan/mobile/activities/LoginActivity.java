package eu.jalnovan.mobile.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.firebase.iid.FirebaseInstanceId;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.core.RequestManager;
import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.utils.ApiUrls;
import eu.jalnovan.mobile.utils.AppUtils;
import eu.jalnovan.mobile.utils.DialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The administrator login with username and password. A successful login stores the session as
 * user type 777 and opens MainActivity.
 */
public class LoginActivity extends BaseActivity implements Response.ErrorListener, Response.Listener<JSONObject> {

    private EditText usernameField;
    private EditText passwordField;
    private Dialog progressDialog;
    /**
     * The name typed by the user, kept as a fallback when the answer carries no username.
     */
    private String username;

    /**
     * Reached from the login button. Empty fields only show a toast; otherwise the login request
     * is sent.
     */
    void onViewClicked(View v) {
        username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString();

        if (username.isEmpty() || password.isEmpty()) {
            AppUtils.showToast(this, getString(R.string.errorLoginEmpty), Toast.LENGTH_SHORT);
            return;
        }

        progressDialog.show();
        // The tag must stay equal to the one used in onDestroy.
        JsonObjectRequest loginReq = (JsonObjectRequest) new JsonObjectRequest(Request.Method.GET,
                ApiUrls.getInstance(this).getRegisterDeviceWithPasswordUrl(username, password,
                        FirebaseInstanceId.getInstance().getToken(), AppUtils.getDeviceModel(), AppUtils.buildDeviceId(this)),
                this, this).setTag("loginReqTag");
        RequestManager.getInstance(this).getRequestQueue().add(loginReq);
    }

    /**
     * Shows the password in plain text while the toggle is checked.
     */
    void onToggleChanged(ToggleButton toggle, CompoundButton buttonView, boolean isChecked) {
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        passwordField.setSelection(passwordField.length());
    }

    /**
     * The request failed; RequestManager shows the message for the error type.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        progressDialog.dismiss();
        RequestManager.getInstance(this).showError(error, this, false);
    }

    /**
     * Handles the server answer as UserSelectActivity does, but stores user type 777.
     */
    @Override
    public void onResponse(JSONObject response) {
        progressDialog.dismiss();

        if (response.has("session_key")) {
            try {
                UserSession session = UserSession.getInstance(this);
                session.saveSessionKey(response.getString("session_key"));
                session.setUserType(777);
                session.setUsername(response.has("username") ? response.getString("username") : username);
                // Same device id as the one sent in the login URL.
                session.setUid(AppUtils.buildDeviceId(this));

                startActivity(new Intent(this, MainActivity.class));
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            } catch (JSONException ex) {
                DialogFactory.createHtmlMessageDialog(this, true, getString(R.string.errorNoSessionKey),
                        getString(R.string.error), getString(R.string.btnOK)).show();
            }
        } else if (response.has("error")) {
            // 802 (no matching user) gets its message here.
            ApiUrls.getInstance(this).handleError(response, this);
        } else {
            ApiUrls.getInstance(this).showError(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameField = (EditText) findViewById(R.id.etUsername);
        passwordField = (EditText) findViewById(R.id.etPassword);
        ToggleButton toggle = (ToggleButton) findViewById(R.id.tbShowPassword);
        toggle.setOnCheckedChangeListener(LoginToggleListener.create(this, toggle));
        findViewById(R.id.btnLogin).setOnClickListener(LoginClickListener.create(this));

        progressDialog = DialogFactory.createProgressDialog(this, false, getString(R.string.pleaseWait), 0.7f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same tag as onViewClicked.
        RequestManager.getInstance(this).getRequestQueue().cancelAll("loginReqTag");
    }
}
