/*
 * Drives game rounds end to end against a fresh game server for each test. Player 1 plays on this
 * device, and the other players are simulated by direct HTTP calls. Some tests walk from home
 * through the lobby; others seed the Data statics with roomOf and build one game screen directly.
 * Each then advances the clock with play and checks screen texts, images and the server's records.
 * shortTimings shrinks the QuestionActivity timing statics before each test, so rounds fit the
 * play budgets.
 */
package com.branovio.admin.kastana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

import java.util.Arrays;

public class GameRoundTest extends AppTest {

    @Before
    public void shortTimings() {
        // These statics are set before any screen is built, so the game screens read the short
        // values. JUnit runs this after AppTest's startHost, which does not reset them.
        QuestionActivity.categorytime = 300;
        QuestionActivity.bundletime = 600;
        QuestionActivity.questiontime = 4;
        QuestionActivity.midresultstime = 7000;
    }

    /** What the lobby leaves in Data for a room of player 1 (the host) and the given players. */
    private void roomOf(String settings, int... players) throws Exception {
        Gson gson = new Gson();
        // The number of players is always 5 here, whatever players are passed.
        String room = call("addroom.php?admin_id=1&" + settings + "&num_of_players=5&status=active&points=450");
        // The greedy pattern keeps the digits of the last "code":"…" pair in the reply. With no
        // such pair the whole reply is left unchanged, and the calls below use it as the code.
        String code = room.replaceAll(".*\"code\":\"(\\d+)\".*", "$1");
        // Each listed player is marked online in the room, the host too when 1 is passed, so
        // getroomusers below returns them.
        for (int player : players) call("keeponline.php?code=" + code + "&userid=" + player);
        // The addroom reply is parsed as an array, and later calls use roomslist[0]'s id.
        Data.roomslist = gson.fromJson(room, Room[].class);
        Data.userslist = gson.fromJson(call("getroomusers.php?code=" + code), User[].class);
        // The bundle reply is split on "yyy" and only part 8 (the ninth) is parsed as questions; a
        // reply with fewer parts throws. The questions are appended, and startHost cleared the
        // list beforehand.
        Data.allquestions.addAll(Arrays.asList(gson.fromJson(call("getqbybundle.php?roomid=" + Data.roomslist[0].getId()).split("yyy")[8], Question[].class)));
        // Makes this device the host for the screens that read "role"; several tests switch it to
        // "notmain" afterwards.
        MainActivity.setDefaults("role", "main", app);
    }

    /**
     * Posts a player's answer as another device would. question_id comes from
     * AnswerActivity.qustionid at call time, so a test must set it first; points is always 0 and
     * the card image is fixed.
     */
    private void answer(int player, String answer, String boost) throws Exception {
        call("setanswer.php?room_id=" + Data.roomslist[0].getId() + "&user_id=" + player + "&question_id=" + AnswerActivity.qustionid
                + "&points=0&answer=" + answer + "&cardimg=http://gameserver.example/kastana/pics/card1.png&boostvalue=" + boost);
    }

    /** Host 1 and guest 2 get ready in the host's lobby until the room turns ready. */
    private void startFromTheLobby(LobbyActivity lobby) throws Exception {
        // Guest 2 joins and gets ready over HTTP first. The 3000 ms of play lets the lobby receive
        // replies and fill its card list, which the click below needs.
        call("keeponline.php?code=" + code() + "&userid=2");
        call("getready.php?userid=2");
        play(3000);
        ((RecyclerView) lobby.findViewById(R.id.lobbycardsrecycleview)).getChildAt(0).findViewById(R.id.scardimg).performClick();
        lobby.findViewById(R.id.readybtn).performClick();
        play(1500);
        lobby.findViewById(R.id.readybtn).performClick();
    }

