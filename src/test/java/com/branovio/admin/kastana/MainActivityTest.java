/*
 * Robolectric tests of the home screen. Starting MainActivity must leave the player's profile
 * readable through MainActivity.getDefaults. Each home button must start its own screen, and the
 * guide and settings screens must show their titles. A Wi-Fi supplicant disconnect broadcast must
 * start Noconnection, which then closes on its retry button or on a later reconnect broadcast.
 */
package com.branovio.admin.kastana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {
    @Test
    public void startFetchesAndStoresTheProfile() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.run(2000);
        // The profile is stored one field per key, each as a string: the name under username, the
        // balance under points2 and the wins under wins.
        assertEquals("Lina", MainActivity.getDefaults("username", app));
        assertEquals("500", MainActivity.getDefaults("points2", app));
        assertEquals("3", MainActivity.getDefaults("wins", app));
    }

    @Test
    public void eachHomeButtonOpensItsScreen() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.createroombtn, R.id.joinroombtn, R.id.shopbtn, R.id.buypointsbtn, R.id.guidebtn, R.id.settingbtn};
        Class<?>[] screens = {RoomSetting.class, JoiningRoomActivity.class, ShopActivity.class, BuyPointsActivity.class,
                GuideActivity.class, SettingActivity.class};
        // buttons and screens are parallel arrays, so a new button needs its screen at the same
        // index. getNextStartedActivity also removes the intent it returns, so one click's intent
        // can never satisfy the check made for the next button.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void guideAndSettingShowTheirScreens() {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(Host.texts(guide).contains("Guide"));
        assertTrue(Host.texts(setting).contains("Settings"));
    }

    @Test
    public void losingWifiOpensNoconnectionWhichRetryOrReconnectingCloses() {
        Intent lost = new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
        app.sendBroadcast(lost);
        Host.run(100);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Noconnection.class.getName(), started.getComponent().getClassName());
        // The intent that the broadcast started is reused, so Noconnection is built exactly as it
        // was launched.
        Activity noconnection = Robolectric.buildActivity(Noconnection.class, started).setup().get();
        noconnection.findViewById(R.id.retrybtn).performClick();
        assertTrue(noconnection.isFinishing());

        // A second instance stays open until the reconnect broadcast arrives. That broadcast
        // copies lost, which keeps its action, and only flips the connected extra to true.
        Activity waiting = Robolectric.buildActivity(Noconnection.class, started).setup().get();
        app.sendBroadcast(new Intent(lost).putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, true));
        Host.run(100);
        assertTrue(waiting.isFinishing());
    }
}
