/*
 * Runs the launch check outside a test runner. main hands the nested Robolectric class to
 * JUnitCore, prints each failure's trace, and exits with 0 only when every test passed.
 */
package com.branovio.admin.kastana;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

/**
 * The start: runs the game-server stand-in, stores the signed-in player's id (the sign-in's part),
 * launches MainActivity in Robolectric as the app is launched, and prints what the screen shows.
 */
public class AppStart {
    public static void main(String[] args) {
        // JUnitCore applies the RunWith annotation on Launch, so the Robolectric environment is
        // set up without an IDE or Gradle.
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            // The server starts before the activity is built, because the first resume already
            // posts the profile request.
            GameServer.start();
            Host.prepare();
            Context app = RuntimeEnvironment.getApplication();
            // Must come before setup(), which runs onResume and reads "userid" for the request it
            // posts.
            MainActivity.setDefaults("userid", "1", app);
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Gives 3000 ms of main-looper time in 100 ms steps, so the HTTP reply arrives and is
            // delivered before the stored keys are printed.
            Host.run(3000);
            System.out.println("Screen texts: " + Host.texts(main));
            System.out.println("Buttons: " + Host.buttons(main));
            // Each key the profile request writes is printed; getDefaults returns null for any key
            // the reply did not fill.
            for (String key : new String[]{"userid", "username", "email", "userimg", "wins", "points1", "points2"}) {
                System.out.println("Stored " + key + " = " + MainActivity.getDefaults(key, app));
            }
        }
    }
}
