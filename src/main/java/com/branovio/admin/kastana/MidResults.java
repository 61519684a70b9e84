/*
 * Shows the per-question results for up to four players: it reveals one slot per entry in
 * Data.userslist, fetches every answer for the current room and question, scores each player and
 * flips the four cards to show the new totals. Timing is driven by Handler posts on the main
 * thread. The fetch starts 2 seconds after onCreate; the results layout appears 1 second after the
 * response, and the flip and score update come 4 seconds after it. The screen closes itself after
 * QuestionActivity.midresultstime milliseconds whatever has happened. Scores go into the static
 * arrays Data.upoints and Data.pointssum rather than staying in the activity, and the music player
 * it starts and pauses belongs to QuestionActivity.
 */
package com.branovio.admin.kastana;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.wajahatkarim3.easyflipview.EasyFlipView;

import java.util.HashMap;
import java.util.Map;

public class MidResults extends Activity {

    ImageView ans1;
    ImageView ans2;
    ImageView ans3;
    ImageView ans4;

    ImageView card1;
    ImageView card2;
    ImageView card3;
    ImageView card4;

    FrameLayout ul1;
    FrameLayout ul2;
    FrameLayout ul3;
    FrameLayout ul4;

    ImageView userimg1;
    ImageView userimg2;
    ImageView userimg3;
    ImageView userimg4;

    /**
     * Field initializers run before onCreate, so these arrays start out holding four nulls until
     * onCreate fills userimg with the ans views and cardimg with the card views. The userimg array
     * and the userimg1 to userimg4 fields refer to different views.
     */
    ImageView[] userimg={ans1,ans2,ans3,ans4};
    ImageView[] cardimg={card1,card2,card3,card4};

    LinearLayout resultlayout;
    FrameLayout f1;
    TextView p1;
    TextView p2;
    TextView p3;
    TextView p4;

    ImageView mainbg;
    Answer[] Answerslist;

