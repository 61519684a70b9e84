package com.branovio.admin.kastana;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.volley.NetworkDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

/** Each test gets a fresh game-server stand-in and the signed-in player 1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected GameServer game;
    protected Application app;
    /** The screens that play() opened, the top one last, and the other apps' intents it saw. */
    protected final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    protected final List<Intent> outside = new ArrayList<>();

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
        BillingClient.setTestPurchase(null);
        if (Data.queue != null) Data.queue.stop();
        Data.queue = null;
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

    /** The screen that the app opened next, started over the top one. */
    protected <T extends Activity> T opened(Class<T> screen) throws ClassNotFoundException {
        return screen.cast(open(openedIntent(screen)));
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        if (!screens.isEmpty()) screens.get(screens.size() - 1).pause();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.add(Robolectric.buildActivity(screen, intent).setup());
        return screens.get(screens.size() - 1).get();
    }

    /** Starts the app and opens the screen that the home button leads to. */
    protected <T extends Activity> T fromHome(int button, Class<T> screen) throws ClassNotFoundException {
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
        Activity main = screens.get(0).get();
        Host.run(1000);
        main.findViewById(button).performClick();
        return opened(screen);
    }

    /** The host's way from home to its lobby: create a room (clicking the given toggles), then submit. */
    protected LobbyActivity hostLobby(int... toggles) throws ClassNotFoundException {
        RoomSetting setting = fromHome(R.id.createroombtn, RoomSetting.class);
        for (int toggle : toggles) setting.findViewById(toggle).performClick();
        setting.findViewById(R.id.nextimg).performClick();
        Host.run(1000);
        CodeRoomActivity codeRoom = opened(CodeRoomActivity.class);
        Host.run(1000);
        codeRoom.findViewById(R.id.submitbtn).performClick();
        return opened(LobbyActivity.class);
    }

    /** Runs the clock as a device would: a started screen opens over the top one, a finished one closes. */
    protected void play(long millis) throws ClassNotFoundException {
        for (long t = 0; t < millis; t += 100) {
            Host.run(100);
            for (int i = screens.size() - 1; i >= 0; i--) {
                if (!screens.get(i).get().isFinishing()) continue;
                boolean top = i == screens.size() - 1;
                if (top) screens.get(i).pause();
                screens.remove(i).stop().destroy();
                if (top && !screens.isEmpty()) screens.get(screens.size() - 1).resume();
            }
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    outside.add(intent);
                    continue;
                }
                open(intent);
            }
        }
    }

    /** Plays until a screen of that kind is open (at most millis), and returns it. */
    protected <T extends Activity> T playUntil(Class<T> screen, long millis) throws ClassNotFoundException {
        for (long t = 0; t < millis && shown(screen) == null; t += 100) play(100);
        assertNotNull(screen.getSimpleName() + " did not open", shown(screen));
        return shown(screen);
    }

    /** The open screen of that kind, or null. */
    protected <T extends Activity> T shown(Class<T> screen) {
        for (ActivityController<? extends Activity> controller : screens) {
            if (screen.isInstance(controller.get())) return screen.cast(controller.get());
        }
        return null;
    }

    protected String code() {
        return MainActivity.getDefaults("roomcode", app);
    }

    /** The drawable resource that an image view shows. */
    protected static int image(View screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    protected static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static int image(Activity screen, int id) {
        return image(screen.getWindow().getDecorView(), id);
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Volley's network threads now running: a single queue for the app has four. */
    protected static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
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
