package eu.jalnovan.mobile.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import de.halfbit.tinybus.Subscribe;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.model.core.BusEvent;

/**
 * Test-server debug screen, opened from About. It shows the push token and lists the push
 * messages that FirebaseMsgService echoes while the test server is in use, newest first.
 */
public class DebugActivity extends BaseActivity {

    private ArrayAdapter<String> messages;

    @Subscribe
    @SuppressWarnings("unused")
    public void onAppEvent(BusEvent event) {
        if (event.getType() == BusEvent.EventType.ON_FCM_ARRIVED) {
            messages.insert(event.getMessage(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        ((TextView) findViewById(R.id.tvPushToken)).setText(FirebaseInstanceId.getInstance().getToken());
        messages = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lvPushMessages)).setAdapter(messages);
    }
}
