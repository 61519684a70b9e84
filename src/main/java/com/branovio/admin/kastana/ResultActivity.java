/*
 * Shows the end-of-game results screen. It plays a victory sound, ranks the players by this game's
 * points and shows the first three names. It lists everyone who placed in a grid and, on the
 * device whose stored role is "main", sends the updated totals and the winner's win count to a
 * server. onCreate builds the item list from the parallel arrays Data.userslist and
 * Data.pointssum. It then assigns places with getmax and removemax, and calls putvalues before
 * savetoserver, because savetoserver reads the winner index that putvalues stores in maxuserid.
 */
package com.branovio.admin.kastana;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultActivity extends Activity {
    GridView usersgrid;
    /**
     * One Item per entry of Data.userslist, in the same order, so index i here always refers to
     * user i; putvalues and savetoserver depend on this alignment.
     */
    ArrayList<Item> userslistitems =new ArrayList<Item>();
    /**
     * Only the users who got a place, appended in place order (every 1st, then 2nd, 3rd, 4th);
     * this is the grid's data source.
     */
    ArrayList<Item> fuserslistitems =new ArrayList<Item>();
    TextView firsttv;
    TextView secondtv;
    TextView thirdtv;
    ImageView submitbtn;
    /**
     * Index of the top scorer in userslistitems, written by putvalues; stays -1 until putvalues
     * has run.
     */
    public int maxuserid=-1;


    int maxVolume = 100;
    int mainvolume = 100;
    int secondvolume=60;
    boolean ok=true;

    //compute the math log
    float log1 = (float)(Math.log(maxVolume - mainvolume) / Math.log(maxVolume));
    /**
     * Worked value: log(40)/log(100) is about 3.689/4.605, roughly 0.801, so the music volume 1 -
     * log2 comes out near 0.2.
     */
    float log2 = (float)(Math.log(maxVolume - secondvolume) / Math.log(maxVolume));
    /**
     * Sized when the activity is constructed, so Data.pointssum must already be filled and at
     * least as long as Data.userslist.
     */
    double[] p= new double[Data.pointssum.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // Static flag read elsewhere to know the game has finished.
        AnswerActivity.gameended=true;

        //create the victory music and start playing it
        mainmp = MediaPlayer.create(getBaseContext(), R.raw.victory);
        mainmp.setLooping(false);
        mainmp.start();
        // Scales both channels to about 0.2 of full volume, using the log curve computed in the
        // fields.
        mainmp.setVolume(1 - log2, 1 - log2);
        mainmp.start();

        usersgrid = (GridView) findViewById(R.id.playersgridview);
        submitbtn = (ImageView) findViewById(R.id.submitbtn);
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        firsttv=(TextView)findViewById(R.id.firsttv);
        secondtv=(TextView)findViewById(R.id.secondtv);
        thirdtv=(TextView)findViewById(R.id.thirdtv);
        Typeface fontimp = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/cooperblackregular.ttf");
        firsttv.setTypeface(fontimp);secondtv.setTypeface(fontimp);thirdtv.setTypeface(fontimp);


        // Copies the scores into p for ranking and stores each score as the item's status string,
        // which later code parses back with Double.parseDouble.
        for(int i=0;i<Data.userslist.length;i++){
            p[i]=Data.pointssum[i];
            userslistitems.add(new Item(Data.userslist[i].getUsername(),Data.userslist[i].getImage(),Data.pointssum[i]+""));

        }

        // Places follow distinct scores, and ties share a place. For points {10, 7, 10, 3}: max is
        // 10, so users 0 and 2 are 1st; then 7 gives user 1 2nd and 3 gives user 3 3rd. After that
        // every entry is -1, so no one is 4th.
        double max=getmax(p);
        for(int i=0;i<Data.userslist.length;i++){
            if (Data.pointssum[i]==max){
                userslistitems.get(i).place="1st";
                fuserslistitems.add(userslistitems.get(i));

            }
        }
        // removemax returns a new array, so p itself keeps the original scores.
        double[] p1=p;
        p1=removemax(p1);
        double max1=getmax(p1);
        for(int i=0;i<Data.userslist.length;i++){

            if (Data.pointssum[i]==max1){
                userslistitems.get(i).place="2nd";
                fuserslistitems.add(userslistitems.get(i));
            }
        }
        p1=removemax(p1);
        double max2=getmax(p1);

        p1=removemax(p1);
        // Computed before the 3rd-place loop; it is the fourth distinct score, or -1 once the
        // distinct scores run out.
        double max4=getmax(p1);
        for(int i=0;i<Data.userslist.length;i++){
            if (Data.pointssum[i]==max2){
                userslistitems.get(i).place="3rd";
                fuserslistitems.add(userslistitems.get(i));
            }
        }

        for(int i=0;i<Data.userslist.length;i++){
            if (Data.pointssum[i]==max4){
                userslistitems.get(i).place="4th";
                fuserslistitems.add(userslistitems.get(i));
            }
        }
        // The adapter copies fuserslistitems when it is built, so all places must be assigned
        // before this line.
        usersgrid.setAdapter(new MyAdapter(getApplicationContext()));
        // Must come before savetoserver, which indexes userslistitems with the maxuserid set here.
        putvalues();
        // Only the device stored with role "main" uploads the results, so one device sends the
        // update for the game.
        if (getDefaults("role",getApplicationContext()).equals("main")) {
            savetoserver();
        }
    }//onCreate



        /**
         * One row of results: name, image URI in drawableId, this game's points as text in status,
         * and a place label set only for placed users.
         */
        public class Item {

        public  String name,place;
        public  String drawableId;
        public  String status;

        Item(String name, String drawableId, String status){
            this.name=name;
            this.status=status;
            this.drawableId=drawableId;
        }
    }
    /**
     * Grid adapter over a snapshot of the placed users; the child views of each row are cached as
     * tags keyed by their own ids.
     */
    private final class MyAdapter extends BaseAdapter {
        private final List<Item> mItems = new ArrayList<Item>();
        private final LayoutInflater mInflater;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

            mItems.clear();

            for (int i = 0; i<fuserslistitems.size(); i++) {
                mItems.add(fuserslistitems.get(i));
            }
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Item getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;

            // New rows store their child views as tags so recycled rows skip findViewById.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.grid_item_player_result, parent, false);

                view.setTag(R.id.place, view.findViewById(R.id.place));
                view.setTag(R.id.playerimg, view.findViewById(R.id.playerimg));
                view.setTag(R.id.playername, view.findViewById(R.id.playername));
                view.setTag(R.id.playerstatus, view.findViewById(R.id.playerstatus));
            } else {
                view = convertView;
            }

            final ImageView ImvPlayerImg = (ImageView) view.getTag(R.id.playerimg);
            final TextView TvPlayerName = (TextView) view.getTag(R.id.playername);
            final TextView TvPlayerstatus = (TextView) view.getTag(R.id.playerstatus);
            final TextView TvPplace = (TextView) view.getTag(R.id.place);

            //changing font of textview
            Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/cooperblackregular.ttf");
            TvPlayerName.setTypeface(font);TvPlayerstatus.setTypeface(font);TvPplace.setTypeface(font);
            //Recheck user name status
            if(TvPlayerstatus.getText().equals("ready"))TvPlayerstatus.setTextColor(Color.parseColor("#00FF00"));
            else TvPlayerstatus.setTextColor(Color.parseColor("#FF0000"));

            final Item item = getItem(position);

            //load the player image with Picasso
            Picasso.with(getBaseContext())
                    .load(Uri.parse(item.drawableId))
                    .placeholder(R.drawable.logo)
                    .into(ImvPlayerImg);
            TvPlayerName.setText(item.name);
            TvPlayerstatus.setText(item.status);
            TvPplace.setText(item.place);


            return view;
        }
    }

    public void savetoserver(){


        String myurl="http://quizgame.example/kastana/mobile/setpoints.php?";
        String userswithmax="";
        try {
            if(Data.userslist.length>0) {
                // New total is the stored points from getPoints2 plus this game's score; a parse
                // failure jumps to the catch, leaving the URL built only up to that point.
                double pointsForUser=Double.parseDouble(Data.userslist[0].getPoints2())+Double.parseDouble(userslistitems.get(0).status);

                ///////////////////////updating wins in server///////////////////////////
                myurl = myurl + "user_id1=" + Data.userslist[0].getId() + "&user_points1=" + pointsForUser
                        + "&muser_id=" + Data.userslist[maxuserid].getId() + "&muser_points=" + (Integer.parseInt(Data.userslist[maxuserid].getWins()) + 1);

            }
            if(Data.userslist.length>1) {

                // Another player tied with the winner is added as " OR id=<id>" to the
                // userswithmax string, so a tie sends several ids.
                if((Double.parseDouble(userslistitems.get(maxuserid).status))==(Double.parseDouble(userslistitems.get(1).status))&&maxuserid!=1){
                    userswithmax+=" OR id="+ Data.userslist[1].getId();
                }

                double pointsForUser=Double.parseDouble(Data.userslist[1].getPoints2())+Double.parseDouble(userslistitems.get(1).status);

                myurl = myurl+"&user_id2="+Data.userslist[1].getId()+"&user_points2="+pointsForUser;

            }
            if(Data.userslist.length>2) {

                if(Double.parseDouble(userslistitems.get(maxuserid).status)==Double.parseDouble(userslistitems.get(2).status)&&maxuserid!=2){
                    userswithmax+=" OR id="+ Data.userslist[2].getId();
                }
                double pointsForUser=Double.parseDouble(Data.userslist[2].getPoints2())+Double.parseDouble(userslistitems.get(2).status);
                myurl = myurl+"&user_id3="+Data.userslist[2].getId()+"&user_points3="+pointsForUser;

            }
            if(Data.userslist.length>3) {
                if(Double.parseDouble(userslistitems.get(maxuserid).status)==Double.parseDouble(userslistitems.get(3).status)&&maxuserid!=3){
                    userswithmax+=" OR id="+ Data.userslist[3].getId();
                }

                double pointsForUser=Double.parseDouble(Data.userslist[3].getPoints2())+Double.parseDouble(userslistitems.get(3).status);
                myurl = myurl+"&user_id4="+Data.userslist[3].getId()+"&user_points4="+pointsForUser;

            }
            // Uri.encode escapes the spaces and '=' in the tie clause so it fits in the query
            // string.
            myurl=myurl+"&mysqlquery="+Uri.encode(userswithmax);
        }catch(Exception e) {
            e.printStackTrace();
        }

        final StringRequest myreq1 = new StringRequest(Request.Method.GET, myurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    new GsonBuilder().create();
                    Log.d("returnvoly--", "---bundles------------" + response);
                    // Resets the shared answer state once the server replies; errors are ignored.
                    AnswerActivity.answer=-1;

                } catch (Exception e) {
                    e.printStackTrace();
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
                Map<String,String> params = new HashMap<String,String>();

                try {
                    String userswithmax = "";
                    if (Data.userslist.length > 0) {
                        params.put("user_id1", "" + Data.userslist[0].getId());
                        params.put("user_points1", "" + (Double.parseDouble(Data.userslist[0].getPoints2()) + Double.parseDouble(userslistitems.get(0).status)));

                        //////////////////////updating wins in server///////////////////////////
                        params.put("muser_id", "" + Data.userslist[maxuserid].getId());

                        params.put("muser_points", "" + (Integer.parseInt(Data.userslist[maxuserid].getWins()) + 1));
                       ////////////////////////////////////////////////////////

                    }
                    if (Data.userslist.length > 1) {

                        if ((Double.parseDouble(userslistitems.get(maxuserid).status)) == (Double.parseDouble(userslistitems.get(1).status)) && maxuserid != 1) {
                            userswithmax += " OR id=" + Data.userslist[1].getId();
                        }

                        params.put("user_id2", "" + Data.userslist[1].getId() );
                        params.put("user_points2", "" + (Double.parseDouble(Data.userslist[1].getPoints2()) + Double.parseDouble(userslistitems.get(1).status)));

                    }
                    if (Data.userslist.length > 2) {

                        if (Double.parseDouble(userslistitems.get(maxuserid).status) == Double.parseDouble(userslistitems.get(2).status) && maxuserid != 2) {
                            userswithmax += " OR id=" + Data.userslist[2].getId();
                        }

                        params.put("user_id3", "" + Data.userslist[2].getId() );
                        params.put("user_points3", "" + (Double.parseDouble(Data.userslist[2].getPoints2()) + Double.parseDouble(userslistitems.get(2).status)));

                    }
                    if (Data.userslist.length > 3) {
                        if (Double.parseDouble(userslistitems.get(maxuserid).status) == Double.parseDouble(userslistitems.get(3).status) && maxuserid != 3) {
                            userswithmax += " OR id=" + Data.userslist[3].getId();
                        }

                        params.put("user_id4", "" + Data.userslist[3].getId() );
                        params.put("user_points4", "" + (Double.parseDouble(Data.userslist[3].getPoints2()) + Double.parseDouble(userslistitems.get(3).status)));

                    }
                    params.put("mysqlquery", "" + userswithmax);
                    return params;
                } catch (Exception e) {
                    e.printStackTrace();
                    ResultActivity.this.finish();
                }
                return null;

            }
        };
        try {
            // The queue comes from Data; a failure to get it or enqueue closes the screen.
            RequestQueue reqq = Data.requestQueue(getApplicationContext());
            reqq.add(myreq1);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }


      //main score
    public void putvalues(){

        // Three passes pick the top three by score. The first two use a strict comparison, so
        // among tied scores the lowest index wins. The third uses >=, so among ties the last index
        // wins. Each pass writes its text view at every new best, so the final text is that pass's
        // pick; with fewer than three users some views keep their layout text.
        double max=-1;
        int maxuser=-1;
        for(int i=0;i<userslistitems.size();i++){
            if (Double.parseDouble(userslistitems.get(i).status)>max){
                max=Double.parseDouble(userslistitems.get(i).status);
                String maxname=userslistitems.get(i).name;
                firsttv.setText(maxname+" "+ userslistitems.get(i).status);
                maxuser=i;
                maxuserid=i;
            }
        }
        max=-1;
        int maxuser2=-1;
        for(int i=0;i<userslistitems.size();i++){
            if (Double.parseDouble(userslistitems.get(i).status)>max){
                if(i!=maxuser) {
                    max = Double.parseDouble(userslistitems.get(i).status);
                    String maxname = userslistitems.get(i).name;
                    secondtv.setText(maxname + " " + userslistitems.get(i).status);
                    maxuser2 = i;
                }
            }
        }
        max=-1;

        for(int i=0;i<userslistitems.size();i++){
            // Unlike the earlier passes, >= lets a later equal score replace the current pick.
            if (Double.parseDouble(userslistitems.get(i).status)>=max){
                if(i!=maxuser&&i!=maxuser2) {
                    max = Double.parseDouble(userslistitems.get(i).status);
                    String maxname = userslistitems.get(i).name;
                    thirdtv.setText(maxname + " " + userslistitems.get(i).status);
                }
            }
        }

    }

    //save default vars
    public static void setDefaults(String key, String value, Context context) {
        // commit writes synchronously before returning.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getDefaults(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when the key has never been stored.
        return preferences.getString(key, null);
    }


    //max score
    public double getmax(double[] p){
        // Starts at -1, so an empty array gives -1 and scores below -1 are never returned.
        double max=-1;
        for(int i=0;i<p.length;i++){
            if(p[i]>max) max=p[i];
        }

        return max;
    }
    /**
     * Replaces every entry equal to the maximum with -1 and keeps the length, so indices still
     * line up with users. Example: {10, 7, 10} becomes {-1, 7, -1}, and the next getmax returns 7.
     */
    public double[] removemax(double[] p){
        //remove max user with repeated number
        double max=getmax(p);
        double[] results=new double[p.length];
        ArrayList<Double> pdouble=new ArrayList<Double>();

        for(int i=0;i<p.length;i++){
            if(p[i]!=max) pdouble.add(p[i]);
            else pdouble.add(-1.0);

        }
        for(int i=0;i<pdouble.size();i++){
            results[i]=pdouble.get(i);
        }
        return results;

    }
    MediaPlayer mainmp;

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the music when the screen leaves the foreground.
        mainmp.stop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources; mainmp is created in onCreate, so it is set by now.
        mainmp.release();
    }
}
