package com.branovio.admin.kastana;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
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
    }

    @After
    public void stopServer() {
        game.stop();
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
