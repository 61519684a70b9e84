/*
 * Shows a room's code to its creator, plays quiet looping background music and downloads the
 * room's questions while the screen is up. onCreate reads the code saved under "roomcode" in the
 * default shared preferences. It then calls getquestionsbybundle, which empties Data.allquestions
 * and queues a GET whose reply fills Data's category and bundle arrays and appends the parsed
 * questions. Submit marks this device's role as "main", opens LobbyActivity with the code and
 * closes this screen a second later. Share hands the code text to a send intent. Data.myroom must
 * be set before this activity starts.
 */
package com.branovio.admin.kastana;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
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

public class CodeRoomActivity extends Activity {

    ImageView submitbtn,sharebtn;
    TextView code;
    MediaPlayer mp;

    int maxVolume=100;
    int mainvolume=100;
    int secondvolume=50;
    MediaPlayer mainmp;
    float log1 = (float) (Math.log(maxVolume - mainvolume) / Math.log(maxVolume));
    /**
     * Volume curve: ln(50)/ln(100) ≈ 0.85, so the 1 - log2 passed to setVolume below is about 0.15
     * gain for a secondvolume of 50.
     */
    float log2 = (float) (Math.log(maxVolume - secondvolume) / Math.log(maxVolume));
    GifImageView loadingimg;
    ImageView overlay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_room);
        code = (TextView) findViewById(R.id.codeet);
        // getDefaults yields null when no code was saved under this key.
        code.setText(getDefaults("roomcode",getApplicationContext()));

        mainmp = MediaPlayer.create(getBaseContext(), R.raw.mainsound);
        mainmp.setLooping(true);
        mainmp.start();

        overlay = (ImageView) findViewById(R.id.overlay);
        loadingimg = (GifImageView) findViewById(R.id.loadingimg);


        // Sets both channels to the quieter gain from log2 while the track keeps looping.
        mainmp.setVolume(1 - log2, 1 - log2);
        mainmp.start();

        // The download starts at once so Data fills while the code is on screen; it reads
        // Data.myroom, which must already be non-null.
        getquestionsbybundle();


        submitbtn = (ImageView) findViewById(R.id.submitbtn);
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPlayer mp;

                // Each tap creates its own click player, and the completion listener releases it
                // once the sound ends.
                mp = MediaPlayer.create(getBaseContext(), R.raw.click);
                mp.start();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) { mp.release(); }
                });


                Intent lobbyintent = new Intent(CodeRoomActivity.this,LobbyActivity.class);
                // The lobby gets the code as an extra, and the same value also stays in the
                // preferences under "roomcode".
                lobbyintent.putExtra("roomcode",getDefaults("roomcode",getApplicationContext()));
                // Stored with commit, so the role is written before startActivity runs.
                setDefaults("role","main",getApplicationContext());
                startActivity(lobbyintent);
                // The role was set to "main" just above, so this branch runs and the activity
                // finishes one second after the lobby is launched.
                if(getDefaults("role",getApplicationContext()).equals("main")) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }

                    }, 1000);
                }



            }
        });

        sharebtn = (ImageView) findViewById(R.id.sharebtn);
        sharebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares whatever the code view currently shows rather than re-reading the
                // preferences.
                sendIntent.putExtra(Intent.EXTRA_TEXT, code.getText().toString());
                sendIntent.setType("text/plain");
                // No chooser is wrapped around the intent, so the system handles app selection
                // itself.
                startActivity(sendIntent);


            }
        });
    }



    /**
     * Writes one string into the app-wide default preferences, the same store
     * JoiningRoomActivity's helpers use; commit finishes the write before returning.
     */
    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pausing rather than releasing keeps the player usable when onResume calls start again.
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
        // The player is released here, and it must not be used after this call.
        mainmp.release();
    }



    /**
     * Returns null for a key that was never written, so callers that call equals on the result
     * need the key to be set first.
     */
    public static String getDefaults(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, null);
    }



    /**
     * Removes every key in the default preferences, including role and roomcode and values written
     * by other screens.
     */
    public static void clearDefaults(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }


    /**
     * Data.allquestions is cleared at the end of this method, before the reply can arrive, so the
     * response listener appends to an empty list.
     */
    public void getquestionsbybundle() {
        // The room id travels in the URL query string of this GET.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://quiz-server.example/kastana/mobile/getqbybundle.php?roomid="+Data.myroom.getId(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {



                        try {


                            final Gson gson = new GsonBuilder().create();

                            Log.d("returnvoly--", "-----roomdata----------" + response);


                            // Sections of the response are delimited by the ---, ppp, yyy and zzz markers
                            Data.categoryList[0] = response.split("---")[1];
                            // Each marker comes in pairs around a value, so splitting places
                            // values at odd indexes: for "a---X---b---Y---…" the parts are [a, X,
                            // b, Y, …], giving X at 1 and Y at 3; indexes 1, 3, 5 and 7 fill the
                            // four slots.
                            Data.categoryList[1] = response.split("---")[3];
                            Data.categoryList[2] = response.split("---")[5];
                            Data.categoryList[3] = response.split("---")[7];

                            // Only slots 0 to 3 are written here, although bundleList and
                            // bundleListname each hold five.
                            Data.bundleList[0] = response.split("ppp")[1];
                            Data.bundleList[1] = response.split("ppp")[3];
                            Data.bundleList[2] = response.split("ppp")[5];
                            Data.bundleList[3] = response.split("ppp")[7];

                            Data.bundleListname[0] = response.split("yyy")[1];
                            Data.bundleListname[1] = response.split("yyy")[3];
                            Data.bundleListname[2] = response.split("yyy")[5];
                            Data.bundleListname[3] = response.split("yyy")[7];


                            Data.categoryListname[0] = response.split("zzz")[1];
                            Data.categoryListname[1] = response.split("zzz")[3];
                            Data.categoryListname[2] = response.split("zzz")[5];
                            Data.categoryListname[3] = response.split("zzz")[7];


                            // The question JSON is the text after the eighth "yyy" marker, which
                            // is index 8 of the split; the literal "no questions" in that spot
                            // means the room has none.
                            String result = response.split("yyy")[8];

                            if (result.equals("no questions")) {
                                Log.d("returnvoly", "=-----no result---------"+getDefaults("roomcode",getApplicationContext())+"--  "+getDefaults("userid",getApplicationContext()));
                            } else {


                                // The parsed array is kept in LobbyActivity.questionslist, and
                                // each of its items is also appended to Data.allquestions.
                                LobbyActivity.questionslist = gson.fromJson(result, Question[].class);
                                for(int i=0;i<LobbyActivity.questionslist.length;i++) {

                                    Data.allquestions.add(LobbyActivity.questionslist[i]);
                                }
                                Log.d("returnvoly", "=-----result on---------"+getDefaults("roomcode",getApplicationContext())+"--  "+getDefaults("userid",getApplicationContext()));

                            }
                        } catch (Exception e) {
                            // A reply with too few markers throws an index error and lands here:
                            // slots already assigned keep their new values, and the question list
                            // stays empty.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the arrays in Data keep their earlier contents.
                        Toast.makeText(getApplicationContext(), "no questions!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Builds a form map holding the same room id that the URL carries.
                Map<String, String> params = new HashMap<String, String>();
                params.put("roomid", "" + Data.myroom.getId());
                return params;
            }
        };

        Data.allquestions.clear();
        // Uses the single shared queue from Data, so this request runs on the app-wide Volley
        // threads.
        RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
        requestQueue.add(stringRequest);

    }
}
