/*
 * Sells point packs through Google Play Billing and credits the bought points to the player's
 * account on the game server. Each of the four image buttons starts a purchase flow for one in-app
 * product. The billing client reports results to onPurchasesUpdated, which consumes each purchase
 * and stores a point amount in purchasepoints. When a consume succeeds, the shared listener calls
 * reward with that amount. reward posts the stored user id and a new total, stored points2 plus
 * the amount, through the shared Volley queue.
 */
package com.branovio.admin.kastana;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyPointsActivity extends Activity implements PurchasesUpdatedListener {
    ImageView buy1,buy2,buy3,buy4;
    /**
     * Reference to the activity for the click listeners, where this would be the listener object;
     * launchBillingFlow needs the activity.
     */
    Activity macitvity=this;
    private BillingClient mBillingClient;
    List skuList = new ArrayList<> ();
    /**
     * Point amount for the purchase being credited, starting at 0. onPurchasesUpdated sets it, and
     * the consume callback reads it when it fires, so it holds whatever value was last assigned at
     * that moment.
     */
    long purchasepoints=0;
    /**
     * Shared by every consume call in this class; only an OK response shows the toast and credits
     * points, and other response codes do nothing.
     */
    ConsumeResponseListener listener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(int responseCode,String purchaseToken) {
            if (responseCode == BillingClient.BillingResponse.OK) {
                // Handle the success of the consume operation.
                Toast.makeText(getApplicationContext(),"purchase: "+"success!!",Toast.LENGTH_LONG).show();
                Log.d("purchase:","-----------------"+"consumed!!");
                reward(purchasepoints);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_points);
        buy1=(ImageView)findViewById(R.id.buy1);
        buy2=(ImageView)findViewById(R.id.buy2);
        buy3=(ImageView)findViewById(R.id.buy3);
        buy4=(ImageView)findViewById(R.id.buy4);
        // This activity is registered as the purchases listener, so every purchase result from the
        // billing client arrives in onPurchasesUpdated.
        mBillingClient= BillingClient.newBuilder(getApplicationContext()).setListener(this).build();
        // The same product ids are launched by the buttons below and matched in
        // onPurchasesUpdated.
        skuList.add("kastana50");
        skuList.add("kastana100");
        skuList.add("kastana500");
        skuList.add("kastana1200");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List skuDetailsList) {
                    }
                });

        // Besides launching the flow, this button queries the purchase history and consumes each
        // returned purchase, so each successful consume there also calls reward with the current
        // purchasepoints.
        buy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSku("kastana50")
                        .setType(BillingClient.SkuType.INAPP) // SkuType.SUB for subscription
                        .build();
                mBillingClient.launchBillingFlow(macitvity, flowParams);
                mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                        new PurchaseHistoryResponseListener() {
                            @Override
                            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                                if(responseCode==BillingClient.BillingResponse.OK&&purchasesList!=null){
                                    for(Purchase purchase:purchasesList){
                                        mBillingClient.consumeAsync(purchase.getPurchaseToken(),listener);

                                    }
                                }
                            }
                        });
            }
        });
        // buy2 launches kastana500 and buy3 launches kastana100, so the button order differs from
        // the order of the product list.
        buy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSku("kastana500")
                        .setType(BillingClient.SkuType.INAPP) // SkuType.SUB for subscription
                        .build();
                mBillingClient.launchBillingFlow(macitvity, flowParams);
            }
        });
        buy3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSku("kastana100")
                        .setType(BillingClient.SkuType.INAPP) // SkuType.SUB for subscription
                        .build();
                mBillingClient.launchBillingFlow(macitvity, flowParams);
            }
        });
        buy4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSku("kastana1200")
                        .setType(BillingClient.SkuType.INAPP) // SkuType.SUB for subscription
                        .build();
                mBillingClient.launchBillingFlow(macitvity, flowParams);
            }
        });



        BillingClientStateListener mBillingClientStateListener=new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        };
        // The connection is started after all listeners are in place; the setup and disconnect
        // callbacks take no action.
        mBillingClient.startConnection(mBillingClientStateListener);

    }
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        if(responseCode==BillingClient.BillingResponse.OK&&purchases!=null){
            for(Purchase purchase:purchases){
                // The consume is requested before purchasepoints is set in this iteration; the
                // listener reads the field only when its callback runs.
                mBillingClient.consumeAsync(purchase.getPurchaseToken(),listener);
                if(purchase.getSku().equals("kastana50"))
                    purchasepoints=50;
                if(purchase.getSku().equals("kastana100"))
                    purchasepoints=500;
                if(purchase.getSku().equals("kastana500"))
                    purchasepoints=1000;
                if(purchase.getSku().equals("kastana1200"))
                    purchasepoints=2000;
            }
        }
    }

    /**
     * Posts the credited total to the server. getParams runs when Volley builds the request body,
     * so points2 is read at that point. With points2 "120.5" and points 50, the sent value is
     * "170.5"; with "100" it is "150.0", because a double is concatenated. If points2 was never
     * stored, getDefaults returns null and Double.parseDouble throws a NullPointerException.
     */
    public void reward(final long points){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "http://game-server.example/kastana/mobile/sub50.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson;
                        try {
                            gson = new GsonBuilder().create();
                            // The response is only logged; the stored points2 is not updated here.
                            Log.d("responce","------"+response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // the POST parameters:
                params.put("admin_id", getDefaults("userid", getApplicationContext()));
                double p= Double.parseDouble(getDefaults("points2", getApplicationContext()));
                p+=points;
                params.put("points", ""+p);
                return params;
            }
        };
        RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
        requestQueue.add(postRequest);
    }

    /**
     * Writes one string to the default shared preferences; commit writes synchronously before
     * returning.
     */
    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor =  preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * Returns null when the key has never been stored.
     */
    public static String getDefaults(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, null);
    }
}
