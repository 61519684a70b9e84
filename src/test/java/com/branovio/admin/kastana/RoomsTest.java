/*
 * Robolectric tests of creating, joining and starting a room while the game server answers the
 * app's requests. Each test drives the screens by clicks, then checks toasts, drawables, started
 * intents, values read with MainActivity.getDefaults, and the server's state through call(...) and
 * game.player(...). Some tests change the server directly, by adding a room or joining and
 * readying other users, so the app sees other players. game.stop() makes the app's later requests
 * fail, so the loading overlays and error toasts can be checked.
 */
package com.branovio.admin.kastana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class RoomsTest extends AppTest {

    /**
     * Needs the card list to be laid out already: with no children, getChildAt(0) is null and the
     * click throws.
     */
    private void chooseFirstCard(LobbyActivity lobby) {
        RecyclerView cards = lobby.findViewById(R.id.lobbycardsrecycleview);
        cards.getChildAt(0).findViewById(R.id.scardimg).performClick();
    }

    @Test
    public void createRoomSendsTheChosenSettingsAndOpensItsCode() throws Exception {
        RoomSetting setting = fromHome(R.id.createroombtn, RoomSetting.class);
        shadowOf(setting.mainmp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        screens.get(1).pause().resume();
        assertTrue(setting.mainmp.isPlaying());
        setting.findViewById(R.id.showallplayers).performClick();
        setting.findViewById(R.id.languageimg).performClick();
        // Clicking ismainimg twice leaves it off, which is why the server must later hold onlyMain
        // "no".
        setting.findViewById(R.id.ismainimg).performClick();
        setting.findViewById(R.id.ismainimg).performClick();
        // The player count chosen here must reach the server as numOfPlayers "5".
        setting.findViewById(R.id.overlay57).performClick();
        assertEquals(R.drawable.on, image(setting, R.id.showallplayers));
        assertEquals(R.drawable.off, image(setting, R.id.ismainimg));
        setting.findViewById(R.id.nextimg).performClick();
        Host.run(1000);
        CodeRoomActivity codeRoom = opened(CodeRoomActivity.class);
        assertEquals(code(), ((TextView) codeRoom.findViewById(R.id.codeet)).getText().toString());
        // getroom answers with a one-element JSON array of the room. The check below matches
        // shareQuestion, onlyMain, language and numOfPlayers as one substring, so it relies on
        // Gson writing those fields in their declared order. The transient player set and
        // categories are left out of that JSON.
        String room = call("getroom.php?code=" + code());
        assertTrue(room, room.contains("\"id\":" + MainActivity.getDefaults("roomid", app)));
        assertTrue(room, room.contains("\"shareQuestion\":\"yes\",\"onlyMain\":\"no\",\"language\":\"ar\",\"numOfPlayers\":\"5\""));
    }

    @Test
    public void createRoomForAnUnknownPlayerOrWithoutNetworkFails() throws Exception {
        // User 99 has no player on the server, so addroom answers "no room" and no screen may
        // open.
        MainActivity.setDefaults("userid", "99", app);
        MainActivity.setDefaults("points2", "100", app);
        RoomSetting setting = fromHome(R.id.createroombtn, RoomSetting.class);
        setting.findViewById(R.id.nextimg).performClick();
        Host.run(1000);
        // The toast text is compared exactly, double space included.
        assertEquals("no  room!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With no active network, the same click must show a dialog instead of opening a screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        setting.findViewById(R.id.nextimg).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void codeRoomSharesTheCodeLoadsQuestionsAndOpensTheLobbyAsMain() throws Exception {
        RoomSetting setting = fromHome(R.id.createroombtn, RoomSetting.class);
        setting.findViewById(R.id.nextimg).performClick();
        Host.run(1000);
        CodeRoomActivity codeRoom = opened(CodeRoomActivity.class);
        Host.run(1000);
        // Twenty questions can only come from getqbybundle. It fixes the room's categories to the
        // first four, and questions() then takes up to five questions from each: 4 × 5 = 20. A
        // room whose categories were never fixed gets "no questions".
        assertEquals(20, Data.allquestions.size());
        assertEquals("Friends", Data.categoryListname[0]);
        assertEquals("Routines", Data.bundleListname[3]);
        assertTrue(Data.bundleList[1].endsWith("bundle2.png"));
        codeRoom.findViewById(R.id.sharebtn).performClick();
        Intent share = shadowOf(codeRoom).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent carries just the room code as its text.
        assertEquals(code(), share.getStringExtra(Intent.EXTRA_TEXT));
        codeRoom.findViewById(R.id.submitbtn).performClick();
        assertNotNull(opened(LobbyActivity.class));
        assertEquals("main", MainActivity.getDefaults("role", app));
    }

    @Test
    public void codeRoomTellsWhenTheQuestionsCannotLoad() throws Exception {
        RoomSetting setting = fromHome(R.id.createroombtn, RoomSetting.class);
        setting.findViewById(R.id.nextimg).performClick();
        Host.run(1000);
        // With the server stopped before the code screen is opened, its question request fails and
        // the screen must show the "no questions!" toast.
        game.stop();
        opened(CodeRoomActivity.class);
        Host.run(1000);
        assertEquals("no questions!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinRoomChecksTheCodeShowsTheSettingsAndOpensTheLobbyAsGuest() throws Exception {
        // addroom needs an existing admin_id. The room code is a five-digit number from 10000 to
        // 99999, taken out of the reply with the regex.
        String room = call("addroom.php?admin_id=2&share_question=yes&only_main=no&language=ar&num_of_players=8&status=active&points=190");
        String code = room.replaceAll(".*\"code\":\"(\\d+)\".*", "$1");
        JoiningRoomActivity join = fromHome(R.id.joinroombtn, JoiningRoomActivity.class);
        // With the code field empty, refresh and submit each give a toast, so the count is 2 after
        // both.
        join.findViewById(R.id.refreshbtn).performClick();
        assertEquals("check room code!!", ShadowToast.getTextOfLatestToast());
        join.findViewById(R.id.submitbtn).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        ((EditText) join.findViewById(R.id.roomcodeet)).setText("0");
        // Code 0 matches no room, so getroom answers "no room" and a third toast is shown.
        join.findViewById(R.id.refreshbtn).performClick();
        Host.run(1000);
        assertEquals(3, ShadowToast.shownToastCount());
        ((EditText) join.findViewById(R.id.roomcodeet)).setText(code);
        join.findViewById(R.id.refreshbtn).performClick();
        Host.run(1000);
        // The settings stored for the room (ar, only_main no, share yes, 8 players) must show as:
        // language on, only-main off, share on, with btn810 active rather than btn57.
        assertEquals(R.drawable.on, image(join, R.id.languagebtn));
        assertEquals(R.drawable.off, image(join, R.id.onlymainscreenbtn));
        assertEquals(R.drawable.on, image(join, R.id.allowsharebtn));
        assertEquals(R.drawable.notactivenumber, image(join, R.id.btn57));
        assertEquals(R.drawable.activenumber, image(join, R.id.btn810));
        join.findViewById(R.id.submitbtn).performClick();
        assertNotNull(opened(LobbyActivity.class));
        assertEquals("notmain", MainActivity.getDefaults("role", app));
        assertEquals(code, MainActivity.getDefaults("roomcode", app));

        // Even when the server no longer answers, a refresh must still hide the loading overlay.
        game.stop();
        join.findViewById(R.id.refreshbtn).performClick();
        Host.run(1000);
        assertEquals(View.INVISIBLE, join.findViewById(R.id.overlay).getVisibility());
    }

    @Test
    public void guestLobbyShowsPlayersCardsAndGetsTheRoomsQuestions() throws Exception {
        // The room is prepared on the server directly. User 2 joins it through keeponline, and
        // getqbybundle fixes its four categories so that getqbyroom later returns 20 questions.
        // getready then marks user 2 ready.
        String room = call("addroom.php?admin_id=2&share_question=no&only_main=no&language=en&num_of_players=2&status=active&points=190");
        String code = room.replaceAll(".*\"code\":\"(\\d+)\".*", "$1");
        // The id is the first field in the room JSON, so the regex finds it right after the
        // opening brace.
        String roomid = room.replaceAll(".*\"id\":(\\d+),.*", "$1");
        call("keeponline.php?code=" + code + "&userid=2");
        call("getqbybundle.php?roomid=" + roomid);
        call("getready.php?userid=2");
        JoiningRoomActivity join = fromHome(R.id.joinroombtn, JoiningRoomActivity.class);
        ((EditText) join.findViewById(R.id.roomcodeet)).setText(code);
        join.findViewById(R.id.refreshbtn).performClick();
        Host.run(1000);
        join.findViewById(R.id.submitbtn).performClick();
        long before = dispatchers();
        LobbyActivity lobby = opened(LobbyActivity.class);
        Host.run(3000);
        assertTrue(dispatchers() - before <= 4);
        assertTrue(Host.texts(lobby).contains("room code: " + code));
        // getroomusers lists players in joining order from the room's LinkedHashSet. User 2 shows
        // ready, while the joining player still has the default status notready.
        assertTrue(Host.texts(lobby).containsAll(java.util.Arrays.asList("Omar", "ready", "Lina", "notready")));
        assertEquals(2, ((RecyclerView) lobby.findViewById(R.id.lobbycardsrecycleview)).getAdapter().getItemCount());
        assertEquals(20, Data.allquestions.size());

        // Marking the room ready on the server stands for the host starting. After the guest picks
        // a card and is ready, the guest must move on to the question screen.
        call("setroomready.php?code=" + code);
        chooseFirstCard(lobby);
        lobby.findViewById(R.id.readybtn).performClick();
        Host.run(3000);
        assertEquals("ready", game.player(1).get("status"));
        assertNotNull(openedIntent(QuestionActivity.class));
    }

    @Test
    public void readyNeedsACardAndTheHostStartsWithEnoughPlayersAndPoints() throws Exception {
        LobbyActivity lobby = hostLobby();
        Host.run(3000);
        // Pressing ready before a card is chosen is refused with a toast.
        lobby.findViewById(R.id.readybtn).performClick();
        assertEquals("choose a card!!", ShadowToast.getTextOfLatestToast());
        chooseFirstCard(lobby);
        // The first ready with a card only marks the host ready and switches the lobby image.
        lobby.findViewById(R.id.readybtn).performClick();
        Host.run(1500);
        assertEquals("ready", game.player(1).get("status"));
        assertEquals(R.drawable.lobby2, image(lobby, R.id.lobbyimg));
        // A second ready with the host alone in the room is refused.
        lobby.findViewById(R.id.readybtn).performClick();
        Host.run(1500);
        assertEquals("not enough players!!!", ShadowToast.getTextOfLatestToast());

        // Once user 2 is in the room and ready, the host's ready starts the game. It sends sub50
        // with the new balance, and 500 − 50 gives "450.0", written as a double. It also sets the
        // room status to ready.
        call("keeponline.php?code=" + code() + "&userid=2");
        call("getready.php?userid=2");
        Host.run(1500);
        lobby.findViewById(R.id.readybtn).performClick();
        Host.run(4000);
        assertEquals("450.0", game.player(1).get("points2"));
        assertTrue(call("getroom.php?code=" + code()).contains("\"status\":\"ready\""));
        assertNotNull(openedIntent(QuestionActivity.class));
    }

    @Test
    public void hostsFirstReadyOnlyMarksItWhileAnyPlayerIsNotReady() throws Exception {
        LobbyActivity lobby = hostLobby();
        Host.run(1500);
        // User 3 stays notready, so the host's ready only marks the host. The balance stays "500"
        // and the room stays active.
        call("keeponline.php?code=" + code() + "&userid=2");
        call("keeponline.php?code=" + code() + "&userid=3");
        call("getready.php?userid=3");
        Host.run(3000);
        chooseFirstCard(lobby);
        lobby.findViewById(R.id.readybtn).performClick();
        Host.run(3000);
        assertEquals(R.drawable.lobby2, image(lobby, R.id.lobbyimg));
        assertEquals("500", game.player(1).get("points2"));
        assertTrue(call("getroom.php?code=" + code()).contains("\"status\":\"active\""));

        // When getuserboosts fails, the lobby must still hide its overlay.
        game.stop();
        lobby.getuserboosts();
        Host.run(1000);
        assertEquals(View.INVISIBLE, lobby.overlay.getVisibility());
    }

    @Test
    public void hostUnderFiftyPointsCannotStartAndAChosenBoostIsUsedUp() throws Exception {
        LobbyActivity lobby = hostLobby();
        call("keeponline.php?code=" + code() + "&userid=2");
        Host.run(3000);
        RecyclerView cards = lobby.findViewById(R.id.lobbycardsrecycleview);
        // The second card in the list is a boost, so the chosen type becomes "Boost".
        cards.getChildAt(1).findViewById(R.id.scardimg).performClick();
        assertEquals("Boost", LobbyActivity.caltype);
        // The balance is lowered only on the device. 30 is below the 50 that starting costs, so
        // the host's second ready is refused.
        MainActivity.setDefaults("points2", "30", app);
        lobby.findViewById(R.id.readybtn).performClick();
        Host.run(1500);
        lobby.findViewById(R.id.readybtn).performClick();
        Host.run(1500);
        assertEquals("not enough points!!!", ShadowToast.getTextOfLatestToast());

        // The room is then started on the server side. Opening the questions uses up the chosen
        // boost: consumecard takes one off boost 3, and its row must then read quantity 1.
        call("setroomready.php?code=" + code());
        Host.run(3000);
        assertNotNull(openedIntent(QuestionActivity.class));
        assertTrue(call("getuserboosts.php?user_id=1").contains("\"boostId\":\"3\",\"quantity\":\"1\""));
    }
}
