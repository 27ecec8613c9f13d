/*
 * Hosts an AlertHistoryFragment in the ahContainer view. The fragment receives the intent extras
 * plus "alert_history_act" = 1. The fragment reports its count through CountListener, and the
 * count is shown as the action bar subtitle. The update menu item is left out while offline, and
 * network bus events rebuild the menu. Bus registration happens in onStart and unregistration in
 * onDestroy.
 */
package eu.jalnovan.mobile.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.halfbit.tinybus.Subscribe;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.events.AlertHistoryFragment;
import eu.jalnovan.mobile.model.core.BusEvent;
import eu.jalnovan.mobile.model.core.BusProvider;
import eu.jalnovan.mobile.settings.AppSettings;
import eu.jalnovan.mobile.utils.AppUtils;

public class AlertHistoryActivity extends BaseActivity implements AlertHistoryFragment.CountListener {

    private AlertHistoryFragment historyFragment;

    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu run again, so the update item follows the
     * current online state.
     */
    @Subscribe
    public void onNetworkStateChanged(final BusEvent event) {
        if (event.getType() == BusEvent.EventType.ON_NETWORK_DISCONNECTED || event.getType() == BusEvent.EventType.ON_NETWORK_RECONNECTED) {
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onCountChanged(String count) {
        showSubtitle(count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_history);

        historyFragment = new AlertHistoryFragment();
        historyFragment.setCountListener(this);

        // The intent must carry extras with a "title"; getExtras() returns null without any, and
        // the calls below would fail.
        final Bundle extras = getIntent().getExtras();

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(extras.getString("title"));
        // The flag is added to the same bundle that becomes the fragment's arguments.
        extras.putInt("alert_history_act", 1);
        historyFragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ahContainer, historyFragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alert_history, menu);

        // Checked each time the menu is built; onNetworkStateChanged makes sure it is rebuilt.
        if (!AppSettings.getInstance(this).isOnline()) {
            menu.removeItem(R.id.action_update);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.runGarbageCollection();
        BusProvider.getInstance(this).unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_update:
                // Only reachable while online, because the item is removed otherwise.
                historyFragment.reload();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BusProvider.getInstance(this).register(this);
    }
}