    @Test
    public void hostPlaysARoundFromTheLobbyToTheResults() throws Exception {
        // Clicks the ismainimg toggle on the room setting screen before creating the room.
        LobbyActivity lobby = hostLobby(R.id.ismainimg);
        // The room id was stored in the preferences during room creation, and the answers below
        // use it.
        String roomid = MainActivity.getDefaults("roomid", app);
        // Guest 2's answers for question ids 1 to 20 are posted in advance, all choosing 1 with no
        // boost, so the guest never acts while the round runs.
        for (int question = 1; question <= 20; question++) {
            call("setanswer.php?room_id=" + roomid + "&user_id=2&question_id=" + question
                    + "&points=0&answer=1&cardimg=http://gameserver.example/kastana/pics/card1.png&boostvalue=0.0");
        }
        startFromTheLobby(lobby);
        QuestionActivity question = playUntil(QuestionActivity.class, 5000);
        // The list of shown texts is the assertion message, so a failure prints what the screen
        // showed.
        assertTrue(Host.texts(question).toString(), Host.texts(question).contains("Category 1 Friends"));
        // The category title shows first, the bundle title 400 ms later, and the first question
        // 300 ms after that.
        play(400);
        assertTrue(Host.texts(question).contains("Bundle 1 Old friends"));
        play(300);
        String first = Host.texts(question).toString();
        assertTrue(first, first.contains("1 - Who of you would forget "));
        // No raw "#PN#" token may remain in the question as shown.
        assertFalse(first.contains("#PN#"));
        playUntil(MidResults.class, 2500);
        // Each 100 ms step of play sleeps 30 ms of real time, so 300_000 ms of game time can take
        // about 90 s of wall time.
        ResultActivity result = playUntil(ResultActivity.class, 300_000);
        assertTrue(Host.texts(result).toString(), Host.texts(result).contains("Omar 20.0"));
        play(1000);
        // game.player reads the server's record directly, so this checks what the host wrote back
        // after the results.
        assertEquals("260.0", game.player(2).get("points2"));
        assertEquals("2", game.player(2).get("wins"));
    }

    @Test
    public void guestAnswersWithPlayersPicturesAndSendsTheChoice() throws Exception {
        // Player 2 hosts a two-player room over HTTP, so this device's player 1 joins as the
        // guest.
        String room = call("addroom.php?admin_id=2&share_question=no&only_main=no&language=en&num_of_players=2&status=active&points=190");
        String code = room.replaceAll(".*\"code\":\"(\\d+)\".*", "$1");
        call("keeponline.php?code=" + code + "&userid=2");
        // The greedy pattern takes the digits after the last "id": that are followed by a comma.
        // The reply is discarded; only the call's effect on the server is used.
        call("getqbybundle.php?roomid=" + room.replaceAll(".*\"id\":(\\d+),.*", "$1"));
        JoiningRoomActivity join = fromHome(R.id.joinroombtn, JoiningRoomActivity.class);
        ((EditText) join.findViewById(R.id.roomcodeet)).setText(code);
        // Refresh comes before submit, with 1000 ms between them so its reply can arrive.
        join.findViewById(R.id.refreshbtn).performClick();
        play(1000);
        join.findViewById(R.id.submitbtn).performClick();
        LobbyActivity lobby = playUntil(LobbyActivity.class, 1000);
        play(3000);
        ((RecyclerView) lobby.findViewById(R.id.lobbycardsrecycleview)).getChildAt(0).findViewById(R.id.scardimg).performClick();
        lobby.findViewById(R.id.readybtn).performClick();
        // The room turns ready over HTTP, as the host's device would make it.
        call("setroomready.php?code=" + code);
        AnswerActivity answers = playUntil(AnswerActivity.class, 5000);
        // In this two-player room the question text is hidden and only answer slots 1 and 2 show.
        assertEquals(View.INVISIBLE, answers.findViewById(R.id.questiontext).getVisibility());
        assertEquals(View.VISIBLE, answers.findViewById(R.id.answer2).getVisibility());
        assertEquals(View.INVISIBLE, answers.findViewById(R.id.answer3).getVisibility());
        assertEquals(View.INVISIBLE, answers.findViewById(R.id.ansbg4).getVisibility());
        answers.findViewById(R.id.answer2).performClick();
        // The chosen slot's background switches to answercardbgw while the other slot keeps
        // answercardbg.
        assertEquals(R.drawable.answercardbgw, image(answers, R.id.ansbg2));
        assertEquals(R.drawable.answercardbg, image(answers, R.id.ansbg1));
        answers.findViewById(R.id.submitbtn).performClick();
        play(500);
        // The room has id 1 because it is the first on a fresh server; the record must show that
        // user 1 chose answer 2.
        assertTrue(call("getanswers.php?room_id=1&question_id=1").contains("{\"userId\":\"1\",\"answer\":\"2\""));

        // Pausing and resuming the top screen must not start a second counter next to the running
        // one.
        screens.get(screens.size() - 1).pause().resume();
        assertEquals(1, counters(answers));
    }

