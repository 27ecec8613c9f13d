package eu.jalnovan.mobile.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.utils.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened from the session-error notification with the int extra "error" (801, 807 or 809). It
 * explains the error, and its button starts the same handling the app gives that code in a server
 * answer.
 */
public class ErrorViewActivity extends AppCompatActivity {

    /**
     * Hands the code to ApiUrls.handleError as a {"error": code} answer: 801 session dialog and
     * logout, 807 outdated-app logout, 809 wait-for-validation dialog.
     */
    void onErrorClicked(int errorCode, View v) {
        try {
            ApiUrls.getInstance(this).handleError(new JSONObject().put("error", errorCode), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_view);
        setTitle(R.string.bg_err_session);

        int errorCode = getIntent().getIntExtra("error", 801);
        int message;
        switch (errorCode) {
            case 807:
                message = R.string.bg_err_app_outdated;
                break;
            case 809:
                message = R.string.bg_err_user_invalidated;
                break;
            default:
                message = R.string.bg_err_your_session;
                break;
        }
        ((TextView) findViewById(R.id.tvErrorMessage)).setText(message);
        findViewById(R.id.btnErrorAction).setOnClickListener(ErrorViewClickListener.create(this, errorCode));
    }
}
