/*
 * Robolectric tests that start the scorer through the package's launch intent and play it by
 * clicking its buttons. They check the score text, its color, the court background, button images
 * and the lines of shown toasts. The `@Before` method rebuilds the activity and looks up the views
 * for each test, so no state carries between tests. The tests assert the score line as serving
 * side's points, other side's points, then server number. Timed steps such as the winner flash
 * only run when `idle` advances the main looper.
 */
package and.wear.pickleballscorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Drives the real activity, launched from the manifest's launcher entry, as a player would. */
@RunWith(RobolectricTestRunner.class)
public class PickleMobileTest {
    /**
     * Expected score colors: white for the who-serves prompt, lime while you serve, fuchsia while
     * the opponent serves.
     */
    static final int WHITE = Color.WHITE, LIME = Color.GREEN, FUCHSIA = Color.MAGENTA;

    /**
     * Kept so a test can drive the activity's lifecycle, as the destroy check does.
     */
    ActivityController<? extends Activity> controller;
    Activity activity;
    /**
     * The score line is a button; a long press on it resets to the prompt.
     */
    Button score;
    ImageButton you, opp, paddle, undo, myFault, info;
    /**
     * Its background drawable shows which side serves and from which court half, or the plain
     * court between games.
     */
    View court;

    @Before
    public void launch() throws Exception {
        // Robolectric's MediaPlayer has no media of its own; give each sound a short length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120, 0));
        // Resolves the manifest's launcher entry, so the tests start whichever activity the app
        // launches with; a package without one gives a null intent and the next line throws.
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("and.wear.pickleballscorer");
        Class<? extends Activity> main = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
        // `setup` takes the activity through create, start and resume, so its listeners and views
        // are ready before any click.
        controller = Robolectric.buildActivity(main, start).setup();
        activity = controller.get();
        score = activity.findViewById(R.id.text);
        you = activity.findViewById(R.id.yours);
        opp = activity.findViewById(R.id.opps);
        paddle = activity.findViewById(R.id.paddle);
        undo = activity.findViewById(R.id.ud);
        myFault = activity.findViewById(R.id.myfault);
        info = activity.findViewById(R.id.info);
        court = activity.findViewById(R.id.toptop);
    }

    /**
     * Clicks synchronously `times` times; zero clicks nothing.
     */
    void tap(View button, int times) {
        for (int i = 0; i < times; i++) button.performClick();
    }

    void idle(long millis) {
        // Advances the paused main looper's clock, running delayed tasks that fall due; `idle(0)`
        // runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void assertScore(String line, int color, int courtId) {
        assertEquals(line, score.getText().toString());
        assertEquals(color, score.getCurrentTextColor());
        // A `courtId` of 0 skips the background check, since 0 is never a valid resource id.
        if (courtId != 0) assertEquals(courtId, shadowOf(court.getBackground()).getCreatedFromResId());
    }

    void assertPrompt() {
        assertScore(activity.getString(R.string.who_serves), WHITE, 0);
    }

    static int imageOf(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** The texts of a shown toast's lines, each followed by '|'. */
    static String lines(Toast toast) {
        StringBuilder all = new StringBuilder();
        // Lines absent from a toast's layout are skipped, so a two-line toast gives, for example,
        // "time now:|3:07|".
        for (int id : new int[] {R.id.text1, R.id.text2, R.id.text3}) {
            TextView line = toast.getView().findViewById(id);
            if (line != null) all.append(line.getText()).append('|');
        }
        return all.toString();
    }

    List<Toast> toasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
    }

    /** The session report's three toasts, from a long press on info. */
    List<String> report() {
        // Toasts shown before this call are counted and left out, so only the long press's own
        // toasts are returned.
        int before = toasts().size();
        // `performLongClick` returns true only when a listener consumed the press.
        assertTrue(info.performLongClick());
        return toasts().subList(before, toasts().size()).stream().map(PickleMobileTest::lines).collect(Collectors.toList());
    }

    void winAsYou() {
        // The first tap only picks you as server; the eleven taps then win 11-0, and four seconds
        // covers the winner flash and the return to the prompt.
        you.performClick();
        tap(you, 11);
        idle(4000);
    }