    /** The answer screen's pending counter steps: one while a single counter runs. */
    private static int counters(AnswerActivity answers) {
        int count = 0;
        // Walks the main looper's pending messages through the queue's private mMessages head and
        // each message's next link, read by reflection.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            Runnable step = m.getCallback();
            // Only callbacks whose class is nested in AnswerActivity, named with the
            // "AnswerActivity$" prefix, are considered.
            if (step == null || !step.getClass().getName().startsWith(AnswerActivity.class.getName() + "$")) continue;
            Method declared = step.getClass().getEnclosingMethod();
            // A Runnable created inside another Runnable's run reports run as its enclosing
            // method, so the search moves one class out to the method that created the outer one.
            if (declared.getName().equals("run")) declared = declared.getDeclaringClass().getEnclosingMethod();
            // this$0 holds the enclosing activity, so counters that belong to other answer screens
            // are not counted.
            if (declared.getName().equals("secondcounter") && ReflectionHelpers.getField(step, "this$0") == answers) count++;
        }
        return count;
    }

    @Test
    public void midResultsCountSameAnswersRaisedByBoostsAndFlipTheCards() throws Exception {
        // Four players are online, and player 1 is the host.
        roomOf("share_question=yes&only_main=no&language=en", 1, 2, 3, 4);
        Data.currentcuestion = 0;
        // answer() below posts with question id 1, the first question.
        AnswerActivity.qustionid = "1";
        // Players 1 and 2 share answer 1, player 3 is alone on 2, and player 4 gave -1. The
        // expected 2.4, 2.0, 1.5 and 0.0 equal the counts 2, 2, 1 and 0, raised by the 20 and 50
        // boosts (2 × 1.2 = 2.4, 1 × 1.5 = 1.5).
        answer(1, "1", "20.0");
        answer(2, "1", "0.0");
        answer(3, "2", "50.0");
        answer(4, "-1", "1.0");
        // The host starts at 1.0, so result1 reads "1.0+2.4" and the total becomes 3.4.
        Data.pointssum = new double[]{1.0, 0.0, 0.0, 0.0};
        // MidResults uses the static music player of the question screen, and no question screen
        // ran here, so the test creates it.
        QuestionActivity.mainmp = MediaPlayer.create(app, R.raw.mainsound);
        // EMULATE makes a call in a wrong player state act as the shadow emulates it rather than
        // being ignored.
        shadowOf(QuestionActivity.mainmp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        ActivityController<MidResults> controller = Robolectric.buildActivity(MidResults.class).setup();
        MidResults mid = controller.get();
        // 7000 ms matches the midresultstime set in shortTimings.
        play(7000);
        assertEquals("1.0+2.4", text(mid, R.id.result1));
        assertEquals("0.0+2.0", text(mid, R.id.result2));
        assertEquals("0.0+1.5", text(mid, R.id.result3));
        assertEquals("0.0+0.0", text(mid, R.id.result4));
        assertEquals(3.4, Data.pointssum[0], 0.001);
        EasyFlipView card = mid.findViewById(R.id.flipview1);
        // A flipped card hides the first child of the flip view and shows the second.
        assertEquals(View.INVISIBLE, card.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, card.getChildAt(1).getVisibility());
        controller.pause().resume();
        // After pause and resume the shared player is playing again.
        assertTrue(QuestionActivity.mainmp.isPlaying());
    }

    @Test
    public void resultsRankByTotalAndTheHostSavesPointsAndTheTiedWinners() throws Exception {
        roomOf("share_question=yes&only_main=no&language=en", 1, 2, 3, 4);
        // Two players tie on 7.5, ahead of 5.0 and 1.0.
        Data.pointssum = new double[]{5.0, 7.5, 7.5, 1.0};
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class).setup().get();
        play(1000);
        assertEquals("Omar 7.5", text(result, R.id.firsttv));
        assertEquals("Sami 7.5", text(result, R.id.secondtv));
        assertEquals("Lina 5.0", text(result, R.id.thirdtv));
        // The tied players both read "1st", and the next totals get "2nd" and "3rd", so a tie does
        // not skip a place; the first three texts on the screen are left out.
        assertEquals(Arrays.asList("1st", "Omar", "7.5", "1st", "Sami", "7.5", "2nd", "Lina", "5.0", "3rd", "Maya", "1.0", "Done"),
                Host.texts(result).subList(3, 16));
        // Within one second the host's device has written points2 and wins back to the server for
        // the players.
        assertEquals("505.0", game.player(1).get("points2"));
        assertEquals("247.5", game.player(2).get("points2"));
        assertEquals("2", game.player(2).get("wins"));
        assertEquals("1", game.player(3).get("wins"));
        assertEquals("6", game.player(4).get("wins"));
    }

    @Test
    public void anArabicRoomPutsAPlayersNameIntoTheArabicQuestion() throws Exception {
        // A two-player Arabic room; the shown question must contain the name of one of the two
        // room players.
        roomOf("share_question=yes&only_main=yes&language=ar", 1, 2);
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        play(700);
        String text = text(question, R.id.questiontext);
        assertTrue(text, text.matches("1 - من منكم ينسى عيد ميلاد (Lina|Omar)؟"));
    }

    @Test
    public void aNextGameStartsFromZeroAndKeepsTheGuestsAnswerScreen() throws Exception {
        roomOf("share_question=yes&only_main=no&language=en", 1, 2);
        // gameended and the nonzero totals look like a finished earlier game.
        AnswerActivity.gameended = true;
        Data.pointssum = new double[]{5.0, 7.5, 0.0, 0.0};
        MainActivity.setDefaults("role", "notmain", app);
        // On a guest device the question screen opens the answer screen.
        Robolectric.buildActivity(QuestionActivity.class).setup();
        AnswerActivity answers = playUntil(AnswerActivity.class, 1000);
        play(1000);
        // A second later the answer screen is still open, and player 2's slot of the totals has
        // been reset to 0.
        assertFalse(answers.isFinishing());
        assertEquals(0.0, Data.pointssum[1], 0);
    }

    @Test
    public void theQuestionScreensPollsShareOneRequestQueue() throws Exception {
        roomOf("share_question=yes&only_main=no&language=en", 1, 2);
        // Counted first, so dispatcher threads left by earlier tests in the same JVM are not
        // included.
        long before = dispatchers();
        Robolectric.buildActivity(QuestionActivity.class).setup();
        play(4000);
        // AppTest notes that one queue runs four dispatchers, so at most four new threads means
        // the screens' requests shared a single queue.
        assertTrue(dispatchers() - before <= 4);
    }

    @Test
    public void backAsksFirstAndYesLeavesTheGame() throws Exception {
        roomOf("share_question=yes&only_main=no&language=en", 1, 2);
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        // Back only shows the confirm dialog, "no" hides it again, and the screen stays open.
        question.onBackPressed();
        assertEquals(View.VISIBLE, question.findViewById(R.id.extradialoglayout).getVisibility());
        question.findViewById(R.id.nobtn).performClick();
        assertEquals(View.INVISIBLE, question.findViewById(R.id.extradialoglayout).getVisibility());
        assertFalse(question.isFinishing());

        // Switches to a guest; the question screen built above stays alive beneath the answer
        // screen.
        MainActivity.setDefaults("role", "notmain", app);
        AnswerActivity answers = Robolectric.buildActivity(AnswerActivity.class).setup().get();
        answers.onBackPressed();
        // "yes" finishes both the answer screen and the question screen and opens home.
        answers.findViewById(R.id.yesbtn).performClick();
        assertTrue(answers.isFinishing());
        assertTrue(question.isFinishing());
        assertNotNull(openedIntent(MainActivity.class));
    }

    @Test
    public void mirrorOpensTheScreenStreamAppOrItsStorePage() throws Exception {
        roomOf("share_question=yes&only_main=no&language=en", 1, 2);
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        // With no streaming app installed, the click starts a store link; play puts it in outside
        // because it is not an intent for this app.
        question.findViewById(R.id.mirror).performClick();
        play(100);
        assertEquals(Uri.parse("market://details?id=com.mobzapp.screenstream.trial"), outside.get(0).getData());

        ComponentName stream = new ComponentName("com.mobzapp.screenstream.trial", "com.mobzapp.screenstream.Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Registers a launcher activity for that package so the package manager finds it, and the
        // second click then starts that activity directly.
        packages.addActivityIfNotPresent(stream);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(stream, launcher);
        question.findViewById(R.id.mirror).performClick();
        play(100);
        // The second intent aimed outside the app is the launch of the registered component.
        assertEquals(stream, outside.get(1).getComponent());
    }
}
