// Stand-in for the Play billing library (not served by any registry here): only the members that
// BuyPointsActivity calls. See BillingClient for how it answers.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
