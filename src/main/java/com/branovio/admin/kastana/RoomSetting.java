/*
 * Lets an admin set up a new game room and send it to the server. onCreate starts looping
 * background music, builds an error dialog and wires the on/off images for question sharing,
 * main-screen-only and language into currentroom, plus three images that pick 2, 5 or 8 players.
 * The next button checks connectivity and calls addroom, which posts the settings through Volley.
 * A parsed reply fills the static room array and Data.myroom, stores the room code and id in
 * default SharedPreferences, and hands over to CodeRoomActivity. Network or parse failures hide
 * the loader and show the error dialog instead.
 */
package com.branovio.admin.kastana;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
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

public class RoomSetting extends Activity {
    ImageView showall, mainscreen, language,
             nextbtn, num24, num57,
             num81,overlay;
    /**
     * Shown with overlay while addroom's request is running; the success, "no room", exception and
     * Volley error paths all hide both again.
     */
    GifImageView loadingimg;
    /**
     * On/off state for the three toggle images; each click flips the flag and writes the matching
     * "yes"/"no" or "ar"/"en" into currentroom, so flag and room field stay in step from their
     * false/"no"/"en" start.
     */
    Boolean showquestion = false, ismain = false,qlanguage=false;
    /**
     * Sent as num_of_players; only 2, 5 or 8 are ever assigned, and the default 2 matches num24
     * being highlighted at start.
     */
    int numberofplayers = 2;
    /**
     * Holds the settings for the request; getParams reads it when Volley builds the request body,
     * not when addroom is called.
     */
    Room currentroom = new Room();
    /**
     * Static so other screens can read the last parsed reply; it stays null until a successful
     * response and each later one replaces it.
     */
    public static Room[] room;
    /**
     * Shared by the offline branch of the next button, the Volley error listener and the
     * parse-failure catch.
     */
    Dialog error_dialog ;
    MediaPlayer mainmp;
    int maxVolume = 100 ;
    int mainvolume=100,secondvolume=50;
    float log1 ,log2 ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_setting);
        log1=(float)(Math.log(maxVolume-mainvolume)/Math.log(maxVolume));
        // Maps the 0-100 volume onto a log scale: with secondvolume 50, log2 = ln(50)/ln(100) ≈
        // 0.849, so the music plays at 1 - log2 ≈ 0.151 on both channels.
        log2=(float)(Math.log(maxVolume-secondvolume)/Math.log(maxVolume));
        // Created once here; onResume and onPause start and pause this same player, and onDestroy
        // releases it.
        mainmp = MediaPlayer.create(this.getBaseContext(), R.raw.mainsound);
        mainmp.setLooping(true);
        mainmp.start();
        mainmp.setVolume(( 1-log2), (1-log2));
        mainmp.start();
        overlay=(ImageView)findViewById(R.id.overlay);
        loadingimg=(GifImageView)findViewById(R.id.loadingimg);
        error_dialog=new Dialog(RoomSetting.this);
        error_dialog.setContentView(R.layout.error_dialog);
        error_dialog.setCancelable(true);
        error_dialog.setCanceledOnTouchOutside(true);
        // The retry image only dismisses the dialog; nothing is resent until the next button is
        // tapped again.
        ImageView retrybtn=(ImageView)error_dialog.findViewById(R.id.retrybtn);
        retrybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                error_dialog.dismiss();
            }
        });
        showall = (ImageView) findViewById(R.id.showallplayers);
        mainscreen = (ImageView) findViewById(R.id.ismainimg);
        language = (ImageView) findViewById(R.id.languageimg);
        num24 = (ImageView) findViewById(R.id.overlay24);
        num57 = (ImageView) findViewById(R.id.overlay57);
        num81 = (ImageView) findViewById(R.id.overlay81);
        nextbtn = (ImageView) findViewById(R.id.nextimg);
        // Alpha 0.3 marks the chosen player-count image and 0.01 the others; num24 starts marked
        // to match numberofplayers = 2.
        num24.setAlpha(.3f);
        // userid must already be stored as an integer string; if the key is absent getDefaults
        // returns null and parseInt throws, so onCreate fails.
        currentroom.setAdminId(Integer.parseInt(getDefaults("userid",getApplicationContext())));
        currentroom.setShareQuestion("no");
        currentroom.setOnlyMain("no");
        currentroom.setLanguage("en");
        currentroom.setStatus("active");
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPlayer clicksound;
                // A new player for each click, released in its own completion listener once the
                // sound ends.
                clicksound = MediaPlayer.create(RoomSetting.this.getBaseContext(), R.raw.click);
                clicksound.start();
                clicksound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) { mp.release(); }
                });
                // The request is sent only when an active network is connected or connecting;
                // otherwise only the error dialog appears.
                ConnectivityManager conn =(ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = conn.getActiveNetworkInfo();
                boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
                if(isConnected){
                    // Loader and overlay go up before the request so they cover the screen until a
                    // listener hides them.
                    loadingimg.setVisibility(View.VISIBLE);
                    overlay.setVisibility(View.VISIBLE);
                    addroom();
                }else {
                    error_dialog.show();
                }
            }
        });

        showall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!showquestion) {
                    currentroom.setShareQuestion("yes");
                    showquestion = true;
                    showall.setImageResource(R.drawable.on);
                } else {
                    currentroom.setShareQuestion("no");
                    showquestion = false;
                    showall.setImageResource(R.drawable.off);
                }
            }
        });
        mainscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ismain) {
                    currentroom.setOnlyMain("yes");
                    ismain = true;
                    mainscreen.setImageResource(R.drawable.on);
                } else {
                    currentroom.setOnlyMain("no");
                    ismain = false;
                    mainscreen.setImageResource(R.drawable.off);
                }
            }
        });
        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!qlanguage) {qlanguage=true;
                    currentroom.setLanguage("ar");
                    language.setImageResource(R.drawable.on);
                } else {qlanguage=false;
                    currentroom.setLanguage("en");
                    language.setImageResource(R.drawable.off);
                }
            }
        });
        // Each count image sets numberofplayers and moves the 0.3 highlight to itself, leaving the
        // other two at 0.01.
        num24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberofplayers=2;
                num24.setAlpha(.3f);
                num57.setAlpha(.01f);
                num81.setAlpha(.01f);
            }
        });
        num57.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberofplayers=5;
                num57.setAlpha(.3f);
                num24.setAlpha(.01f);
                num81.setAlpha(.01f);
            }
        });
        num81.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberofplayers=8;
                num57.setAlpha(.01f);
                num24.setAlpha(.01f);
                num81.setAlpha(.3f);
            }
        });
    }



    /**
     * Queues a POST whose form fields come from getParams; Volley then calls the success or error
     * listener. It is reached only after the next button's connectivity check.
     */
    public void addroom() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://game-server.example/kastana/mobile/addroom.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            Gson gson = new GsonBuilder().create();
                            Log.d("responce", "------" + response);
                            // The literal reply "no room" means no room was made: a toast appears
                            // and this screen stays open for another try.
                            if(response.equals("no room")){
                                Toast.makeText(getApplicationContext(), "no  room!!", Toast.LENGTH_LONG).show();
                                Log.d("returnvoly", "=-----no result---------");
                            }else{
                                // The reply must be a JSON array of Room objects; an empty array
                                // makes the [0] index throw, and the catch turns that into the
                                // error dialog.
                                room = gson.fromJson(response, Room[].class);
                                // Parses the same reply again and keeps its first element in
                                // Data.myroom.
                                Data.myroom=gson.fromJson(response, Room[].class)[0];
                                // Code and id are stored as strings for later screens to read with
                                // getDefaults; an id of 42 is stored as "42".
                                setDefaults("roomcode", room[0].getCode(), getApplicationContext());
                                setDefaults("roomid", room[0].getId() + "", getApplicationContext());

                            }
                            loadingimg.setVisibility(View.INVISIBLE);
                            overlay.setVisibility(View.INVISIBLE);
                            // Navigation happens only for a parsed reply; finish removes this
                            // screen, so going back from CodeRoomActivity does not return to these
                            // settings.
                            if(!response.equals("no room")){
                                Intent in = new Intent(RoomSetting.this, CodeRoomActivity.class);
                                startActivity(in);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            overlay.setVisibility(View.INVISIBLE);
                            loadingimg.setVisibility(View.INVISIBLE);
                            error_dialog.show();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        overlay.setVisibility(View.INVISIBLE);
                        loadingimg.setVisibility(View.INVISIBLE);
                        error_dialog.show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("admin_id", "" + currentroom.getAdminId());
                params.put("share_question", currentroom.getShareQuestion());
                params.put("only_main", currentroom.getOnlyMain());
                params.put("language", currentroom.getLanguage());
                params.put("num_of_players", "" + numberofplayers);
                params.put("status", currentroom.getStatus());
                // Sends the stored points2 value minus 50 as a double string: points2 "120"
                // becomes "70.0". points2 must hold a numeric string or parseDouble throws.
                params.put("points", "" + (Double.parseDouble(getDefaults("points2",getApplicationContext()))-50));
                return params; }};
        RequestQueue queue = Data.requestQueue(getApplicationContext());
        //Adding the string request to the queue
        queue.add(stringRequest);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the looping music; on the first resume after onCreate the player is already
        // started, and start has no further effect.
        mainmp.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses rather than stops, so onResume carries on from the same position.
        mainmp.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player once the activity is torn down; no later lifecycle callback of this
        // activity uses mainmp.
        mainmp.release();
    }
    /**
     * Writes one string into the app's default SharedPreferences; commit writes synchronously
     * before returning.
     */
    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null when the key was never stored, so callers that parse the result need the key
     * written first.
     */
    public static String getDefaults(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, null);
    }
    /**
     * Removes every key in the default preferences, including userid, roomcode and roomid.
     */
    public static void clearDefaults(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
}