    @Test
    public void startShowsTabsPromptAndElevenGame() {
        // Robolectric's TabHost keeps the specs itself.
        ShadowTabHost tabs = shadowOf((TabHost) activity.findViewById(R.id.tabhost));
        // The tab specs are looked up by the tags "tag1" and "tag2".
        assertEquals("Instructions", shadowOf(tabs.getSpecByTag("tag1")).getIndicatorLabel());
        assertEquals("Demo App", shadowOf(tabs.getSpecByTag("tag2")).getIndicatorLabel());
        assertEquals("tag1", tabs.getCurrentTabSpec().getTag());
        assertPrompt();
        assertEquals(R.drawable.paddle11s_45, imageOf(paddle));
        // The private players are read by reflection before destroy, since the activity may drop
        // its references.
        MediaPlayer[] sounds = {ReflectionHelpers.getField(activity, "ySound"), ReflectionHelpers.getField(activity, "oSound")};
        controller.destroy();                        // as on a rotation: the sounds are let go
        // `END` means `release` was called on each player.
        for (MediaPlayer sound : sounds) assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
    }

    @Test
    public void firstTapPicksTheServer() {
        you.performClick();
        // Picking the server scores nothing: the game opens at server 2.
        assertScore("0 - 0 - 2", LIME, R.drawable.pbc480se);
        // Back to the prompt, so the opponent can be picked in the same test.
        score.performLongClick();
        opp.performClick();
        assertScore("0 - 0 - 2", FUCHSIA, R.drawable.pbc480nw);
    }

    @Test
    public void onlyTheServingSideScoresAndServesPass() {
        you.performClick();
        you.performClick();
        assertScore("1 - 0 - 2", LIME, R.drawable.pbc480sw);
        opp.performClick();                          // server 2 loses: side-out, server 1 on the right
        assertScore("0 - 1 - 1", FUCHSIA, R.drawable.pbc480nw);
        opp.performClick();
        assertScore("1 - 1 - 1", FUCHSIA, R.drawable.pbc480ne);
        you.performClick();                          // server 1 loses: no point, server 2
        assertScore("1 - 1 - 2", FUCHSIA, R.drawable.pbc480nw);
        you.performClick();
        assertScore("1 - 1 - 1", LIME, R.drawable.pbc480se);
    }

    @Test
    public void paddleCyclesGameTypesAndRallyGamesScoreBothSides() {
        // Each paddle tap moves one game type on; after five taps the cycle is back at the
        // 11-point game.
        int[] images = {R.drawable.paddle9s_45, R.drawable.paddle15s_45, R.drawable.paddle15rs_45,
                R.drawable.paddle21rs_45, R.drawable.paddle11s_45};
        for (int image : images) {
            paddle.performClick();
            assertEquals(image, imageOf(paddle));
        }
        tap(paddle, 3);                              // rally 15
        // In a rally game the receiver scores too: the opponent wins this rally, takes a point and
        // gets the serve.
        you.performClick();
        opp.performClick();
        assertScore("1 - 0 - 1", FUCHSIA, R.drawable.pbc480nw);
        you.performClick();
        // Your win scores for you, while the serve passes to the opponent's server 2.
        assertScore("1 - 1 - 2", FUCHSIA, R.drawable.pbc480ne);
    }

    @Test
    public void twoPointLeadWinsThenFlashesAndPromptsAgain() {
        you.performClick();
        tap(you, 10);
        tap(opp, 11);                                // side-out, then ten points
        tap(you, 2);                                 // server 2, then side-out
        assertScore("10 - 10 - 1", LIME, R.drawable.pbc480se);
        // 11 to 10 is not a win, because a two-point lead is needed.
        you.performClick();
        assertScore("11 - 10 - 1", LIME, R.drawable.pbc480sw);
        you.performClick();
        // Tasks already due have run, but the final score stays shown before the flash.
        idle(0);
        assertEquals("12 - 10 - 1", score.getText().toString());
        // Half a second on, the winner text replaces the score and the court goes plain.
        idle(500);
        assertEquals("Winner: YOU", score.getText().toString());
        assertEquals(R.drawable.pbc480, shadowOf(court.getBackground()).getCreatedFromResId());
        opp.performClick();                          // ignored while the winner flashes
        idle(500);
        assertEquals("12 - 10 - 1", score.getText().toString());
        // Three more seconds end the flash and bring back the prompt.
        idle(3000);
        assertPrompt();
        you.performClick();
        assertScore("0 - 0 - 2", LIME, R.drawable.pbc480se);
    }

