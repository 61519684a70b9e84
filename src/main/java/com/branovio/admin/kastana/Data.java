/*
 * Holds app-wide static state that every screen reads and writes: the current room, room and user
 * lists, questions with their category and bundle arrays, scores, and the one Volley queue.
 */
package com.branovio.admin.kastana;

import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class Data {
    public static ArrayList<Question> allquestions = new ArrayList<Question>();
    /**
     * Starts at -1, which lies outside every index of allquestions.
     */
    public static int currentcuestion = -1;

    public static User[] userslist;
    public static Room[] roomslist;
    public static Room myroom;
    public static boolean scilenton = false;

    public static Uri userimage = null;
    public static String categoryList[] = new String[4];
    /**
     * Holds five slots, though CodeRoomActivity fills only indexes 0 to 3.
     */
    public static String bundleList[] = new String[5];


    public static String categoryListname[] = new String[4];
    public static String bundleListname[] = new String[5];

    public static double pointssum[] = {0.0, 0.0, 0.0, 0.0};
    public static double upoints[][] = new double[20][4];

    public static RequestQueue queue;

    // One queue for the whole app: each new queue starts its own threads, which are never stopped.
    public static RequestQueue requestQueue(Context context) {
        // Passing the application context means the long-lived queue keeps no reference to an
        // activity.
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        return queue;
    }
}
