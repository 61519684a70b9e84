package com.branovio.admin.kastana;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import gameserver.GameServer;

/** Each test gets a fresh game-server stand-in and the signed-in player 1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected GameServer game;
    protected Application app;

    @Before
    public void startHost() throws IOException {
        Host.prepare();
        game = GameServer.start();
        app = RuntimeEnvironment.getApplication();
        MainActivity.setDefaults("userid", "1", app);
        // A new app process: the statics that a game leaves behind start at their first values.
        LobbyActivity.cardid = "-1";
        LobbyActivity.caltype = "none";
        LobbyActivity.calvalue = 1;
        AnswerActivity.gameended = false;
        Data.allquestions.clear();
        Data.pointssum = new double[]{0.0, 0.0, 0.0, 0.0};
        Data.upoints = new double[20][4];
        CardsShopActivity.sum = 0;
        CardsShopActivity.sum2 = 0;
    }

    @After
    public void stopServer() {
        game.stop();
    }

    /** The intent with which the app opened the screen next (others opened before it are passed over). */
    protected Intent openedIntent(Class<? extends Activity> screen) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        fail(screen.getSimpleName() + " was not opened");
        return null;
    }

    /** The screen that the app opened next, started. */
    protected <T extends Activity> T opened(Class<T> screen) {
        return Robolectric.buildActivity(screen, openedIntent(screen)).setup().get();
    }

    /** Starts the app and opens the screen that the home button leads to. */
    protected <T extends Activity> T fromHome(int button, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(1000);
        main.findViewById(button).performClick();
        return opened(screen);
    }

    /** Another device's plain HTTP call to the stand-in. */
    protected String call(String endpointAndQuery) throws IOException {
        URL url = new URL("http://127.0.0.1:" + game.port() + "/kastana/mobile/" + endpointAndQuery);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(java.net.Proxy.NO_PROXY);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
