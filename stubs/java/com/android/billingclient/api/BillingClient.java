// Stand-in for the Play billing library (not served by any registry here): only the members that
// BuyPointsActivity calls. There is no store behind it, so it answers unpaid: a billing flow ends
// in BILLING_UNAVAILABLE and the purchase history is empty, unless a test's own call to
// setTestPurchase has set a purchase. Its callbacks come later on the main thread, as the real
// service's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final List<Purchase> owned = new ArrayList<>();

    /** For tests only: the store holds this purchase until it is consumed. */
    public static void setTestPurchase(Purchase purchase) {
        synchronized (owned) {
            owned.clear();
            if (purchase != null) owned.add(purchase);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Reports OK without binding to any service and never calls onBillingServiceDisconnected,
     * while the real client reports the Play service's actual state.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    /**
     * Ignores the requested SKUs and always answers with an empty list, while the real client
     * returns details for the SKUs that Play knows.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener skuListener) {
        main.post(new Runnable() {
            public void run() {
                skuListener.onSkuDetailsResponse(BillingResponse.OK, Collections.emptyList());
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : owned()) {
            if (purchase.getSku().equals(params.getSku())) bought.add(purchase);
        }
        main.post(new Runnable() {
            public void run() {
                if (bought.isEmpty()) listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
                else listener.onPurchasesUpdated(BillingResponse.OK, bought);
            }
        });
        return BillingResponse.OK;
    }

    /**
     * Lists only the unconsumed test purchase, while the real history also keeps consumed
     * purchases.
     */
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener historyListener) {
        final List<Purchase> history = owned();
        main.post(new Runnable() {
            public void run() {
                historyListener.onPurchaseHistoryResponse(BillingResponse.OK, history);
            }
        });
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        boolean consumed = false;
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    owned.remove(purchase);
                    consumed = true;
                    break;
                }
            }
        }
        final int response = consumed ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        main.post(new Runnable() {
            public void run() {
                consumeListener.onConsumeResponse(response, purchaseToken);
            }
        });
    }

    private static List<Purchase> owned() {
        synchronized (owned) {
            return new ArrayList<>(owned);
        }
    }
}