    /**
     * Counts how many fetched answers chose options 1 to 4, indexed by option number minus one,
     * starting from zero for each new instance.
     */
    double[] points={0,0,0,0};
    int maxVolume = 100;
    int mainvolume = 100;
    int secondvolume = 50;
    MediaPlayer mainmp;
    float log1 = (float) (Math.log(maxVolume - mainvolume) / Math.log(maxVolume));
    float log2 = (float) (Math.log(maxVolume - secondvolume) / Math.log(maxVolume));
    EasyFlipView ev1, ev2, ev3, ev4;
    /**
     * Like the arrays above, this starts as nulls, and onCreate fills it with the same four flip
     * views that are then stored in ev1 to ev4.
     */
    EasyFlipView[] flipviews = {ev1, ev2, ev3, ev4};

    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy.
     */
    public static Activity currentActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mid_results);
        currentActivity=this;

        ul1=(FrameLayout) findViewById(R.id.ul1);
        ul2=(FrameLayout) findViewById(R.id.ul2);
        ul3=(FrameLayout) findViewById(R.id.ul3);
        ul4=(FrameLayout) findViewById(R.id.ul4);

        // All four player slots and flip cards start hidden; the blocks below reveal one slot per
        // player in Data.userslist.
        ul1.setVisibility(View.INVISIBLE);
        ul2.setVisibility(View.INVISIBLE);
        ul3.setVisibility(View.INVISIBLE);
        ul4.setVisibility(View.INVISIBLE);

        p1=(TextView) findViewById(R.id.result1);
        p2=(TextView) findViewById(R.id.result2);
        p3=(TextView) findViewById(R.id.result3);
        p4=(TextView) findViewById(R.id.result4);

        userimg[0] = (ImageView) findViewById(R.id.ans1);
        userimg[1] = (ImageView) findViewById(R.id.ans2);
        userimg[2] = (ImageView) findViewById(R.id.ans3);
        userimg[3] = (ImageView) findViewById(R.id.ans4);

        userimg1 = (ImageView) findViewById(R.id.user1);
        userimg2 = (ImageView) findViewById(R.id.user2);
        userimg3 = (ImageView) findViewById(R.id.user3);
        userimg4 = (ImageView) findViewById(R.id.user4);

        resultlayout = (LinearLayout) findViewById(R.id.resultslayout);

        cardimg[0] = card1 = (ImageView) findViewById(R.id.card1);
        cardimg[1] = card2 = (ImageView) findViewById(R.id.card2);
        cardimg[2] = card3 = (ImageView) findViewById(R.id.card3);
        cardimg[3] = card4 = (ImageView) findViewById(R.id.card4);

        flipviews[0] = (EasyFlipView) findViewById(R.id.flipview1);
        flipviews[1] = (EasyFlipView) findViewById(R.id.flipview2);
        flipviews[2] = (EasyFlipView) findViewById(R.id.flipview3);
        flipviews[3] = (EasyFlipView) findViewById(R.id.flipview4);

        flipviews[0].setVisibility(View.INVISIBLE);
        flipviews[1].setVisibility(View.INVISIBLE);
        flipviews[2].setVisibility(View.INVISIBLE);
        flipviews[3].setVisibility(View.INVISIBLE);
        mainbg = (ImageView) findViewById(R.id.mainbg);

        Picasso.with(getApplicationContext()).load(R.drawable.midresultsbg).fit().into(mainbg);
        ev1 = (EasyFlipView) findViewById(R.id.flipview1);
        ev2 = (EasyFlipView) findViewById(R.id.flipview2);
        ev3 = (EasyFlipView) findViewById(R.id.flipview3);
        ev4 = (EasyFlipView) findViewById(R.id.flipview4);


        // Each slot has its own try, so a failure for one player, such as a null list or a failed
        // image call, does not stop the others; with two players only slots 1 and 2 become
        // visible.
        try {
            if (Data.userslist.length > 0) {
                Picasso.with(getApplicationContext()).load(Data.userslist[0].getImage()).resize(100, 100).placeholder(R.drawable.userimg2).into(userimg1);

                ul1.setVisibility(View.VISIBLE);
                flipviews[0].setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Data.userslist.length > 1) {
                Picasso.with(getApplicationContext()).load(Data.userslist[1].getImage()).resize(100, 100).placeholder(R.drawable.userimg2).into(userimg2);
                ul2.setVisibility(View.VISIBLE);
                flipviews[1].setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Data.userslist.length > 2) {
                Picasso.with(getApplicationContext()).load(Data.userslist[2].getImage()).resize(100, 100).placeholder(R.drawable.userimg2).into(userimg3);
                ul3.setVisibility(View.VISIBLE);
                flipviews[2].setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Data.userslist.length > 3) {
                Picasso.with(getApplicationContext()).load(Data.userslist[3].getImage()).resize(100, 100).placeholder(R.drawable.userimg2).into(userimg4);
                ul4.setVisibility(View.VISIBLE);
                flipviews[3].setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fetch runs on its own 2 second delay, and the finish timer below counts from
        // onCreate whether or not the fetch ever returns.
        Handler handler3=new Handler();
        handler3.postDelayed(new Runnable() {
            public void run() {
                getmidanswers();
            }
        }, 2000);
        Handler handler2=new Handler();
        handler2.postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, QuestionActivity.midresultstime);
    }

    /**
     * Fetches every submitted answer for the current room and question, tallies the choices, then
     * scores each player whose id matches an answer.
     */
    public  void getmidanswers(){
        String server_url="http://server.example/kastana/mobile/getanswers.php?room_id="+ Data.roomslist[0].getId()+"&question_id="+AnswerActivity.qustionid;
        StringRequest stringRequest=new StringRequest(Request.Method.GET, server_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    Gson gson=new GsonBuilder().create();
                    Log.d("returnvoly--", "---answers from server------------" + response);
                    // The response must be a JSON array of Answer objects; anything else throws,
                    // the catch at the end skips all scoring, and the delayed reveal and flip are
                    // never posted.
                    Answerslist=gson.fromJson(response,Answer[].class);
                    for(int i=0;i< Answerslist.length;i++){
                        try{
                            // Answer "3" increments points[2]; answers of 0 or below are skipped,
                            // and a value above 4 or a non-numeric one throws and is caught for
                            // that entry alone.
                            if(Integer.parseInt(Answerslist[i].getAnswer())-1>=0)
                                points[Integer.parseInt(Answerslist[i].getAnswer())-1]++;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // The four option strings of the current question; each is either an image to
                    // load or the marker tested below.
                    String[] answers={Data.allquestions.get(Data.currentcuestion).getAnswer1(),
                            Data.allquestions.get(Data.currentcuestion).getAnswer2(),
                            Data.allquestions.get(Data.currentcuestion).getAnswer3(),
                            Data.allquestions.get(Data.currentcuestion).getAnswer4()};
                    Log.d("returnvoly--", "---answers array------------" +answers[0]+"---"+answers[1]+"---"+answers[2]+"---"+answers[3]);
                    // Players are matched to answers by comparing each user id as a string with
                    // the answer's user id, and on-screen slot i is the player's index in
                    // Data.userslist.
                    for(int i=0;i< Data.userslist.length;i++){
                        Log.d("returnvoly--", "---i------------uid="+ Data.userslist[i].getId());
                        for(int j=0;j< Answerslist.length;j++){
                            Log.d("returnvoly--", "---match------------u="+ Data.userslist[i].getId()+"answerid"+ Answerslist[j].getUserId());

                            if( Data.userslist[i].getId().toString().equals(Answerslist[j].getUserId())){
                                Log.d("returnvoly--", "---match------------u="+ Data.userslist[i].getId()+"answerlist"+ Answerslist[j].getUserId());
                                try{
                                    // A player's score is the number of answers that chose the
                                    // same option, raised by that answer's boost percentage and
                                    // rounded to two places: if three players chose option 2 and
                                    // boostvalue is "10", the score is 3 + 3 * 0.1 = 3.3.
                                    if (Integer.parseInt(Answerslist[j].getAnswer())>0){
                                        // "-p-" marks an answer that points at another player
                                        if(answers[Integer.parseInt(Answerslist[j].getAnswer())-1].equals("-p-")){
                                            if( Data.userslist.length>i){
                                                Picasso.with(getApplicationContext()).load(Answerslist[j].getCardimg()).resize(150, 220).into(cardimg[i]);
                                                // For a player option, option k shows the picture of
                                                // the player at index k - 1 in Data.userslist, so at
                                                // least k players must be present.
                                                Picasso.with(getApplicationContext()).load(Data.userslist[Integer.parseInt(Answerslist[j].getAnswer()) - 1].getImage()).resize(200, 200).placeholder(R.drawable.userimg2).into(userimg[i]);
                                                Data.upoints[Data.currentcuestion][i]=points[Integer.parseInt(Answerslist[j].getAnswer())-1];
                                                Data.upoints[Data.currentcuestion][i]=round(Data.upoints[Data.currentcuestion][i]+Data.upoints[Data.currentcuestion][i]* (Double.parseDouble(Answerslist[j].getBoostvalue())/100),2);
                                            }
                                        }
                                        else{
                                            Picasso.with(getApplicationContext()).load(Answerslist[j].getCardimg()).resize(150, 220).into(cardimg[i]);
                                            // For any other option, the option string itself is
                                            // loaded as the image.
                                            Picasso.with(getApplicationContext()).load(answers[Integer.parseInt(Answerslist[j].getAnswer()) - 1]).resize(200, 200).placeholder(R.drawable.userimg2).into(userimg[i]);
                                            Data.upoints[Data.currentcuestion][i]=points[Integer.parseInt(Answerslist[j].getAnswer())-1];
                                            Data.upoints[Data.currentcuestion][i]=round(Data.upoints[Data.currentcuestion][i]+Data.upoints[Data.currentcuestion][i]* (Double.parseDouble(Answerslist[j].getBoostvalue())/100),2);
                                        }
                                    }

                                    // Loads the played card for every matched answer, including
                                    // answers of 0 or below, which get no score and leave that
                                    // slot's earlier value in Data.upoints untouched.
                                    if( Data.userslist.length>i && Data.userslist[i].getId().toString().equals(Answerslist[j].getUserId())){
                                        Picasso.with(getApplicationContext()).load(Answerslist[j].getCardimg()).resize(150, 220).into(cardimg[i]);
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                    // Both delays count from when the response is handled, not from onCreate.
                    Handler handler1=new Handler();
                    handler1.postDelayed(new Runnable() {
                        public void run() {
                            resultlayout.setVisibility(View.VISIBLE);
                        }
                    }, 1000);
                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // All four views flip, including the slots left hidden for missing
                            // players.
                            ev1.flipTheView();
                            ev2.flipTheView();
                            ev3.flipTheView();
                            ev4.flipTheView();
                            // Shows the running total before this question and the points just
                            // earned, such as "5.5+3.3", before adding them together below.
                            p1.setText(Data.pointssum[0]+"+"+Data.upoints[Data.currentcuestion][0]);
                            p2.setText(Data.pointssum[1]+"+"+Data.upoints[Data.currentcuestion][1]);
                            p3.setText(Data.pointssum[2]+"+"+Data.upoints[Data.currentcuestion][2]);
                            p4.setText(Data.pointssum[3]+"+"+Data.upoints[Data.currentcuestion][3]);

                            // Each sum is rounded after adding, so a total like 0.1 + 0.2 is
                            // stored as 0.3 instead of 0.30000000000000004.
                            Data.pointssum[0]=Data.pointssum[0]+Data.upoints[Data.currentcuestion][0];
                            Data.pointssum[0]=round(Data.pointssum[0],2);
                            Data.pointssum[1]=Data.pointssum[1]+Data.upoints[Data.currentcuestion][1];
                            Data.pointssum[1]=round(Data.pointssum[1],2);
                            Data.pointssum[2]=Data.pointssum[2]+Data.upoints[Data.currentcuestion][2];
                            Data.pointssum[2]=round(Data.pointssum[2],2);
                            Data.pointssum[3]=Data.pointssum[3]+Data.upoints[Data.currentcuestion][3];
                            Data.pointssum[3]=round(Data.pointssum[3],2);
                        }
                    }, 4000);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network or server error only a toast is shown; no scores are set and the
                // screen still closes on its timer.
                Toast.makeText(getApplicationContext(),"no results!",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", ""+ Data.roomslist[0].getId());
                params.put("question_id", AnswerActivity.qustionid);

                return params;
            }
        };
        // The request runs asynchronously, and Volley delivers onResponse back on the main thread,
        // where the Handlers and views are used.
        RequestQueue requestQueue= Data.requestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Rounds to the given decimal places by scaling, rounding to a long and scaling back:
     * round(3.456, 2) goes 345.6, then 346, then 3.46. Halves go toward positive infinity,
     * negative places throw IllegalArgumentException, and scaled values beyond the long range
     * saturate in Math.round.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Submits this player's answer, chosen card image and boost value for the current question
     * with points fixed at 0; the user id comes from the "userid" preference and is null if it was
     * never saved. On success AnswerActivity.answer is reset to -1, while errors are ignored.
     */
    public void sendanswer(){
        String server_url="http://server.example/kastana/mobile/setanswer.php?room_id="+ Data.roomslist[0].getId()+"&user_id="+getDefaults("userid",getApplicationContext())+"&question_id="+AnswerActivity.qustionid+"&points=0&answer="+AnswerActivity.answer+"&cardimg="+ LobbyActivity.cardbg+"&boostvalue="+ LobbyActivity.calvalue;
        Log.d("returnvoly--", "---request sendanswers------------" + server_url);
        StringRequest stringRequest=new StringRequest(Request.Method.GET, server_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    Gson gson=new GsonBuilder().create();
                    Log.d("returnvoly--", "---bundles------------" + response);
                    AnswerActivity.answer=-1;


                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", ""+ Data.roomslist[0].getId());
                params.put("user_id", getDefaults("userid",getApplicationContext()));
                params.put("question_id", AnswerActivity.qustionid);
                params.put("points", "0");
                params.put("answer", ""+AnswerActivity.answer);
                params.put("cardimg", LobbyActivity.cardbg);
                params.put("boostvalue", ""+ LobbyActivity.calvalue);
                return params;
            }
        };
        RequestQueue requestQueue= Data.requestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Asks the server whether num_of_users players have answered the current question, and shows a
     * toast only when success is "true" and data is "ready"; a missing field throws and is caught.
     */
    public void isallready(){
        String server_url="http://server.example/kastana/mobile/isallanswered.php?room_id="+ Data.roomslist[0].getId()+"&question_id="+AnswerActivity.qustionid+"&num_of_users="+ Data.userslist.length;
        Log.d("returnvoly--", "---request sendanswers------------" + server_url);

        StringRequest stringRequest=new StringRequest(Request.Method.GET, server_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    Gson gson=new GsonBuilder().create();
                    VolleyRes volleyRes=gson.fromJson(response,VolleyRes.class);
                    if (volleyRes.getSuccess().equals("true")){
                        if(volleyRes.getdata().equals("ready")){
                            Toast.makeText(getApplicationContext(),"allready",Toast.LENGTH_SHORT).show();
                        }
                    }
                    Log.d("returnvoly--", "---bundles------------" + response);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };
        RequestQueue requestQueue= Data.requestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The music player is QuestionActivity's static mainmp, which must exist before this
        // screen starts; this activity only resumes and pauses it with its own lifecycle.
        Data.scilenton = false;
        QuestionActivity.mainmp.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        QuestionActivity.mainmp.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, so destroying an older instance cannot wipe the
        // handle of a newer one.
        if (currentActivity == this) currentActivity = null;
    }

    public static  void setDefaults(String key, String value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks until the preference is saved.
        editor.commit();
    }

    public static String getDefaults(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when the key has never been set.
        return preferences.getString(key, null);
    }

}
