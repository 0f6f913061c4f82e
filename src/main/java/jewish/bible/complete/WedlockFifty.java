/*
 * Shows SettingsFragment as the whole content, under a titled action bar whose up arrow closes the
 * screen.
 */
package jewish.bible.complete;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

/**
 * The settings screen: hosts SettingsFragment.
 */
public class WedlockFifty extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_settings);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // After recreation the fragment manager restores the fragment by itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
