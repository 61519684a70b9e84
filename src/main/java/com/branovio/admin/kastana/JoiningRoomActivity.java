/*
 * Lets a player join an existing room by its code. Refresh posts the typed code to the server, and
 * when a room matches it shows that room's language, sharing, main-screen and player-count
 * settings. A successful lookup stores roomid and sets codeok, and each refresh resets codeok
 * first, so submit proceeds only if the latest lookup succeeded. Submit always records the role
 * "notmain" in the default shared preferences; when codeok holds it also saves the looked-up code
 * and room id before opening LobbyActivity. Background music loops quietly and pauses along with
 * the activity.
 */
package com.branovio.admin.kastana;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class JoiningRoomActivity extends Activity {


    EditText roomcodeet;
    ImageView submitbtn, langimg, sharequestionimg, onlymainimg, backbtn,btn24,btn57,btn810, refreshbtn;
    String code,roomid;
    /**
     * True only after getroominfo parsed a room for the current code; submit checks it.
     */
    boolean codeok = false;
    Dialog loading_dialog;

    int maxVolume = 100;
    int mainvolume = 100;
    int secondvolume = 50;
    MediaPlayer mainmp;
    float log1 = (float) (Math.log(maxVolume - mainvolume) / Math.log(maxVolume));
    /**
     * ln(50)/ln(100) ≈ 0.85, so the music plays at about 0.15 gain through 1 - log2.
     */
    float log2 = (float) (Math.log(maxVolume - secondvolume) / Math.log(maxVolume));
    GifImageView loadingimg;
    ImageView overlay;
    /**
     * Holds the rooms from the last parsed reply; only element 0 is read here.
     */
    public static Room[] roomlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joining_room);
        mainmp = MediaPlayer.create(getBaseContext(), R.raw.mainsound);
        mainmp.setLooping(true);
        mainmp.start();


        mainmp.setVolume(1 - log2, 1 - log2);
        mainmp.start();
        overlay = (ImageView) findViewById(R.id.overlay);
        loadingimg = (GifImageView) findViewById(R.id.loadingimg);
        submitbtn = (ImageView) findViewById(R.id.submitbtn);

        loading_dialog = new Dialog(JoiningRoomActivity.this);
        loading_dialog.setContentView(R.layout.loading_dialog);
        loading_dialog.setCancelable(true);
        loading_dialog.setCanceledOnTouchOutside(true);

        roomcodeet = (EditText) findViewById(R.id.roomcodeet);

        langimg = (ImageView) findViewById(R.id.languagebtn);
        sharequestionimg = (ImageView) findViewById(R.id.allowsharebtn);
        onlymainimg = (ImageView) findViewById(R.id.onlymainscreenbtn);

        backbtn=(ImageView)findViewById(R.id.backbtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands off to the default back handling, which finishes this activity.
                onBackPressed();
            }
        });
        btn24=(ImageView)findViewById(R.id.btn24);
        btn57=(ImageView)findViewById(R.id.btn57);
        btn810=(ImageView)findViewById(R.id.btn810);
        refreshbtn=(ImageView)findViewById(R.id.refreshbtn);
        refreshbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner and overlay stay visible until getroominfo's listeners hide them, or
                // are hidden at once when the code is empty.
                loadingimg.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.VISIBLE);
                MediaPlayer mp;

                mp = MediaPlayer.create(getBaseContext(), R.raw.click);
                mp.start();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) { mp.release(); }
                });
                // The code is captured now, and getParams sends this value while submit stores it,
                // so later edits to the field take effect only at the next refresh.
                code = roomcodeet.getText().toString();
                // Cleared before each lookup so that an earlier success cannot carry over to a new
                // code.
                codeok = false;
                if (code.equals("")) {
                    Toast.makeText(getApplicationContext(), "check room code!!", Toast.LENGTH_SHORT).show();
                    loadingimg.setVisibility(View.INVISIBLE);
                    overlay.setVisibility(View.INVISIBLE);
                } else {
                    getroominfo();
                }

            }
        });


        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPlayer mp;

                mp = MediaPlayer.create(getBaseContext(), R.raw.click);
                mp.start();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) { mp.release(); }
                });
                // The role is written on every tap, even when the code check fails.
                setDefaults("role","notmain",getApplicationContext());
                if (codeok) {
                    // Stores the code that was looked up, not the field's current text.
                    setDefaults("roomcode", code , getApplicationContext());
                    setDefaults("roomid", roomid, getApplicationContext());

                    // Unlike CodeRoomActivity, this screen stays on the back stack after the lobby
                    // opens.
                    startActivity(new Intent(JoiningRoomActivity.this, LobbyActivity.class));
                } else {
                    Toast.makeText(getApplicationContext(), "check room code!!", Toast.LENGTH_LONG).show();

                }
            }
        });


    }


    /**
     * Posts the captured code and updates the settings images from the first room in the reply;
     * Volley delivers replies on the main thread, so the views can be set directly.
     */
    public void getroominfo() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://quiz-server.example/kastana/mobile/getroom.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {


                            final Gson gson = new GsonBuilder().create();

                            // The server answers with the literal "no room" for an unknown code,
                            // and codeok then stays false.
                            if (response.equals("no room")) {
                                Toast.makeText(getApplicationContext(), "check room code!!", Toast.LENGTH_LONG).show();

                                Log.d("returnvoly", "=-----no result---------");
                            } else {
                                // Any other reply is parsed as a JSON array of rooms; an empty
                                // array makes roomlist[0] throw, which the catch below handles.
                                roomlist = gson.fromJson(response, Room[].class);

                                  // A room language of "ar" shows the language toggle as on, and
                                  // any other value shows it as off.
                                  if(roomlist[0].getLanguage().equals("ar")) langimg.setImageResource(R.drawable.on);
                            else langimg.setImageResource(R.drawable.off);

                            if(roomlist[0].getOnlyMain().equals("yes")) onlymainimg.setImageResource(R.drawable.on);
                            else onlymainimg.setImageResource(R.drawable.off);

                            if(roomlist[0].getShareQuestion().equals("yes")) sharequestionimg.setImageResource(R.drawable.on);
                            else sharequestionimg.setImageResource(R.drawable.off);

                            // Player counts "2", "5" and "8" each light one of the three number
                            // buttons, and any other value leaves the images unchanged.
                            if(roomlist[0].getNumOfPlayers().equals("2")) {
                                btn24.setImageResource(R.drawable.activenumber);
                                btn57.setImageResource(R.drawable.notactivenumber);
                                btn810.setImageResource(R.drawable.notactivenumber);


                            }
                                if(roomlist[0].getNumOfPlayers().equals("5")) {
                                    btn24.setImageResource(R.drawable.notactivenumber);
                                    btn57.setImageResource(R.drawable.activenumber);
                                    btn810.setImageResource(R.drawable.notactivenumber);


                                }
                                if(roomlist[0].getNumOfPlayers().equals("8")) {
                                    btn24.setImageResource(R.drawable.notactivenumber);
                                    btn57.setImageResource(R.drawable.notactivenumber);
                                    btn810.setImageResource(R.drawable.activenumber);


                                }

                                // roomid and codeok are set last, so a failure in any step above
                                // leaves codeok false.
                                roomid=""+roomlist[0].getId();
                                codeok = true;

                            }
                            // Hides the loading views on both the no-room path and the found path.
                            loadingimg.setVisibility(View.INVISIBLE);
                            overlay.setVisibility(View.INVISIBLE);

                        } catch (Exception e) {
                            // Parse failures also hide the loading views so the screen can be used
                            // again.
                            e.printStackTrace();
                            loadingimg.setVisibility(View.INVISIBLE);
                            overlay.setVisibility(View.INVISIBLE);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors only hide the loading views: no message is shown and
                        // codeok stays false.
                        loadingimg.setVisibility(View.INVISIBLE);
                        overlay.setVisibility(View.INVISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley sends this map as the form body of the POST.
                params.put("code", code);
                return params;
            }
        };


        RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The music pauses with the screen and restarts in onResume.
        mainmp.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainmp.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainmp.release();
    }


    /**
     * Same helper as in CodeRoomActivity, writing to the same default preferences store, so values
     * set here are visible there.
     */
    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();

    }


    public static String getDefaults(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null for a key that has never been written.
        return preferences.getString(key, null);
    }


    /**
     * Clears every key in the shared default preferences, not just the ones this screen writes.
     */
    public static void clearDefaults(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
}
