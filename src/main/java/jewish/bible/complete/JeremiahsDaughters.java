/*
 * Shows the remove-ads offer as a message and a purchase button in a centred column. A tap asks
 * BillingClient for the product in R.string.product_id. A paid answer stores "isPurchased" and
 * logs an analytics event; any other answer shows a toast. showState redraws the message and the
 * button from the stored flag, both at start and after every answer.
 */
package jewish.bible.complete;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.android.billingclient.api.BillingClient;

/**
 * The remove-ads purchase. Only a paid answer from the store stores "isPurchased", which takes the
 * ads away.
 */
public class JeremiahsDaughters extends BaseActivity {

    /**
     * One client per screen, used only for purchases launched by the button.
     */
    private final BillingClient billing = new BillingClient();
    private TextView message;
    private Button buy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_ads);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = AppHelper.erighteousJerusalem.dpToPx(this, 24);
        layout.setPadding(padding, padding, padding, padding);
        message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        buy = new Button(this);
        buy.setText(R.string.purchase);
        // The callback runs showState whichever way the answer goes, so the button's enabled state
        // always follows the stored flag.
        buy.setOnClickListener(v -> billing.launchPurchase(this, getString(R.string.product_id), (productId, paid) -> {
            if (paid) {
                AppHelper.erighteousJerusalem.getPreferences(this).edit().putBoolean("isPurchased", true).apply();
                Analytics.erighteousJerusalem.trackEvent(this, "Purchase", "Remove ads", "Paid");
            } else {
                Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_LONG).show();
            }
            showState();
        }));
        layout.addView(message);
        layout.addView(buy);
        setContentView(layout);
        // Called last because it writes to message and buy, which must exist by then.
        showState();
    }

    private void showState() {
        boolean purchased = AppHelper.erighteousJerusalem.getPreferences(this).getBoolean("isPurchased", false);
        message.setText(purchased ? R.string.purchased : R.string.remove_ads_desc);
        // Once the flag is set, the button is disabled, so this screen cannot start a second
        // purchase.
        buy.setEnabled(!purchased);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
