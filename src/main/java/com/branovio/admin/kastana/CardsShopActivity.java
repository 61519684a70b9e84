/*
 * Runs the card and boost shop: it loads the catalog and the player's holdings from the game
 * server, shows them in two lists and sends the player's changes back on confirm. On each
 * onResume, getuserbyid refreshes the profile into the default SharedPreferences and getBoosts
 * starts. The getBoosts response rebuilds the static cardsItems and boostsItems lists, then chains
 * getuserboosts to merge owned quantities, durations and ownership before the adapters are set.
 * The confirm button posts points2 minus sum, wins minus sum2 and the joined mysqlquery strings of
 * all items. On success it resets both sums and closes the activity.
 */
package com.branovio.admin.kastana;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class CardsShopActivity extends Activity {
    RecyclerView cardsRecycleview,boostsRecycleView;
    /**
     * Rebuilt from the catalog in getBoosts; being public static, its contents are shared by every
     * instance and outlive the activity until cleared.
     */
    public static ArrayList<Item> cardsItems = new ArrayList<Item>();
    public static ArrayList<BoostItem> boostsItems = new ArrayList<BoostItem>();
    ImageView bg,cardtop1,cardtop2,cardtop3,plus1,plus2,plus3,confirmbtn,lobbyimg, overlay;
    TextView card1number,card1duration,card1d,owned1,price1,card2number,card2duration,card2d,owned2,price2,card3number,card3duration,card3d
            ,owned3,price3,balancetext,kingspoints;
    GifImageView loadingimg;
    UserBoost[] userboosts;
    Boost Boosts[];
    public static ArrayList<Boost> Boostslist=new ArrayList<Boost>();
    /**
     * Totals subtracted from points2 and wins in confirmtoserver and reset to 0 after a successful
     * confirm; only sum has an explicit initializer, and sum2 gets the default 0.
     */
    public static long sum2,sum=0;
    /**
     * Holds the last 19 characters cut from the getuserboosts response.
     */
    public static String date="";
    /**
     * A card row. duration, owned and bdate are overwritten from the player's holdings in
     * getuserboosts, and a non-empty mysqlquery is included in the confirm request.
     */
    public class Item{
        public final String cardimg;
        public String duration;
        public final String id;
        public boolean p1c=true,p2c=true;
        public final String price1;
        public final String price2;
        public String owned="notowned";
        public String mysqlquery="";
        public String bdate="2017-06-06 19:07:53";
        Item(String duration, String cardimg, String price1, String price2,String id){
            this.cardimg=cardimg;
            this.duration=duration;
            this.price1=price1;
            this.price2=price2;
            this.id=id;
        }
    }
    /**
     * A boost row. ownednumber is set from the player's quantity in getuserboosts, cardnumber and
     * totalprice start as "0", and a non-empty mysqlquery is sent on confirm.
     */
    public class BoostItem{
        public final String cardimg;
        public String ownednumber,cardid;
        public String mysqlquery="";
        public String cardnumber;
        public String totalprice;
        public String price;
        BoostItem(String cardimg,String ownednumber,String cardnumber,String totalprice,String cardid,String price){
            this.cardimg=cardimg;
            this.ownednumber=ownednumber;
            this.cardnumber=cardnumber;
            this.totalprice=totalprice;
            this.cardid=cardid;
            this.price=price;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards_shop);
        Typeface cooperfont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/cooperblackregular.ttf");
        cardsRecycleview=(RecyclerView)findViewById(R.id.cardsrecycleview);
        boostsRecycleView=(RecyclerView)findViewById(R.id.boostsrecycleview);
        balancetext=(TextView)findViewById(R.id.balancetext);
        kingspoints=(TextView)findViewById(R.id.kingspoints);
        confirmbtn=(ImageView)findViewById(R.id.confirmbtn);
        lobbyimg=(ImageView)findViewById(R.id.lobbyimg);
        overlay=(ImageView)findViewById(R.id.overlay);
        loadingimg=(GifImageView)findViewById(R.id.loadingimg);
        // Cleared here, but getBoosts clears and refills it again when its response arrives.
        cardsItems.clear();
        confirmbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmtoserver();
                // The pressed image is shown for 100 ms, then the Handler restores the normal
                // image on the main thread; the request itself is already queued by then.
                confirmbtn.setImageResource(R.drawable.confirmafterclick);
                // restore the button image shortly after the click
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        confirmbtn.setImageResource(R.drawable.confirmbeforeclick);

                    }
                }, 100);
            }
        });
        balancetext.setTypeface(cooperfont);
        kingspoints.setTypeface(cooperfont);
        // Both texts show values stored before onResume refreshes preferences, and nothing in this
        // class rewrites them afterwards. Double.parseDouble throws if points2 was never stored.
        balancetext.setText(""+MidResults.round(Double.parseDouble(getDefaults("points2", getApplicationContext())),2));
        kingspoints.setText(LobbyActivity.getDefaults("wins", getApplicationContext()));
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Both requests are queued at once, so their responses can arrive in either order;
        // getuserboosts runs only after the catalog response.
        getuserbyid();
        getBoosts();
    }

    /**
     * Merges the player's holdings into the catalog rows. It must run after getBoosts has filled
     * the lists, because it only updates existing rows matched by id; a holding whose id has no
     * row is ignored.
     */
    public void getuserboosts(){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "http://game-server.example/kastana/mobile/getuserboosts.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson;
                        try {
                            gson = new GsonBuilder().create();
                            // the last 19 characters of the response hold the server date
                            date=response.substring(response.length()-19,response.length());
                            Log.d("date=",date);
                            response=response.substring(0,response.length()-19);
                            Log.d("responce","------"+response);

                            try{
                                // For "no boost" the rows keep their catalog defaults, but the
                                // adapters are still set below.
                                if(!response.equals("no boost"))//user no boosts
                                {
                                    userboosts = gson.fromJson(response, UserBoost[].class);
                                    loadingimg.setVisibility(View.INVISIBLE);
                                    overlay.setVisibility(View.INVISIBLE);
                                    // Each user boost is checked against every row of both lists.
                                    // For example, a user boost with id "7" and quantity "3" sets
                                    // ownednumber "3" on the boost row with cardid "7", and sets
                                    // duration and owned state on the card row with id "7".
                                    for(int i=0;i<userboosts.length;i++){
                                        for(int j=0;j<boostsItems.size();j++){
                                            if(boostsItems.get(j).cardid.equals(userboosts[i].getBoostId())){
                                                boostsItems.get(j).ownednumber=userboosts[i].getQuantity();
                                            }
                                        }
                                        for(int j=0;j<cardsItems.size();j++){
                                            if(cardsItems.get(j).id.equals(userboosts[i].getBoostId())){
                                                cardsItems.get(j).duration=userboosts[i].getDuration();


                                                // bdate is copied only for owned cards; a card
                                                // marked notowned keeps its previous bdate.
                                                if(userboosts[i].getOwned().equals("owned")){
                                                    cardsItems.get(j).owned="owned";
                                                    cardsItems.get(j).bdate=userboosts[i].getBDate();
                                                }else {
                                                    cardsItems.get(j).owned="notowned";
                                                }
                                            }
                                        }
                                    }
                                }
                                // New adapters are created on every response, so the lists show
                                // the merged values.
                                cardsRecycleview.setAdapter(new cardsAdapter1(getApplicationContext(),cardsItems));
                                boostsRecycleView.setAdapter(new BoostsAdapter1(getApplicationContext(),boostsItems));
                                loadingimg.setVisibility(View.INVISIBLE);
                                overlay.setVisibility(View.INVISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                loadingimg.setVisibility(View.INVISIBLE);
                                overlay.setVisibility(View.INVISIBLE);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            overlay.setVisibility(View.INVISIBLE);
                            loadingimg.setVisibility(View.INVISIBLE);
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingimg.setVisibility(View.INVISIBLE);
                        overlay.setVisibility(View.INVISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", getDefaults("userid", getApplicationContext()));
                return params;
            }
        };
        // The overlay and loading image are shown before queuing; the success path, both catch
        // paths and the error listener hide them again.
        loadingimg.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
        requestQueue.add(postRequest);

    }
    public void confirmtoserver(){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "http://game-server.example/kastana/mobile/updateuserboost.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson;
                        try {
                            gson = new GsonBuilder().create();
                            Log.d("responce","------"+response);
                            loadingimg.setVisibility(View.INVISIBLE);
                            overlay.setVisibility(View.INVISIBLE);
                            // The sums are reset only after a successful response, just before the
                            // activity closes.
                            sum=0;
                            sum2=0;
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            overlay.setVisibility(View.INVISIBLE);
                            loadingimg.setVisibility(View.INVISIBLE);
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
                params.put("user_id", getDefaults("userid", getApplicationContext()));
                // Values are read when Volley builds the body. Points2 "300.0" with sum 120 sends
                // "180.0", and wins "10" with sum2 3 sends "7". Integer.parseInt throws
                // NumberFormatException if wins is missing or not a whole number.
                double p=Double.parseDouble(getDefaults("points2", getApplicationContext()));
                p-=sum;
                params.put("points", ""+p);
                long w= Integer.parseInt(getDefaults("wins",getApplicationContext()));
                w-=sum2;
                params.put("wins", ""+w);
                // join the pending item updates into one query
                String query="";
                // Boost rows come first, then card rows; rows with an empty mysqlquery are
                // skipped.
                for(int i=0;i<boostsItems.size();i++){
                    if(!boostsItems.get(i).mysqlquery.equals(""))
                        query+=boostsItems.get(i).mysqlquery+",";
                }
                for(int i=0;i<cardsItems.size();i++){
                    if(!cardsItems.get(i).mysqlquery.equals(""))
                        query+=cardsItems.get(i).mysqlquery+",";
                }
                // The trailing comma becomes a semicolon: parts "a" and "b" give "a,b;", and with
                // no parts the empty string is sent.
                if(query.length()>0)
                    query=query.substring(0,query.length()-1)+";";
                params.put("mquery",query);
                params.put("token", "YOUR_API_TOKEN");
                Log.d("query", query);
                return params;
            }
        };
        loadingimg.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
        requestQueue.add(postRequest);

    }

    /**
     * Loads the full catalog and rebuilds both lists from it. Entries with category "Card" become
     * Item rows with duration "7D" and both prices. All others become BoostItem rows with counts
     * "0" and price1 as their price. A parse failure stops before getuserboosts, so no adapters
     * are set on that pass.
     */
    public void getBoosts(){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "http://game-server.example/kastana/mobile/getboosts.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson;
                        try {
                            gson = new GsonBuilder().create();
                            Log.d("responce","------"+response);
                            Boosts=gson.fromJson(response,Boost[].class);
                            Boostslist.clear();
                            cardsItems.clear();
                            boostsItems.clear();
                            Boostslist.clear();
                            for(int i=0;i<Boosts.length;i++){
                                Boostslist.add(Boosts[i]);
                                if(Boosts[i].getCategory().equals("Card")) {
                                    cardsItems.add(new Item("7D", Boosts[i].getImageUrl(), Boosts[i].getPrice1(), Boosts[i].getPrice2(), "" + Boosts[i].getId()));
                                }
                                else{
                                    boostsItems.add(new BoostItem(Boosts[i].getImageUrl(),"0","0","0",""+Boosts[i].getId(),Boosts[i].getPrice1()));
                                }
                            }
                            // Chained here so the holdings merge sees the filled lists.
                            getuserboosts();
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
            // The catalog request sends no parameters.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
        requestQueue.add(postRequest);

    }
    /**
     * commit writes synchronously before returning.
     */
    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor =  preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * Returns null for a key that was never stored.
     */
    public static String getDefaults(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, null);
    }
    /**
     * Removes every key in the default preferences, including userid and points2, which this class
     * reads.
     */
    public static void clearDefaults(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
    /**
     * Refreshes the cached profile in preferences using the stored userid. The reply "dublicate
     * values!" only shows a toast. Any other reply is parsed as a user array, and its first entry
     * is written to seven keys. An empty array or an unparsable reply throws before any write, is
     * caught, and leaves preferences unchanged.
     */
    public void getuserbyid(){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "http://game-server.example/kastana/mobile/getuserbyid.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson;
                        try{
                            gson = new GsonBuilder().create();
                            Log.d("responce",response);
                            if(response.equals("dublicate values!")){
                                Toast.makeText(getApplicationContext(), "Dublicate  Email!!", Toast.LENGTH_LONG).show();
                                Log.d("returnvoly","=-----no result---------");

                            }
                            else{
                                User[] UserProfile=gson.fromJson(response,User[].class);

                                setDefaults("username", UserProfile[0].getUsername(), getApplicationContext());
                                setDefaults("email", UserProfile[0].getEmail(), getApplicationContext());
                                setDefaults("userimg", UserProfile[0].getImage(), getApplicationContext());
                                setDefaults("userid", ""+UserProfile[0].getId(), getApplicationContext());
                                setDefaults("wins", UserProfile[0].getWins(), getApplicationContext());
                                setDefaults("points1", ""+UserProfile[0].getPoints1(), getApplicationContext());
                                setDefaults("points2", ""+UserProfile[0].getPoints2(), getApplicationContext());

                                Log.d("get response","=--------------");
                            }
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
                Map<String, String>  params = new HashMap<String, String>();
                params.put("id",getDefaults("userid",getApplicationContext()));
                return params;
            }
        };
        RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
        requestQueue.add(postRequest);
    }

}
