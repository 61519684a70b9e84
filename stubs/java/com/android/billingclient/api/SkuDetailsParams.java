// Stand-in for the Play billing library (not served by any registry here): only the members that
// BuyPointsActivity calls. See BillingClient for how it answers.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private List skusList;
    private String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
