package eu.jalnovan.mobile.activities;

import android.os.Bundle;
import android.view.MenuItem;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.settings.SettingsFragment;

/**
 * Hosts SettingsFragment. It is a framework PreferenceFragment, so it goes through the framework
 * fragment manager, into the content view.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitle(getString(R.string.actionSettings));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // After recreation the framework restores the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
