/*
 * Home screen: each of six image buttons opens its own screen, and each time the screen resumes it
 * posts the stored user id to the server and copies the first returned profile into the default
 * shared preferences. setDefaults and getDefaults are static helpers over those preferences, used
 * here and by the tests. The "userid" key must be stored before the first resume, because the
 * request reads it when it is sent. A failed request or an unreadable reply leaves the stored
 * profile as it was.
 */
package com.branovio.admin.kastana;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {
    ImageView createroombtn, joinroombtn, shopbtn, buypointsbtn, guidebtn, settingbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        createroombtn = (ImageView) findViewById(R.id.createroombtn);
        joinroombtn = (ImageView) findViewById(R.id.joinroombtn);
        shopbtn = (ImageView) findViewById(R.id.shopbtn);
        buypointsbtn = (ImageView) findViewById(R.id.buypointsbtn);
        guidebtn = (ImageView) findViewById(R.id.guidebtn);
        settingbtn = (ImageView) findViewById(R.id.settingbtn);
        opens(createroombtn, RoomSetting.class);
        opens(joinroombtn, JoiningRoomActivity.class);
        opens(shopbtn, ShopActivity.class);
        opens(buypointsbtn, BuyPointsActivity.class);
        opens(guidebtn, GuideActivity.class);
        opens(settingbtn, SettingActivity.class);
    }

    /**
     * Sets a click listener that starts the given screen from this activity; screen is final
     * because the anonymous listener captures it.
     */
    void opens(ImageView button, final Class<? extends Activity> screen) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the home screen, not only after creation, so the profile keys
        // are refreshed each time home shows again.
        getuserbyid();
    }

    /**
     * The id goes out as a form field through getParams; Volley delivers the reply or the error to
     * the listeners on the main thread.
     */
    public void getuserbyid() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "http://game-server.example/kastana/mobile/getuserbyid.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new GsonBuilder().create();
                            // The reply must be a JSON array of users, and only element 0 is read.
                            // An empty array, a null parse or invalid JSON throws before any key
                            // is written, so the catch below only logs the reply.
                            User[] UserProfile = gson.fromJson(response, User[].class);
                            setDefaults("username", UserProfile[0].getUsername(), getApplicationContext());
                            setDefaults("email", UserProfile[0].getEmail(), getApplicationContext());
                            setDefaults("userimg", UserProfile[0].getImage(), getApplicationContext());
                            // Concatenation turns the Integer id into text; a missing id is stored
                            // as the string "null".
                            setDefaults("userid", "" + UserProfile[0].getId(), getApplicationContext());
                            // wins is already text and is stored as is; a null value removes the
                            // key, as putString with null does.
                            setDefaults("wins", UserProfile[0].getWins(), getApplicationContext());
                            setDefaults("points1", "" + UserProfile[0].getPoints1(), getApplicationContext());
                            setDefaults("points2", "" + UserProfile[0].getPoints2(), getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("returnvoly", "=-----no user---------" + response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Read when Volley builds the request body, not when the request is created; with
                // no stored userid the value is null.
                params.put("id", getDefaults("userid", getApplicationContext()));
                return params;
            }
        };
        // Takes the queue from Data.requestQueue rather than creating a new one for each call.
        RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
        requestQueue.add(postRequest);
    }

    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, so a getDefaults that follows sees
        // the value.
        editor.commit();
    }

    public static String getDefaults(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null for a key that was never stored.
        return preferences.getString(key, null);
    }
}
