/*
 * Stand-in for the store's billing service, which cannot be reached here. It answers every
 * purchase as not paid. Only a test's own call to setPaidForTest makes it answer paid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingClient {
    private static final Set<String> paidProducts = new HashSet<>();

    public interface PurchaseListener {
        void onPurchaseResult(String productId, boolean paid);
    }

    /** For tests only: the next purchases of this product answer paid. */
    public static void setPaidForTest(String productId) {
        paidProducts.add(productId);
    }

    public static void resetForTest() {
        paidProducts.clear();
    }

    public void launchPurchase(Activity activity, final String productId, final PurchaseListener listener) {
        final boolean paid = paidProducts.contains(productId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResult(productId, paid);
            }
        });
    }
}
