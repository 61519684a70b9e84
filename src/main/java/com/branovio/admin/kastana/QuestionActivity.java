/*
 * Runs one quiz round on the host screen. onCreate resets the shared counters in Data and the
 * static fields here, starts looping background music and calls counting. counting advances
 * Data.currentcuestion and, at every fifth question, shows the category and then the bundle before
 * viewquestion. viewquestion fills in the question text and image and starts secondcounter, a
 * one-second tick that counts down the number shown in timecountertv and polls the server through
 * isallready. When the count ends, MidResults opens and counting runs again after midresultstime;
 * past the last question ResultActivity opens. Data.scilenton, set in onPause, stops paused
 * instances from polling or from opening results.
 */
package com.branovio.admin.kastana;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class QuestionActivity extends Activity {
    ImageView userimg,mirror,bundleimg;
    TextView questiontv,timecountertv;
    ImageView questionimg;
    /**
     * Public static handle to the most recently created instance; onDestroy clears it only while
     * it still refers to this one.
     */
    public static Activity currentActivity = null;
    boolean stophandler=false;
    /**
     * Index into the category and bundle arrays; it starts at -1 so the increment in counting at
     * question 0 selects index 0.
     */
    public static int categorycount=-1;
    Handler secondHandler = new Handler();
    ImageView yesbtn,nobtn;
    boolean answeravailable=false;
    boolean answeropened=false;
    /**
     * Rotating player index, advanced once per shown question in viewquestion and wrapped back to
     * 0 when it reaches the number of users.
     */
    public static int currentuserdice=0;
    LinearLayout extradialoglayout;
    public static String question;
    public static MediaPlayer mainmp = new MediaPlayer();
    int maxVolume = 100;
    int mainvolume=100;
    int secondvolume=50;
    /**
     * Seconds left on the current question, copied from the countdown text on each tick.
     */
    public static int intercounter=0;
    float log1= (float) (Math.log(maxVolume - mainvolume) / Math.log(maxVolume));
    /**
     * Turns the 0 to 100 volume into a logarithmic factor: with secondvolume 50, ln(50)/ln(100) is
     * about 0.85, so the music plays at about 0.15 of full volume (1 - log2).
     */
    float log2= (float) (Math.log(maxVolume - secondvolume) / Math.log(maxVolume));
    boolean doubleBackToExitPressedOnce=false;
    /**
     * Countdown length in seconds, while the other three timings are milliseconds; bundletime
     * works out to 9000, so the question follows the bundle screen by four seconds.
     */
    public static long questiontime=20;
    public static long midresultstime=12000;
    public static long categorytime=5000;
    public static long bundletime=categorytime+4000;
    boolean isallready=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        userimg=(ImageView)findViewById(R.id.userimg);
        mirror=(ImageView)findViewById(R.id.mirror);
        questiontv=(TextView)findViewById(R.id.questiontext);
        questionimg=(ImageView)findViewById(R.id.questionimg);
        currentActivity=this;
        // Static counters outlive an instance, so each new round resets them here.
        intercounter=0;
        categorycount=-1;
        currentuserdice=0;
        Data.scilenton=false;
        AnswerActivity.gameended=false;
        // Score arrays get at least four slots even with fewer users; upoints keeps 20 rows of
        // that same width.
        Data.pointssum=new double[Math.max(4,Data.userslist.length)];
        Data.upoints=new double[20][Data.pointssum.length];
        bundleimg=(ImageView)findViewById(R.id.bundleimg);
        timecountertv=(TextView)findViewById(R.id.timecounter);
        timecountertv.setText("");
        yesbtn=(ImageView)findViewById(R.id.yesbtn) ;
        nobtn=(ImageView)findViewById(R.id.nobtn);

        Typeface custom_font;
        custom_font =Typeface.createFromAsset(getApplicationContext().getAssets(),  "fonts/cooperblackregular.ttf");
        questiontv.setTypeface(custom_font);
        extradialoglayout=(LinearLayout)findViewById(R.id.extradialoglayout);
        // Starts at -1 because counting increments before reading, which makes the first question
        // index 0.
        Data.currentcuestion=-1;

        nobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extradialoglayout.setVisibility(View.INVISIBLE);
            }
        });
        yesbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extradialoglayout.setVisibility(View.INVISIBLE);
                // Stops the countdown tick chain before finishing, so the next tick does nothing.
                stophandler=true;
                QuestionActivity.this.finish();
                Log.d("questionactivity","===btn========finished");
            }
        });
        // Replaces the static player created at field initialisation; looping keeps the music
        // going across questions.
        mainmp= MediaPlayer.create(getBaseContext(),R.raw.mainsound);
        mainmp.setLooping(true);
        mainmp.start();
        mainmp.setVolume(1-log2,1-log2);
        mainmp.start();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A device whose stored role is notmain goes straight to the answer screen.
        if(getDefaults("role",getApplicationContext()).equals("notmain")){
            Intent inte=new Intent(QuestionActivity.this,AnswerActivity.class);
            startActivity(inte);
            answeropened=true;
        }
        counting();
        // Launches a fixed external package through startNewActivity.
        mirror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewActivity(getApplicationContext(),"com.mobzapp.screenstream.trial");
            }
        });
        userimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Answering from this device is allowed only when the room is not main-only and a
                // question is on screen; answeravailable is false during the category and bundle
                // screens.
                if(Data.roomslist[0].getOnlyMain().equals("no")){
                    if(answeravailable) {
                        final MediaPlayer clickmp= MediaPlayer.create(getBaseContext(),R.raw.click);
                        clickmp.start();
                        // Each click creates its own player, which releases itself when the sound
                        // finishes.
                        clickmp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) { mp.release(); }
                        });
                        Intent intent = new Intent(QuestionActivity.this, AnswerActivity.class);
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "wait question!", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "this device is only main", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Seven seconds after start, tells the server this user is not ready.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                notready();
            }
        }, 7000);

    }
    protected void onResume(){
        super.onResume();
        // Here any role other than "main" opens the answer screen, which is wider than the
        // "notmain" check in onCreate; the first resume skips it when onCreate has just opened it.
        if(!getDefaults("role",getApplicationContext()).equals("main") && !answeropened){
            Intent inte=new Intent(QuestionActivity.this,AnswerActivity.class);
            startActivity(inte);
        }
        answeropened=false;
        Data.scilenton=false;
    }
    /**
     * Advances to the next question and decides what to show. Indexes 0, 5, 10 and so on open a
     * new category: the category name and image appear at once, the bundle after categorytime, and
     * the question after bundletime. Other indexes show the question at once. Past the last
     * question, unless the activity is paused, ResultActivity opens after 1.5 seconds and this
     * screen finishes.
     */
    public void counting(){
        Data.currentcuestion++;
        Log.d("question currentq","question currentq--------"+Data.currentcuestion);
        if(Data.currentcuestion<Data.allquestions.size())
        {
            Log.d("question currentq","question currentq--------"+Data.currentcuestion);
        // For example, index 7 gives 7 % 5 = 2 and goes straight to viewquestion, while index 5
        // moves categorycount on to the next category.
        if(Data.currentcuestion%5==0)
        {
            categorycount++;
            // Blocks answering while the category and bundle are shown; viewquestion sets it back
            // to true.
            answeravailable=false;
         Transformation transformation = new RoundedTransformationBuilder()
                        .borderColor(Color.BLACK)
                        .borderWidthDp(3)
                        .cornerRadiusDp(30)
                        .oval(false)
                        .build();

             questiontv.setText("Category "+(categorycount+1)+" "+Data.categoryListname[categorycount]);
            // question is kept in step with the text shown in questiontv.
            question=questiontv.getText().toString();
            try {
                bundleimg.setImageResource(R.drawable.emptyimg);
                questionimg.setImageResource(R.drawable.emptyimg);
                Picasso.with(getApplicationContext())
                        .load(Data.categoryList[categorycount]).
                        resize(720,500)
                        .placeholder(R.drawable.loading)
                        .into(bundleimg);
            }catch (Exception e){
                e.printStackTrace();
            }
             // Both delays count from this moment, so the bundle appears at 5 s and the question
             // at 9 s; the runnable reads categorycount when it fires.
             new Handler().postDelayed(new Runnable(){
             public void run() {
                 try {
                 questiontv.setText("Bundle "+(categorycount+1)+" "+Data.bundleListname[categorycount]);
                 Log.d("question",categorycount+"--------------"+Data.bundleList[categorycount]);
                 Picasso.with(getApplicationContext())
                         .load(Data.bundleList[categorycount]).
                         resize(720,500)
                         .placeholder(R.drawable.loading)
                         .transform(transformation)
                         .into(bundleimg);
                     question=questiontv.getText().toString();
                     }catch (Exception e){
                     e.printStackTrace();
                 }
            }}, categorytime);
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    try {
                        viewquestion();

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }}, bundletime);
        }else{
            viewquestion();
        }
        }else{
            // A paused instance, with scilenton true, does not navigate.
            if(!Data.scilenton) {
                if(Data.currentcuestion>=Data.allquestions.size()-1){
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            Intent intent= new Intent(QuestionActivity.this,ResultActivity.class);
                            startActivity(intent);
                            QuestionActivity.this.finish();
                        }}, 1500);
                }else{
                    QuestionActivity.this.finish();
                }

                Log.d("questionactivity","===========finished-->Data.currentcuestion="+Data.currentcuestion+"----(Data.allquestions.size()-1)="+(Data.allquestions.size()-1));
            }
        }



    }
    /**
     * Shows the question at Data.currentcuestion, resets the countdown to questiontime and
     * publishes the question id in AnswerActivity.qustionid, which isallready sends; it then
     * starts the tick.
     */
    public void viewquestion(){

            timecountertv.setText(questiontime + "");
            AnswerActivity.qustionid = Data.allquestions.get(Data.currentcuestion).getId() + "";

            intercounter = (int) QuestionActivity.questiontime;
             if (QuestionActivity.currentuserdice > Data.userslist.length) {
                QuestionActivity.currentuserdice = 0;
            }
            if(Data.roomslist[0].getLanguage().equals("ar")) {
                String q = Data.allquestions.get(Data.currentcuestion).getQuestionAr();
                // Picks one player at random, independent of currentuserdice, and substitutes that
                // username for each of three placeholder spellings.
                int idx = randInt(0, Data.userslist.length-1);
                q=q.replace("# الاسم #",""+Data.userslist[idx].getUsername());
                q=q.replace("#الاسم#",""+Data.userslist[idx].getUsername());
                q=q.replace("#الأسم#",""+Data.userslist[idx].getUsername());
                Log.d("q=",q+"-----"+Data.userslist[idx].getUsername());
                questiontv.setText((Data.currentcuestion + 1) + " - " + q);
                Typeface custom_font;
                custom_font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/al-hadaribold.ttf");
                questiontv.setTypeface(custom_font);
                 question = questiontv.getText().toString();
            }else{
            String q=Data.allquestions.get(Data.currentcuestion).getQuestionEn();
                // Same random substitution as the Arabic branch, using the three English
                // placeholder spellings.
                int idx = randInt(0, Data.userslist.length-1);
                q=q.replace("#PN#",""+Data.userslist[idx].getUsername());
                q=q.replace("#NP#",""+Data.userslist[idx].getUsername());
                q=q.replace("#pn#",""+Data.userslist[idx].getUsername());
                Log.d("q=",q+"-----"+Data.userslist[idx].getUsername());
                questiontv.setText((Data.currentcuestion+1)+" - "+q);
                 question = questiontv.getText().toString();
        }

        try {

            Transformation transformation = new RoundedTransformationBuilder()
                    .borderColor(Color.WHITE)
                    .borderWidthDp(3)
                    .cornerRadiusDp(30)
                    .oval(false)
                    .build();
            Picasso.with(getApplicationContext())
                    .load(Data.allquestions.get(Data.currentcuestion).getImgUrl()).
                    resize(400,300)
                    .transform(transformation)
                    .into(questionimg);

            // Answering opens only after the text and image have been set.
            answeravailable=true;
            // With 3 users the index goes 0, 1, 2, then reaches 3, equals the length and wraps to
            // 0.
            currentuserdice++;
            if(currentuserdice==Data.userslist.length){
                currentuserdice=0;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Starts the one-second tick for this question.
        secondcounter();
    }
    // Counts the timer down once a second and polls whether everyone has answered
    public void secondcounter(){

        secondHandler.postDelayed(new Runnable(){
            public void run() {
                if (stophandler == false) {
                    try {
                        // The displayed text is the countdown state: each tick parses it and
                        // subtracts one, so counting down from 20 the tick that reaches 0 opens
                        // MidResults. When isallready writes 0, the next tick reads -1 and ends
                        // the question at once; text that is not a number makes parseInt throw,
                        // and no further tick is posted.
                        int sec = Integer.parseInt(timecountertv.getText().toString()) - 1;
                        timecountertv.setText(sec + "");
                        intercounter = sec;
                        if (sec > 0) {
                            if(!Data.scilenton) {
                                // In a main-only room the host does not answer, so one fewer
                                // answer is expected; with 4 users it asks for 3.
                                if(Data.roomslist[0].getOnlyMain().equals("yes")) {
                                    isallready(Data.userslist.length - 1);
                                }else{
                                    isallready(Data.userslist.length);
                                }
                            }
                            // Re-posts itself one second later while time remains.
                            secondcounter();
                        } else {
                            Intent resultsintent = new Intent(QuestionActivity.this, MidResults.class);
                            startActivity(resultsintent);
                            // After midresultstime, 12 seconds, the next question starts.
                            new Handler().postDelayed(new Runnable(){
                                public void run() {
                                    counting();
                                }}, midresultstime);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }}, 1000);

    }
    /**
     * POSTs the stored userid to the server's not-ready endpoint; the response is only logged and
     * errors are ignored.
     */
    public void notready(){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "http://quizserver.example/kastana/mobile/notready.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("returnvoly", "=-----not ready ---------");
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("userid",  getDefaults("userid",getApplicationContext()));
                return params;
            }
        };
        RequestQueue rq= Data.requestQueue(getApplicationContext());
        rq.add(postRequest);
    }
    protected void onPause(){
        super.onPause();
        // Marks the round as silent so this instance stops polling and does not open the results
        // screen; onCreate and onResume clear it.
        Data.scilenton=true;
    }
    /**
     * Stores a string in the default shared preferences; commit writes it synchronously.
     */
    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null for an absent key; onCreate and onResume call equals on the role value, so role
     * must be stored beforehand.
     */
    public static String getDefaults(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return  preferences.getString(key, null);
    }
    /**
     * Removes every stored preference, including role and userid.
     */
    public static void clearDefaults(Context context){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.clear();
        editor.commit();

    }
    /**
     * For example, randInt(0, 3) draws nextInt(4) and returns 0 to 3; with an empty user list,
     * randInt(0, -1) passes 0 to nextInt, which throws IllegalArgumentException.
     */
    public static int randInt(int min, int max) {

        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }
    /**
     * Back shows the quit confirmation instead of leaving; yesbtn finishes the activity and nobtn
     * hides the confirmation again.
     */
    @Override
    public void onBackPressed() {
        extradialoglayout.setVisibility(View.VISIBLE);
    }
    /**
     * Stops the tick chain; currentActivity is cleared only if a newer instance has not already
     * replaced it.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        stophandler=true;
        if(currentActivity==this) currentActivity=null;
        Log.d("questionactivity","====des=======finished");
    }
    /**
     * Launches an installed app by package name, or opens its store listing through a market
     * details URI when no launch intent exists. NEW_TASK is added because the caller passes the
     * application context, which has no task of its own.
     */
    public void startNewActivity(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // We found the activity now start the activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // Bring user to the market page of the app
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(intent);
        }
    }
    /**
     * Asks the server, by GET with the room id, question id and expected answer count, whether all
     * answers are in. A reply with success true and data ready sets the countdown text to 0, so
     * the next secondcounter tick ends the question. Any parse failure is caught and the countdown
     * goes on.
     */
    public void isallready(final int num){
        String myUrl ="http://quizserver.example/kastana/mobile/isallanswered.php?room_id="+Data.roomslist[0].getId()+"&question_id="+AnswerActivity.qustionid+"&num_of_users="+num;
        Log.d("returnvoly--","---request sendanswers------------"+myUrl);

        StringRequest postRequest = new StringRequest(Request.Method.GET, myUrl,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            GsonBuilder gsonb = new GsonBuilder();
                            Gson gson = gsonb.create();
                            VolleyRes mVolleyRes = gson.fromJson(response, VolleyRes.class);
                            if (mVolleyRes.getSuccess().equals("true")) {
                                if(mVolleyRes.getdata().equals("ready")) {

                                    Toast.makeText(getApplicationContext(),"allready",Toast.LENGTH_SHORT).show();
                                    isallready=true;
                                    timecountertv.setText("0");
                                }
                            }
                            Log.d("returnvoly--","---bundles------------"+response);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                // No body parameters; everything travels in the query string.
                return new HashMap<>();
            }
        };
        RequestQueue rq= Data.requestQueue(getApplicationContext());
        rq.add(postRequest);
    }
}
