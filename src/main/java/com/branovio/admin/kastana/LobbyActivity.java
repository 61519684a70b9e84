/*
 * Runs the lobby of a multiplayer game room. It shows the players with their ready state, loads
 * the user's owned boost cards, and waits for the room to be started. While the screen is resumed,
 * a one-second loop calls keeponline; each reply refreshes Data.roomslist and, until the game
 * starts, the player grid through getroomusers. Tapping the ready image marks this user ready. The
 * owner ("main" role) can also start the room, which calls setroomredy and, a second later, sub50.
 * When a poll reports the room status "ready", consumecard runs once and opens QuestionActivity.
 * Shared state lives in static fields here, in Data and in the default SharedPreferences keys
 * roomcode, userid, role, points2 and roomid.
 */
package com.branovio.admin.kastana;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class LobbyActivity extends Activity {
    TextView roomcode;
    /**
     * Rebuilt from each successful getroomusers response. Its size is what the owner's start check
     * compares against, so it needs at least two entries.
     */
    ArrayList<Item> userslistitems = new ArrayList<>();
    GridView usersgrid;
    /**
     * Shared static list: getBoosts empties it and getuserboosts refills it with one CardItem per
     * owned boost found in Boostslist, before it is handed to MainCardsAdapter.
     */
    public static ArrayList<CardItem> cardsItems = new ArrayList<>(); // list of cards <card item>
    /**
     * Full boost list from getBoosts. getuserboosts looks up each owned boost's id here, so this
     * must be filled first.
     */
    public static ArrayList<Boost> Boostslist = new ArrayList<>();

    UserBoost[] userboosts;
    Boost[] Boosts;
    Dialog error_dialog;

    RecyclerView lobbycardsrv;


    String code;
    public static String date = "";
    /**
     * True only when every user in the last parsed getroomusers response had status exactly
     * "ready". An empty user array leaves it true, because nothing clears it.
     */
    boolean allready;
    ImageView lobbyimg;
    ImageView readybtn;
    Room[] room;

    /**
     * Set once a poll sees the room status "ready". After that, consumecard is not scheduled again
     * and getroomusers is no longer called from keeponline.
     */
    boolean finished = false;

    /**
     * Counts the owner's taps that did not start the game. After the first such tap it is 1, which
     * makes the next tap pass the start check even if not every player is ready.
     */
    int readycounter = 0;
    /**
     * Counts getquestionbyroomid responses parsed past the four marker groups. While it stays 0,
     * every poll by a non-owner requests the room's questions again.
     */
    int roomgot = 0;

    String[] bundlelist = {"8", "9", "10", "11"};

    int maxVolume = 100;
    int mainvolume = 100;
    int secondvolume = 50;
    float log1 = (float) (Math.log(maxVolume - mainvolume) / Math.log(maxVolume));
    /**
     * ln(50)/ln(100) is about 0.85, so the 1 - log2 used in onCreate gives a music volume of about
     * 0.15.
     */
    float log2 = (float) (Math.log(maxVolume - secondvolume) / Math.log(maxVolume));

    Room currentroom = new Room();

    MediaPlayer mainmp;


    public static int selectedcardposition;
    /**
     * "-1" means no card has been chosen; the ready tap refuses in that case, and consumecard
     * sends this value as boost_id.
     */
    public static String cardid = "-1";
    public static String cardbg = "http://www.gameserver.example/kastana/pics/l5b0ggve97zjtk.png";
    public static double cardquantity;
    /**
     * consumecard only contacts the server when this equals "Boost"; with the default "none" it
     * goes straight to QuestionActivity.
     */
    public static String caltype = "none";
    public static double calvalue = 1;
    /**
     * Tap guard: cleared for 1000 ms after an accepted tap and again after setroomredy's response,
     * so taps in that window do nothing.
     */
    boolean ready = true;
    /**
     * Overwritten by every question array parsed in this class, including each setroomquestions
     * reply.
     */
    public static Question[] questionslist;
    GifImageView loadingimg;
    ImageView overlay;
    /**
     * True between onResume and onPause or onDestroy. The polling loop checks it before each poll
     * and stops at the first tick that finds it false.
     */
    boolean stillin = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lobby);


        mainmp = MediaPlayer.create(getBaseContext(), R.raw.mainsound);
        mainmp.setLooping(true);
        mainmp.start();


        // Plays the looping lobby music at about 0.15 on both channels (see log2); the second
        // start call resumes the same player.
        mainmp.setVolume(1 - log2, 1 - log2);
        mainmp.start();


        lobbycardsrv = (RecyclerView) findViewById(R.id.lobbycardsrecycleview);
        // Read from the "roomcode" preference; if that key is absent, getDefaults returns null and
        // the label shows "room code: null".
        code = getDefaults("roomcode", getApplicationContext());
        usersgrid = (GridView) findViewById(R.id.usersgrid);
        roomcode = (TextView) findViewById(R.id.roomcode);
        overlay = (ImageView) findViewById(R.id.overlay);
        lobbyimg = (ImageView) findViewById(R.id.lobbyimg);
        loadingimg = (GifImageView) findViewById(R.id.loadingimg);
        Typeface custom = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/cooperblackregular.ttf");

        // Shown when a tap finds no network. Its retry image only dismisses it, so the user must
        // tap ready again to retry.
        error_dialog = new Dialog(this);
        error_dialog.setContentView(R.layout.error_dialog);
        error_dialog.setCancelable(true);
        error_dialog.setCanceledOnTouchOutside(true);
        ImageView noserver = (ImageView) error_dialog.findViewById(R.id.retrybtn);


        noserver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                error_dialog.dismiss();
            }
        });


        roomcode.setTypeface(custom);
        roomcode.setText("room code: " + code);

        roomgot = 0;


        readybtn = (ImageView) findViewById(R.id.readybtn);
        readybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A card must be chosen before anything is sent; otherwise only the "choose a
                // card!!" toast appears.
                if (!cardid.equals("-1")) {
                    if (ready) {
                        MediaPlayer click;
                        click = MediaPlayer.create(getBaseContext(), R.raw.click);
                        click.start();
                        click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) { mp.release(); }
                        });
                        // Locks further taps and shows the loading overlay; the runnable posted
                        // below unlocks and hides it 1000 ms later.
                        ready = false;
                        Handler handler = new Handler();
                        loadingimg.setVisibility(View.VISIBLE);
                        overlay.setVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                ready = true;
                                loadingimg.setVisibility(View.INVISIBLE);
                                overlay.setVisibility(View.INVISIBLE);
                            }
                        }, 1000);


                        // Queued before the connectivity check, so this user is marked ready
                        // whatever the network state turns out to be.
                        getready();

                        //check net
                        ConnectivityManager connManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                        // getActiveNetworkInfo returns null when no network is active; a network
                        // that is still connecting counts as connected here.
                        boolean connected = (networkInfo != null && networkInfo.isConnectedOrConnecting());

                        if (connected) {


                            loadingimg.setVisibility(View.VISIBLE);
                            overlay.setVisibility(View.VISIBLE);


                            // == binds tighter than |, so this reads allready OR (readycounter ==
                            // 1), with both sides evaluated. Example: on the owner's first tap
                            // with a non-ready player, allready is false and readycounter is 0, so
                            // the else branch sets the counter to 1; the second tap then enters
                            // here.
                            if (allready | readycounter == 1) {
                                // only the room owner can start the game
                                if (getDefaults("role", getApplicationContext()).equals("main")) {

                                    // points2 must hold a numeric string, and the owner needs more
                                    // than 49 points because sub50 sends points2 minus 50.
                                    if (Double.parseDouble(getDefaults("points2", getApplicationContext())) > 49) {

                                        // Needs at least two entries in the last parsed user list.
                                        if (userslistitems.size() > 1) {

                                            // setroomredy is queued right away, while the point
                                            // deduction follows one second later; sub50's response
                                            // hides the overlay.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sub50();

                                                }
                                            }, 1000);

                                            setroomredy();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "not enough players!!!", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "not enough points!!!", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            } else {
                                // Only the owner's counter moves here; a non-owner's tap does
                                // nothing beyond the getready request above.
                                if (getDefaults("role", getApplicationContext()).equals("main")) {
                                    readycounter = readycounter + 1;
                                    lobbyimg.setImageResource(R.drawable.lobby2);
                                }
                            }

                        } else {
                            error_dialog.show();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "choose a card!!", Toast.LENGTH_LONG).show();
                }


            }
        });


    }


    /**
     * Each tick re-posts itself through a new call, so one call starts a loop of one keeponline
     * per second on the main thread. The loop ends at the first tick that sees stillin false.
     */
    public void checkonline() {
        Handler handlerTimer = new Handler();


        handlerTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // poll the server every second while the lobby is visible
                if (stillin) {
                    keeponline();
                    checkonline();
                }

            }
        }, 1000);
    }

    /**
     * Fetches the room's users for the stored room code and rebuilds the player grid. Error
     * responses are ignored, so the grid keeps its last contents.
     */
    public void getroomusers() {
        String url = "http://gameserver.example/kastana/mobile/getroomusers.php?code=" + getDefaults("roomcode", getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {
                            Gson gson = new GsonBuilder().create();
                            Log.d("returnvoly--", "---room users--got----------");
                            // The literal reply "no users" leaves the grid, userslistitems and
                            // allready unchanged.
                            if (!response.equals("no users")) {
                                User[] userslist = gson.fromJson(response, User[].class);
                                Data.userslist = userslist;
                                userslistitems.clear();
                                // Starts true and is cleared by any user whose status is not
                                // exactly "ready".
                                allready = true;
                                for (int i = 0; i < Data.userslist.length; i++) {
                                    Item item = new Item(Data.userslist[i].getUsername(), Data.userslist[i].getImage(), Data.userslist[i].getStatus());
                                    if (!Data.userslist[i].getStatus().equals("ready")) {
                                        allready = false;
                                        Log.d("returnvoly--", "---all ready false------------");
                                    }
                                    userslistitems.add(item);
                                }

                                // A new adapter is built each time because MyAdapter copies
                                // userslistitems when it is constructed.
                                usersgrid.setAdapter(new MyAdapter(getApplicationContext()));
                                if (allready) {

                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }


                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("code", getDefaults("roomcode", getApplicationContext()));
                params.put("userid", getDefaults("userid", getApplicationContext()));
                return params;

            }
        };
        RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
        requestQueue.add(postRequest);
    }

    /**
     * Tells the server to start the room identified by the stored code; only the owner's start
     * path calls it.
     */
    public void setroomredy() {
        String url = "http://gameserver.example/kastana/mobile/setroomready.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {
                            Gson gson = new GsonBuilder().create();
                            Log.d("returnvoly--", "---setroomredy------------" + response);
                            // Locks the ready tap for another second after the server answers, so
                            // a second start cannot follow right away.
                            ready = false;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ready = true;
                                }
                            }, 1000);


                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("code", getDefaults("roomcode", getApplicationContext()));
                return params;
            }
        };
        RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
        requestQueue.add(postRequest);
    }

    /**
     * Sends the owner's new point total as points2 minus 50. The overlay is hidden on success, on
     * exception and on a failed request.
     */
    public void sub50() {
        String url = "http://gameserver.example/kastana/mobile/sub50.php";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        try {
                            Gson gson = new GsonBuilder().create();
                            Log.d("responce", "------" + response);


                            loadingimg.setVisibility(View.INVISIBLE);
                            overlay.setVisibility(View.INVISIBLE);


                        } catch (Exception e) {
                            e.printStackTrace();

                            overlay.setVisibility(View.INVISIBLE);
                            loadingimg.setVisibility(View.INVISIBLE);

                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        overlay.setVisibility(View.INVISIBLE);
                        loadingimg.setVisibility(View.INVISIBLE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("admin_id", getDefaults("userid", getApplicationContext()));
                // Example: points2 "120" gives 120.0 - 50 = 70.0, sent as the string "70.0".
                params.put("points", "" + (Double.parseDouble(getDefaults("points2", getApplicationContext())) - 50));


                return params;
            }
        };
        RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
        requestQueue.add(postRequest);
    }

    /**
     * One poll: sends code and userid, then stores the reply as Data.roomslist. This drives three
     * things: question loading for non-owners, the start check and the user grid refresh.
     */
    public void keeponline() {
        String url = "http://gameserver.example/kastana/mobile/keeponline.php?code=" + getDefaults("roomcode", getApplicationContext()) + "&userid=" + getDefaults("userid", getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Gson gson = new GsonBuilder().create();
                            Data.roomslist = gson.fromJson(response, Room[].class);
                            // Non-owners keep requesting the room's questions on every poll until
                            // one response has been parsed (roomgot > 0). A request can already be
                            // in flight when the next poll fires.
                            if (roomgot == 0) {

                                if (!getDefaults("role", getApplicationContext()).equals("main")) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d("lobby", "getiing roomsdata)=" + (Data.allquestions.size() - 1) + "----------");
                                            getquestionbyroomid();
                                        }
                                    }, 100);
                                }
                            }
                            Log.d("returnvoly", "keeponline--- (Data.allquestions.size()-1)=" + (Data.allquestions.size() - 1) + "----------" + response);

                            if (!finished) {

                                // Only the first room in the reply is checked. An empty array
                                // throws, and the catch below skips the rest of this poll.
                                if (Data.roomslist[0].getStatus().equals("ready")) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            consumecard();
                                        }
                                    }, 1300);
                                    // Set right away although consumecard runs 1300 ms later, so
                                    // polls in between do not schedule it a second time.
                                    finished = true;
                                }

                                // The user grid is refreshed once per poll until the room has
                                // started.
                                getroomusers();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();

                        }


                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("code", getDefaults("roomcode", getApplicationContext()));
                params.put("userid", getDefaults("userid", getApplicationContext()));
                return params;

            }
        };
        RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
        requestQueue.add(postRequest);
    }

    /**
     * Sets this user back to not ready on the server; onResume calls it, so coming back to the
     * lobby always clears the ready state.
     */
    public void notready() {
        String url = "http://gameserver.example/kastana/mobile/notready.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("returnvoly", "=-----not ready ---------");

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", getDefaults("userid", getApplicationContext()));
                return params;
            }
        };
        RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
        requestQueue.add(postRequest);
    }

    /**
     * Marks this user ready on the server; the userid is sent in the query string.
     */
    public void getready() {
        String url = "http://gameserver.example/kastana/mobile/getready.php?userid=" + getDefaults("userid", getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("returnvoly", "=-----I am  ready ---------");

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", getDefaults("userid", getApplicationContext()));
                return params;
            }
        };
        RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
        requestQueue.add(postRequest);
    }

    /**
     * Loads the room's categories, bundles and questions by Data.roomslist[0]'s id into Data. It
     * must run after a poll has filled Data.roomslist, since the id is read at call time.
     */
    public void getquestionsbybundle() {
        String url = "http://gameserver.example/kastana/mobile/getqbybundle.php?roomid=" + Data.roomslist[0].getId();
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Gson gson = new GsonBuilder().create();
                            Log.d("returnvoly--", "---------------" + response);

                            // the response wraps each field between "---", "ppp", "yyy" and "zzz" markers
                            Data.categoryList[0] = response.split("---")[1];
                            Data.categoryList[1] = response.split("---")[3];
                            Data.categoryList[2] = response.split("---")[5];
                            Data.categoryList[3] = response.split("---")[7];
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


                            // The question JSON is the segment after the eighth "yyy", that is,
                            // whatever follows the closing marker of the fourth bundle name.
                            String jsonQuestion = response.split("yyy")[8];


                            if (jsonQuestion.equals("no questions")) {
                                Log.d("returnvoly", "=-----no result---------" + getDefaults("roomcode", getApplicationContext()) + "--  " + getDefaults("userid", getApplicationContext()));
                            } else {
                                // Questions are appended to Data.allquestions, which was emptied
                                // when the request was queued.
                                questionslist = gson.fromJson(jsonQuestion, Question[].class);
                                for (int i = 0; i < questionslist.length; i++) {
                                    Data.allquestions.add(questionslist[i]);
                                }
                                Log.d("returnvoly", "=-----result on---------" + getDefaults("roomcode", getApplicationContext()) + "--  " + getDefaults("userid", getApplicationContext()));
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("roomid", "" + Data.roomslist[0].getId());

                return params;

            }
        };

        // Emptied before the request is sent, so Data.allquestions stays empty until a parsed
        // reply arrives.
        Data.allquestions.clear();
        RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
        requestQueue.add(postRequest);
    }

    /**
     * Same reply format and parsing as getquestionsbybundle, but the room id comes from
     * JoiningRoomActivity.roomlist[0]. Data.allquestions is cleared only when a reply arrives.
     */
    public void getquestionbyroomid() {
        String url = "http://gameserver.example/kastana/mobile/getqbyroom.php?" + "room_id=" + JoiningRoomActivity.roomlist[0].getId();
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Gson gson = new GsonBuilder().create();
                            Data.allquestions.clear();
                            Log.d("returnvoly--", "-----roomsdata----------" + response);

                            Data.categoryList[0] = response.split("---")[1];
                            Data.categoryList[1] = response.split("---")[3];
                            Data.categoryList[2] = response.split("---")[5];
                            Data.categoryList[3] = response.split("---")[7];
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

                            // Incremented only after all sixteen marker values are read. A
                            // malformed reply throws before this point and leaves roomgot at 0, so
                            // keeponline asks again on the next poll.
                            roomgot++;


                            String jsonQuestion = response.split("yyy")[8];


                            if (jsonQuestion.equals("no questions")) {
                                Log.d("returnvoly", "=-----no result---------" + getDefaults("roomcode", getApplicationContext()) + "--  " + getDefaults("userid", getApplicationContext()));
                            } else {
                                questionslist = gson.fromJson(jsonQuestion, Question[].class);
                                for (int i = 0; i < questionslist.length; i++) {
                                    Data.allquestions.add(questionslist[i]);
                                }


                                Log.d("returnvoly", "=-----result on---------" + getDefaults("roomcode", getApplicationContext()) + "--  " + getDefaults("userid", getApplicationContext()));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", "" + JoiningRoomActivity.roomlist[0].getId());

                return params;

            }
        };


        RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
        requestQueue.add(postRequest);
    }

    /**
     * Stores question number questionid of Data.allquestions for the room saved under "roomid".
     * Each reply triggers the next index 100 ms later, so calling it with 0 sends the whole list
     * in order. Precondition: questionid < Data.allquestions.size().
     */
    public void setroomquestions(final int questionid) {
        String url = "http://gameserver.example/kastana/mobile/setroomquestions.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Gson gson = new GsonBuilder().create();
                            Log.d("returnvoly--", "---------------" + response);


                            if (response.equals("no users")) {
                                Log.d("returnvoly", "=-----no result---------" + getDefaults("roomcode", getApplicationContext()) + "--  " + getDefaults("userid", getApplicationContext()));
                            } else {
                                questionslist = gson.fromJson(response, Question[].class);
                                // send the next question until all are stored
                                if (questionid + 1 < Data.allquestions.size()) {
                                    // Example: with 3 questions, calls run for indexes 0, 1 and 2,
                                    // and the chain stops when 2 + 1 < 3 fails. The next call is
                                    // scheduled only after parsing, so a reply that is neither "no
                                    // users" nor a question array ends the chain.
                                    final int i=questionid+1;
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setroomquestions(i);
                                        }
                                    }, 100);
                                }


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The question's server id and its list position are sent separately, so the room
                // keeps the order of Data.allquestions.
                params.put("roomid", getDefaults("roomid", getApplicationContext()));
                params.put("questionid", "" + Data.allquestions.get(questionid).getId());
                params.put("questionnumber", "" + questionid);
                return params;
            }
        };
        RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
        requestQueue.add(postRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling loop and releases the music player; the player cannot be used after
        // this.
        stillin = false;
        mainmp.release();


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 4000);

    }


    /**
     * One grid cell: user name, image location (loaded with Picasso) and status text.
     */
    public class Item {
        public String status;
        public String drawableId;
        public String name;


        Item(String name, String drawableId, String status) {
            this.name = name;
            this.status = status;
            this.drawableId = drawableId;
        }
    }


    /**
     * Grid adapter over a snapshot of userslistitems; changes to that list show only when a new
     * adapter is set.
     */
    private final class MyAdapter extends BaseAdapter {

        private final List<Item> mItems = new ArrayList<Item>();
        private final LayoutInflater mInflater;


        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mItems.clear();


            for (int i = 0; i < userslistitems.size(); i++) {

                mItems.add(userslistitems.get(i));
            }


        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Item getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;
            ImageView picture;
            TextView name;
            TextView status;

            // Cell views are cached as tags keyed by their own ids, so recycled cells skip
            // findViewById.
            if (v == null) {
                v = mInflater.inflate(R.layout.grid_item_player, viewGroup, false);
                v.setTag(R.id.playerimg, v.findViewById(R.id.playerimg));
                v.setTag(R.id.playername, v.findViewById(R.id.playername));
                v.setTag(R.id.playerstatus, v.findViewById(R.id.playerstatus));


            }

            picture = (ImageView) v.getTag(R.id.playerimg);
            name = (TextView) v.getTag(R.id.playername);
            status = (TextView) v.getTag(R.id.playerstatus);
            Typeface custom = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/cooperblackregular.ttf");
            name.setTypeface(custom);
            status.setTypeface(custom);

            // Only the exact text "ready" is green; any other status, or null, is red.
            if ("ready".equals(getItem(i).status)) {
                status.setTextColor(Color.parseColor("#00FF00"));
            } else {
                status.setTextColor(Color.parseColor("#FF0000"));
            }

            Item item = getItem(i);

            // The logo is shown until the image loads.
            Picasso.with(getBaseContext()).load(Uri.parse(item.drawableId)).placeholder(R.drawable.logo).into(picture);
            name.setText(item.name);
            status.setText(item.status);

            return v;
        }
    }

    /**
     * Pauses the music and ends polling at the next tick; onResume restarts both.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mainmp.pause();
        stillin = false;


    }


    /**
     * Writes a string into the app's default SharedPreferences; commit writes synchronously before
     * returning.
     */
    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }


    /**
     * Returns null when the key was never stored. Callers that call equals or parseDouble on the
     * result need the key to be present.
     */
    public static String getDefaults(String key, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(key, null);
    }

    /**
     * Removes every key in the default SharedPreferences, including roomcode, userid and role that
     * this screen relies on.
     */
    public static void clearDefaults(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * A boost card shown in the lobby card list. getuserboosts fills it from a Boost plus the
     * user's quantity, with duration "7D" and both prices "0".
     */
    public class CardItem {
        public final String price1;
        public final String price2;
        public final String cardimg;
        public final String id;
        public String duration;
        public String bdate = "2017-06-06 19:07:53";
        public String cardtype;
        public String cardvalue;
        public Double quantity;
        public String mysqlquery = "";
        public String owned = "notowned";


        CardItem(String duration, String cardimg, String price1, String price2, String id, String cardtype, String cardvalue, Double quantity) {
            this.cardimg = cardimg;
            this.duration = duration;
            this.price1 = price1;
            this.price2 = price2;
            this.id = id;

            this.cardtype = cardtype;
            this.cardvalue = cardvalue;
            this.quantity = quantity;


        }


    }


    /**
     * Order matters here: the user is reset to not ready first, the grid is loaded after 2000 ms,
     * polling restarts, and getBoosts then chains into getuserboosts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        stillin = true;
        mainmp.start();
        notready();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                getroomusers();
            }
        }, 2000);

        checkonline();
        getBoosts();
    }


    /**
     * Loads the user's boosts and builds cardsItems from those marked "owned". The overlay is
     * shown while the request runs and hidden on every outcome. A reply shorter than 19 characters
     * throws in substring and is caught by the outer handler.
     */
    public void getuserboosts() {
        String url = "http://gameserver.example/kastana/mobile/getuserboosts.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Gson gson = new GsonBuilder().create();
                            // the last 19 characters hold the server date
                            date = response.substring(response.length() - 19, response.length());
                            Log.d("date=", date);
                            // What remains is either the literal "no boost" or a UserBoost JSON
                            // array.
                            response = response.substring(0, response.length() - 19);
                            Log.d("responce", "---getuserboosts---" + response);

                            try {
                                // With "no boost", the adapter below still gets cardsItems, which
                                // getBoosts had already emptied.
                                if (!response.equals("no boost")) {

                                    userboosts = gson.fromJson(response, UserBoost[].class);
                                    loadingimg.setVisibility(View.INVISIBLE);
                                    overlay.setVisibility(View.INVISIBLE);
                                    cardsItems.clear();

                                    for (int i = 0; i < userboosts.length; i++) {

                                        if (userboosts[i].getOwned().equals("owned")) {
                                            for (int j = 0; j < Boostslist.size(); j++) {
                                                // Matches by integer id; a boost id that is not
                                                // numeric throws and is caught, which skips the rest
                                                // of the list.
                                                if (Boostslist.get(j).getId() == Integer.parseInt(userboosts[i].getBoostId())) {
                                                    Log.d("responce", "---getuserboosts--2222-Boostslist.get(i).getId()" + Boostslist.get(j).getId() + "userboosts[k].getBoostId()" + userboosts[i].getBoostId());
                                                    // Example: an owned user boost with boost id "4" and
                                                    // quantity "3" becomes a card with id "4", quantity
                                                    // 3.0, and the image, category and value of boost 4.
                                                    CardItem cardItem = new CardItem("7D", Boostslist.get(j).getImageUrl(), "0", "0", "" + Boostslist.get(j).getId(), Boostslist.get(j).getCategory(), Boostslist.get(j).getBoostValue(), Double.parseDouble(userboosts[i].getQuantity()));
                                                    cardsItems.add(cardItem);

                                                }
                                            }
                                        }
                                    }
                                }

                                lobbycardsrv.setAdapter(new MainCardsAdapter(getApplicationContext(), cardsItems));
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
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        overlay.setVisibility(View.INVISIBLE);
                        loadingimg.setVisibility(View.INVISIBLE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_id", getDefaults("userid", getApplicationContext()));

                return params;
            }
        };
        loadingimg.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
        requestQueue.add(postRequest);
    }

    /**
     * Loads every boost into Boostslist and then calls getuserboosts. The order matters because
     * owned boosts are resolved against this list. If the reply fails to parse, getuserboosts is
     * not called and the card list is not rebuilt.
     */
    public void getBoosts() {
        String url = "http://gameserver.example/kastana/mobile/getboosts.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Gson gson = new GsonBuilder().create();
                            Log.d("responce", "---get all boosts---" + response);

                            Boosts = gson.fromJson(response, Boost[].class);
                            // Both lists are emptied only after parsing succeeds, so a bad reply
                            // keeps the previous cards.
                            cardsItems.clear();
                            Boostslist.clear();

                            for (int i = 0; i < Boosts.length; i++) {
                                Boostslist.add(Boosts[i]);

                            }


                            getuserboosts();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;

            }
        };
        RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
        requestQueue.add(postRequest);
    }


    /**
     * Starts the game screen. For a "Boost" card it first asks the server to use up that card.
     */
    public void consumecard() {
        String url = "http://gameserver.example/kastana/mobile/consumecard.php?user_id=" + getDefaults("userid", getApplicationContext()) + "&token=API_TOKEN&boost_id=" + cardid;
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Gson gson = new GsonBuilder().create();
                            Log.d("responce", "---consumed---" + caltype + calvalue + response);

                            // This activity closes only when the server answers. On a failed
                            // request it stays open behind QuestionActivity with the overlay
                            // visible.
                            finish();


                            loadingimg.setVisibility(View.INVISIBLE);
                            overlay.setVisibility(View.INVISIBLE);


                        } catch (Exception e) {
                            e.printStackTrace();

                            overlay.setVisibility(View.INVISIBLE);
                            loadingimg.setVisibility(View.INVISIBLE);

                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", getDefaults("userid", getApplicationContext()));
                params.put("token", "API_TOKEN");
                params.put("boost_id", cardid);


                return params;
            }
        };
        // Only "Boost" cards send the request; QuestionActivity is started right away without
        // waiting for the reply.
        if (caltype.equals("Boost")) {
            loadingimg.setVisibility(View.VISIBLE);
            overlay.setVisibility(View.VISIBLE);
            RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
            requestQueue.add(postRequest);
            startActivity(new Intent(this, QuestionActivity.class));
        } else {
            // Without a boost there is nothing to consume, so the lobby finishes as soon as
            // QuestionActivity is started.
            startActivity(new Intent(this, QuestionActivity.class));
            finish();

            loadingimg.setVisibility(View.INVISIBLE);
            overlay.setVisibility(View.INVISIBLE);
        }

    }
}
