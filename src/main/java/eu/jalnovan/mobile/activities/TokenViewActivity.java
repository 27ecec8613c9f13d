package eu.jalnovan.mobile.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import de.halfbit.tinybus.Subscribe;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.model.TokenInfo;
import eu.jalnovan.mobile.model.core.BusEvent;
import eu.jalnovan.mobile.model.core.BusProvider;
import eu.jalnovan.mobile.utils.AppUtils;

import org.json.JSONException;

/**
 * Full-screen token display that cannot be dismissed by back or by touch. It closes through the
 * close button, a matching ON_TOKEN_EXPIRED event, or an already expired token.
 */
public class TokenViewActivity extends AppCompatActivity {

    private TokenInfo configToken;

    void onCloseClicked(View btnView) {
        // pendingRefresh is set in onCreate and cleared on each close path.
        UserSession.pendingRefresh = false;
        finish();
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onAppEvent(BusEvent event) {
        // Only the expiry of the token shown here closes the screen. Expiry events for other
        // tokens are ignored.
        if (event.getType() == BusEvent.EventType.ON_TOKEN_EXPIRED && event.getToken()
                .equals(this.configToken.getValue())) {
            AppUtils.showToast(this, getString(R.string.token_expired),
                    Toast.LENGTH_SHORT);
            UserSession.pendingRefresh = false;
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // back is disabled on this screen
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches are delivered to this window as ACTION_OUTSIDE, and onTouchEvent
        // swallows them along with all others.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.activity_token_view);
        try {
            configToken = TokenInfo.parse(getIntent().getStringExtra("token"));
            // Expiry is compared with currentTimeMillis, so it is in ms. The return skips the
            // layout text and leaves pendingRefresh unset.
            if (configToken.getExpires() < System.currentTimeMillis()) {
                finish(); // this spawns onDestroy()
                return;
            }
            String sAction;
            String sSentence;
            // Event codes 1 and 2 name the action in the sentence. Any other code uses the generic
            // sentence.
            if (configToken.getEventCode() == 1) {
                sAction = getString(R.string.token_action_login);
            } else if (configToken.getEventCode() == 2) {
                sAction = getString(R.string.token_action_config);
            } else {
                sAction = "";
            }
            if (configToken.getEventCode() == 1 || configToken.getEventCode() == 2) {
                sSentence = getString(R.string.your_conf_token) + " «" + sAction + "»:";
            } else {
                sSentence = getString(R.string.your_conf_token_generic);
            }
            ((TextView) findViewById(R.id.tvTokenInfo)).setText(sSentence);
            ((TextView) findViewById(R.id.tvToken)).setText(configToken.getValue());
        } catch (JSONException e) {
            AppUtils.showToast(this, getString(R.string.error),
                    Toast.LENGTH_SHORT);
            finish();
            return;
        }
        findViewById(R.id.btnClose).setOnClickListener(TokenViewClickListener.create(this));
        UserSession.pendingRefresh = true;
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance(this).unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bus registration starts in onStart and is removed in onDestroy.
        BusProvider.getInstance(this).register(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true; // consume all touch events
    }
}
