/*
 * Shows one quiz question at a time with up to four image answer cards, lets the player pick a
 * card, and submits the pick over HTTP. onResume resets the selection and calls counting(), which
 * draws the question at Data.currentcuestion through viewquestion(). viewquestion then starts
 * secondcounter(), which mirrors QuestionActivity.intercounter into the timer text every second.
 * Once that counter reaches zero, it waits QuestionActivity.midresultstime and calls counting()
 * again. State is shared through static fields of Data, QuestionActivity and LobbyActivity and
 * this class's own statics, and the "role" and "userid" preference keys decide behaviour. onPause
 * drops every pending tick, so the loop only runs while the screen is in the foreground.
 */
package com.branovio.admin.kastana;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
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
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AnswerActivity extends Activity {
    ImageView ans1btn, ans2btn, ans3btn, ans4btn, ansbg1, ansbg2, ansbg3, ansbg4, submitbtn, tomainbtn, yesbtn,nobtn;
    TextView questiontv, timecountertv;
    /**
     * Only read here, in onResume: when true, the activity finishes as soon as it comes back to
     * the foreground.
     */
    public static boolean gameended;
    /**
     * Selected card number, 1 to 4, or -1 for no choice; reset in onResume and after a successful
     * submit, and sent as it stands, so a submit without a pick sends -1.
     */
    public static int answer = -1;
    /**
     * Id of the question currently drawn, written by viewquestion and read by sendanswer.
     */
    public static String qustionid;
    /**
     * Static handle to the live instance; onDestroy clears it only if it still points to that
     * instance, so a newer instance's handle is not wiped.
     */
    public static Activity ansA;
    /**
     * Once true, any tick already queued runs but neither updates the timer nor reschedules, which
     * ends the counter loop.
     */
    boolean stophandler = false;
    /**
     * Every timer callback is posted to this one handler so onPause can drop them all with a
     * single call.
     */
    Handler counterhandler = new Handler();
    int categorycount = 0;
    LinearLayout answerslayout, extradialoglayout;
    /**
     * As an example, log2 = log(100 - 40) / log(100) ≈ 4.094 / 4.605 ≈ 0.889; for log1, log(0)
     * evaluates to negative infinity.
     */
    int maxVolume = 100, mainvolume = 100, secondvolume = 40;
    /**
     * Started in onResume, paused in onPause and released in onDestroy.
     */
    MediaPlayer mainmp = new MediaPlayer();
    float log1 = (float) (Math.log(maxVolume - mainvolume) / Math.log(maxVolume)),
            log2 = (float) (Math.log(maxVolume - secondvolume) / Math.log(maxVolume));

    /**
     * Wires views and click listeners only; the question text starts empty and is filled by
     * viewquestion once onResume runs counting().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        // Keeps the display awake during the timed round.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        submitbtn = (ImageView) findViewById(R.id.submitbtn);
        tomainbtn = (ImageView) findViewById(R.id.questionscreenbtn);

        // The default question font; viewquestion switches to a different asset font for Arabic
        // questions.
        Typeface mTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/cooperblackregular.ttf");

        yesbtn = (ImageView) findViewById(R.id.yesbtn);
        nobtn = (ImageView) findViewById(R.id.nobtn);

        answerslayout = (LinearLayout) findViewById(R.id.answerslayout);
        extradialoglayout = (LinearLayout) findViewById(R.id.extradialoglayout);
        // "No" on the leave dialog just hides it and leaves the round running.
        nobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                extradialoglayout.setVisibility(View.INVISIBLE);
            }
        });
        // "Yes" leaves the game: it stops the timer loop, finishes this screen and the two other
        // game screens, then opens MainActivity.
        yesbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                extradialoglayout.setVisibility(View.INVISIBLE);
                // Set before finishing so a tick that is already queued does nothing.
                stophandler = true;
                finish();
                // Each static screen reference may be null; the try blocks log that and let the
                // rest of the sequence run.
                try {
                    MidResults.currentActivity.finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    QuestionActivity.currentActivity.finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                startActivity(new Intent(AnswerActivity.this, MainActivity.class));
            }
        });
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendanswer();

            }
        });

        // Only a player whose stored role is "main" can close the screen with this button; "role"
        // must already be stored, since getDefaults returns null for a missing key.
        tomainbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getDefaults("role", getApplicationContext()).equals("main")) {
                    finish();
                }

            }
        });

        ans1btn = (ImageView) findViewById(R.id.answer1);
        ans2btn = (ImageView) findViewById(R.id.answer2);
        ans3btn = (ImageView) findViewById(R.id.answer3);
        ans4btn = (ImageView) findViewById(R.id.answer4);

        ansbg1 = (ImageView) findViewById(R.id.ansbg1);
        ansbg2 = (ImageView) findViewById(R.id.ansbg2);
        ansbg3 = (ImageView) findViewById(R.id.ansbg3);
        ansbg4 = (ImageView) findViewById(R.id.ansbg4);

        questiontv = (TextView) findViewById(R.id.questiontext);
        questiontv.setTypeface(mTypeface);
        questiontv.setText("");
        ansA = this;
        timecountertv = (TextView) findViewById(R.id.timecounter);
        timecountertv.setText("");
        // The first room's settings decide whether the question is shown; with "no" the text is
        // still filled in but stays invisible.
        if (Data.roomslist[0].getShareQuestion().equals("no")) {
            questiontv.setVisibility(View.INVISIBLE);
        }
        // Each card listener stores its own number in answer; only the "notmain" role gets the
        // highlighted background on the chosen card, with the other three reset, while the "main"
        // role records the pick without a highlight.
        ans1btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDefaults("role", getApplicationContext()).equals("notmain")) {
                    ansbg1.setImageResource(R.drawable.answercardbgw);
                    ansbg2.setImageResource(R.drawable.answercardbg);
                    ansbg3.setImageResource(R.drawable.answercardbg);
                    ansbg4.setImageResource(R.drawable.answercardbg);
                }
                answer = 1;
            }
        });
        ans2btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDefaults("role", getApplicationContext()).equals("notmain")) {
                    ansbg1.setImageResource(R.drawable.answercardbg);
                    ansbg2.setImageResource(R.drawable.answercardbgw);
                    ansbg3.setImageResource(R.drawable.answercardbg);
                    ansbg4.setImageResource(R.drawable.answercardbg);
                }
                answer = 2;
            }
        });
        ans3btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDefaults("role", getApplicationContext()).equals("notmain")) {
                    ansbg1.setImageResource(R.drawable.answercardbg);
                    ansbg2.setImageResource(R.drawable.answercardbg);
                    ansbg3.setImageResource(R.drawable.answercardbgw);
                    ansbg4.setImageResource(R.drawable.answercardbg);
                }
                answer = 3;
            }
        });
        ans4btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDefaults("role", getApplicationContext()).equals("notmain")) {
                    ansbg1.setImageResource(R.drawable.answercardbg);
                    ansbg2.setImageResource(R.drawable.answercardbg);
                    ansbg3.setImageResource(R.drawable.answercardbg);
                    ansbg4.setImageResource(R.drawable.answercardbgw);
                }
                answer = 4;
            }
        });



    }    //end of onCreate


    /**
     * counting() runs before the card backgrounds and answer are reset, and it still runs when
     * gameended is true, just before finish().
     */
    @Override
    protected void onResume() {
        super.onResume();
        counting();
        ansbg1.setImageResource(R.drawable.answercardbg);
        ansbg2.setImageResource(R.drawable.answercardbg);
        ansbg3.setImageResource(R.drawable.answercardbg);
        ansbg4.setImageResource(R.drawable.answercardbg);
        answer = -1;
        // Set back to true in onPause.
        Data.scilenton = false;
        if (gameended) {
            finish();
        }
        mainmp.start();
    }

    /**
     * Reads Data.currentcuestion without changing it, and does nothing once the index passes the
     * list end, so no new tick is started. On every fifth index (0, 5, 10…) the numbered text from
     * viewquestion is replaced by QuestionActivity.question. For example, index 5 gives 5 % 5 ==
     * 0, so that text is shown. Other indexes instead make the answers layout visible.
     */
    public void counting() {
        if (Data.currentcuestion < Data.allquestions.size()) {
            Log.d("answer currentq", "answer currentq--------" + Data.currentcuestion);
            if (Data.currentcuestion % 5 == 0) {
                viewquestion();
                questiontv.setText(QuestionActivity.question);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                    }
                }, 3 * 1000);

            } else {
                answerslayout.setVisibility(View.VISIBLE);
                viewquestion();
            }


        }
    }

    /**
     * The room language picks the Arabic or English text, and each name placeholder is replaced
     * with the username of Data.userslist[QuestionActivity.currentuserdice], so that index must be
     * valid.
     */
    public void viewquestion() {
        if (Data.roomslist[0].getLanguage().equals("ar")) {
            String question = Data.allquestions.get(Data.currentcuestion).getQuestionAr();
            int currentusernumber = randInt(0, Data.userslist.length - 1);
            question = question.replace("# الاسم #", "" + Data.userslist[QuestionActivity.currentuserdice].getUsername());
            question = question.replace("#الاسم#", "" + Data.userslist[QuestionActivity.currentuserdice].getUsername());
            Log.d("q=", question + "-----" + Data.userslist[QuestionActivity.currentuserdice].getUsername());
            // The index is 0-based and shown 1-based; for example, index 2 shows "3 - " before the
            // question.
            questiontv.setText((Data.currentcuestion + 1) + " - " + question);
            Typeface mTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/al-hadaribold.ttf");
            questiontv.setTypeface(mTypeface);
        } else {

            String question = Data.allquestions.get(Data.currentcuestion).getQuestionEn();
            int currentusernumber = randInt(0, Data.userslist.length - 1);
            question = question.replace("#PN#", "" + Data.userslist[QuestionActivity.currentuserdice].getUsername());
            question = question.replace("#NP#", "" + Data.userslist[QuestionActivity.currentuserdice].getUsername());
            question = question.replace("#pn#", "" + Data.userslist[QuestionActivity.currentuserdice].getUsername());
            Log.d("q=", question + "-----" + Data.userslist[QuestionActivity.currentuserdice].getUsername());
            questiontv.setText((Data.currentcuestion + 1) + " - " + question);

        }
        // Stored for sendanswer.
        qustionid = Data.allquestions.get(Data.currentcuestion).getId() + "";

        // Every card first gets the default image, so a picture from the previous question never
        // stays on screen while a new one loads.
        Picasso.with(getApplicationContext()).load(R.drawable.userimg2).into(ans1btn);
        Picasso.with(getApplicationContext()).load(R.drawable.userimg2).into(ans2btn);
        Picasso.with(getApplicationContext()).load(R.drawable.userimg2).into(ans3btn);
        Picasso.with(getApplicationContext()).load(R.drawable.userimg2).into(ans4btn);

        // All cards are made visible first, and the checks below hide the ones that cannot be
        // filled.
        ans1btn.setVisibility(View.VISIBLE);
        ansbg1.setVisibility(View.VISIBLE);
        ans2btn.setVisibility(View.VISIBLE);
        ansbg2.setVisibility(View.VISIBLE);
        ans3btn.setVisibility(View.VISIBLE);
        ansbg3.setVisibility(View.VISIBLE);
        ans4btn.setVisibility(View.VISIBLE);
        ansbg4.setVisibility(View.VISIBLE);
        // "-p-" marks a card that shows a player's photo, with card N using userslist[N-1]. Card 1
        // needs more than one player: with 2 players, cards 1 and 2 show photos and "-p-" cards 3
        // and 4 are hidden. With one player, card 1 is hidden as well.
        if (Data.allquestions.get(Data.currentcuestion).getAnswer1().equals("-p-")) {
            if (Data.userslist.length > 1) {
                Picasso.with(getApplicationContext()).load(Data.userslist[0].getImage()).into(ans1btn);
            } else {
                ans1btn.setVisibility(View.INVISIBLE);
                ansbg1.setVisibility(View.INVISIBLE);
            }
        } else {
            Picasso.with(getApplicationContext()).load(Data.allquestions.get(Data.currentcuestion).getAnswer1()).into(ans1btn);
        }
        // Cards 2 to 4 each have their own try block, so an error on one card is logged and the
        // remaining cards still load.
        try {
            if (Data.allquestions.get(Data.currentcuestion).getAnswer2().equals("-p-")) {
                if (Data.userslist.length > 1) {
                    Picasso.with(getApplicationContext()).load(Data.userslist[1].getImage()).into(ans2btn);
                } else {
                    ans2btn.setVisibility(View.INVISIBLE);
                    ansbg2.setVisibility(View.INVISIBLE);
                }
            } else {
                Picasso.with(getApplicationContext()).load(Data.allquestions.get(Data.currentcuestion).getAnswer2()).into(ans2btn);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (Data.allquestions.get(Data.currentcuestion).getAnswer3().equals("-p-")) {
                if (Data.userslist.length > 2) {
                    // Cards 3 and 4 are resized to 100x100; cards 1 and 2 load at their own size.
                    Picasso.with(getApplicationContext()).load(Data.userslist[2].getImage()).resize(100,100).into(ans3btn);
                    Log.d("imageof:", "---------" + Data.userslist[2].getImage().length() + "-the image length-" + Data.userslist[2].getImage());
                } else {
                    ans3btn.setVisibility(View.INVISIBLE);
                    ansbg3.setVisibility(View.INVISIBLE);
                }
            } else {
                Picasso.with(getApplicationContext()).load(Data.allquestions.get(Data.currentcuestion).getAnswer3()).resize(100,100).into(ans3btn);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (Data.allquestions.get(Data.currentcuestion).getAnswer4().equals("-p-")) {
                if (Data.userslist.length > 3) {
                    Picasso.with(getApplicationContext()).load(Data.userslist[3].getImage()).resize(100,100).into(ans4btn);
                } else {
                    ans4btn.setVisibility(View.INVISIBLE);
                    ansbg4.setVisibility(View.INVISIBLE);
                }
            } else {
                Picasso.with(getApplicationContext()).load(Data.allquestions.get(Data.currentcuestion).getAnswer4()).resize(100,100).into(ans4btn);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Each call to viewquestion starts one tick chain on counterhandler.
        secondcounter();
    }

    /**
     * Ticks once a second and only displays QuestionActivity.intercounter; it never decrements
     * that counter. For example, with a value of 3 it shows "3" and ticks again a second later.
     * When it reads 0 or less, counting() is posted after QuestionActivity.midresultstime ms; that
     * redraws the question and starts a new chain.
     */
    public void secondcounter() {
        counterhandler.postDelayed(new Runnable() {
            public void run() {

                if (stophandler == false) {
                    try {
                        timecountertv.setText(QuestionActivity.intercounter + "");
                        if (QuestionActivity.intercounter > 0) {
                            secondcounter();
                        } else {
                            counterhandler.postDelayed(new Runnable() {
                                public void run() {
                                    counting();
                                }
                            }, QuestionActivity.midresultstime);

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }

            }
        }, 1 * 1000);
    }

    /**
     * Both bounds are inclusive; for example, randInt(0, 3) calls nextInt(4) and returns 0 to 3.
     * If max is below min, nextInt gets a non-positive bound and throws IllegalArgumentException.
     */
    public static int randInt(int min, int max) {
// NOTE: Usually this should be a field rather than a method
// variable so that it is not re-seeded every call.
        Random rand = new Random();
// nextInt is normally exclusive of the top value,
// so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }

    /**
     * Sends one GET request with the room id, stored user id, qustionid, answer,
     * LobbyActivity.cardbg and LobbyActivity.calvalue in the query string, with points always 0.
     * It is queued on the shared Volley queue and returns at once, so the result arrives later on
     * the listeners.
     */
    public void sendanswer() {
        String url = "http://game.example/kastana/mobile/setanswer.php?room_id=" + Data.roomslist[0].getId() + "&user_id=" + AnswerActivity.getDefaults("userid", getApplicationContext()) + "&question_id=" + qustionid + "&points=0&answer=" + answer + "&cardimg=" + LobbyActivity.cardbg + "&boostvalue=" + LobbyActivity.calvalue;
        Log.d("returnvoly--", "---request sendanswers------------" + url);
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        try {
                            Gson gson = new GsonBuilder().create();
                            Log.d("returnvoly--", "---bundles------------" + response);

                            // Clearing the pick after a reply means a second tap without choosing
                            // a card sends -1.
                            answer = -1;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the pick is kept, so tapping submit again resends the same
                        // choice.
                        Toast.makeText(getApplicationContext(), "answer not sent!", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("room_id", Data.roomslist[0].getId() + "");
                params.put("user_id", AnswerActivity.getDefaults("userid", getApplicationContext()));
                params.put("question_id", qustionid);
                params.put("points", "0");
                params.put("answer", answer + "");
                params.put("cardimg", LobbyActivity.cardbg);
                params.put("boostvalue", LobbyActivity.calvalue + "");

                return params;
            }
        };
        RequestQueue requestQueue = Data.requestQueue(getApplicationContext());
        requestQueue.add(postRequest);
    }

    public void getanswers() {

    }

    /**
     * Pausing also drops the pending midresults continuation, not just the one-second tick;
     * onResume restarts the cycle through counting().
     */
    @Override
    protected void onPause() {
        super.onPause();
        mainmp.pause();
        Data.scilenton = true;
        // onResume starts the counter again with counting()
        counterhandler.removeCallbacksAndMessages(null);
    }

    /**
     * The player must not be used after release.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainmp.release();
        if (ansA == this) ansA = null;
    }

    /**
     * Back never closes the screen directly; it shows the confirm dialog handled by the yes and no
     * buttons.
     */
    @Override
    public void onBackPressed() {
        extradialoglayout.setVisibility(View.VISIBLE);
    }

    /**
     * commit() writes synchronously, so the value is stored by the time this returns.
     */
    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null when the key is missing, so callers that call equals on the result need the key
     * stored first.
     */
    public static String getDefaults(String key, Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getString(key, null);

    }

    /**
     * Removes every key from the default preferences, including "role" and "userid" read by this
     * screen.
     */
    public static void clearDefaults(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();

    }

}