    @Test
    public void undoStepsBackOnlyTheRalliesSinceTheLastUndo() {
        you.performClick();
        tap(you, 3);
        assertScore("3 - 0 - 2", LIME, R.drawable.pbc480sw);
        // Each undo steps back one rally: 3-0 becomes 2-0, and the court half moves back.
        undo.performClick();
        assertScore("2 - 0 - 2", LIME, R.drawable.pbc480se);
        tap(undo, 2);
        assertScore("0 - 0 - 2", LIME, R.drawable.pbc480se);
        // With the three rallies undone, undo is disabled and shows a blank image.
        assertFalse(undo.isClickable());
        assertEquals(R.drawable.undo_is_blank, imageOf(undo));
        // One new rally re-enables undo, which reaches back only over that rally.
        you.performClick();
        assertTrue(undo.isClickable());
        undo.performClick();
        assertScore("0 - 0 - 2", LIME, R.drawable.pbc480se);
        assertFalse(undo.isClickable());

        score.performLongClick();
        opp.performClick();
        myFault.performClick();                      // a rally too
        // Undoing the fault returns to the opponent's 0-0-2, and undo stays enabled.
        undo.performClick();
        assertScore("0 - 0 - 2", FUCHSIA, R.drawable.pbc480nw);
        assertTrue(undo.isClickable());
        undo.performClick();                         // right after picking the server: reset
        assertPrompt();
        you.performClick();
        assertScore("0 - 0 - 2", LIME, R.drawable.pbc480se);
    }

    @Test
    public void longPressOnScoreResets() {
        you.performClick();
        tap(you, 2);
        // The long press is consumed, and the court goes plain with the prompt.
        assertTrue(score.performLongClick());
        assertScore(activity.getString(R.string.who_serves), WHITE, R.drawable.pbc480);
        opp.performClick();
        assertScore("0 - 0 - 2", FUCHSIA, R.drawable.pbc480nw);
    }

    @Test
    public void myFaultGivesTheRallyAwayOnlyInAGame() {
        // Before a server is picked, a fault changes nothing.
        myFault.performClick();
        assertPrompt();
        opp.performClick();
        opp.performClick();
        // The opponent served and scored one; the fault gives them the rally, so 2-0.
        myFault.performClick();
        assertScore("2 - 0 - 2", FUCHSIA, R.drawable.pbc480nw);
    }

    @Test
    public void infoTapShowsTheTwelveHourClock() {
        info.performClick();
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // Hours over 12 lose twelve, while 0 and 12 stay as they are; 15:07 gives "3:07", with
        // minutes padded to two digits.
        String time = String.format("%d:%02d", hour > 12 ? hour - 12 : hour, now.get(Calendar.MINUTE));
        assertEquals("time now:|" + time + "|", lines(ShadowToast.getLatestToast()));
    }

    @Test
    public void infoLongPressReportsWinsFaultsPlayTimeAndBattery() {
        BatteryManager battery = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
        // This capacity shows up as "57%" in the report's third toast.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        // With no rallies lost, the percentage line is empty.
        assertEquals("my-tot faults:|0 - 0||", report().get(1));
        winAsYou();
        opp.performClick();
        myFault.performClick();
        tap(opp, 2);
        // Three rallies went to the opponent, one of them through `myFault`, so 1 of 3 shows as
        // 33%.
        List<String> report = report();
        assertEquals("wins-losses:|1 - 0|", report.get(0));
        assertEquals("my-tot faults:|1 - 3|33%|", report.get(1));
        // Simulated play time stays under ten seconds, formatted as h:mm:ss.
        assertTrue(report.get(2), report.get(2).matches("play time:\\|0:00:0\\d\\|57%\\|"));
    }

    @Test
    public void youLongPressShowsTheVersionOnItsOwnBackground() {
        assertTrue(you.performLongClick());
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("app version:  1.0||", lines(toast));
        // The version toast carries its own background drawable.
        assertEquals(R.drawable.miker, shadowOf(toast.getView().getBackground()).getCreatedFromResId());
    }

    @Test
    public void myFaultLongPressClearsTheSessionOnlyBetweenGames() {
        winAsYou();
        opp.performClick();
        myFault.performClick();
        assertTrue(myFault.performLongClick());      // in a game: nothing
        assertEquals(Arrays.asList("wins-losses:|1 - 0|", "my-tot faults:|1 - 1|100%|"), report().subList(0, 2));
        // The score long press ends the game, so the next fault long press does clear the session.
        score.performLongClick();
        myFault.performLongClick();
        assertEquals(Arrays.asList("wins-losses:|0 - 0|", "my-tot faults:|0 - 0||"), report().subList(0, 2));
    }
}
