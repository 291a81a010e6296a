/*
 * Covers earnings made while the player is away, both when logged off and when the app is in the
 * background. Each test edits the world JSON before startGame, then checks cash, stock state, the
 * welcome-back message and what the server copy holds after the periodic save. Away time is
 * created either by backdating loggedOffTime or by stopping the game screen and advancing the
 * clock.
 */
package com.belratix.app;

import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.GameContext;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Earnings while away (logged off, or the app in the background), the welcome-back message, saving the player's state to the server. */
public class OfflineEarningsTest extends GameTestBase {

    /**
     * Searches the view tree depth first for a shown TextView whose text starts with "Welcome
     * back" and contains the amount; an empty amount matches any welcome message.
     */
    private static boolean welcomeShown(View v, String amount) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith("Welcome back")
                && ((TextView) v).getText().toString().contains(amount))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (welcomeShown(((ViewGroup) v).getChildAt(i), amount))
                    return true;
        return false;
    }

    private static String cashLabel(GameActivity activity) {
        return ((TextView) activity.findViewById(R.id.cash_label)).getText().toString();
    }

    private long loggedOffAnHourAgo() throws Exception {
        // The time is in seconds, and 3,600 of them are one hour.
        long time = System.currentTimeMillis() / 1000 - 3600;
        world.getJSONObject("userInfo").getJSONObject("savedState").put("loggedOffTime", time);
        return time;
    }

    @Test
    public void anHourAwayEarnsWhatTheSimulationComputesAndTheServerKeepsIt() throws Exception {
        JSONObject cells = world.getJSONObject("board").getJSONObject("cells");
        // With these cells removed, one rack (cell 3), one changing room and the host table are
        // left, so the trace below has a single path.
        cells.remove("1");
        cells.remove("2");
        cells.remove("4");
        cells.getJSONObject("3").put("state", 1000);
        loggedOffAnHourAgo();
        startGame();
        // Walk: doors->rack (8+5)/2, rack->changing room 7, ->host table 8, ->doors (11+6)/2: 30 / 0.8 = 37.5 points,
        // 18.75 s at 2 points/s. One changing room: 3600 / (10 + 18.75 + 5 + 5) = 92 customers, 10 cash each.
        assertEquals(5920, GameContext.instance().userInfo.cash);
        // 1,000 - 92 customers = 908, one unit sold to each.
        assertEquals(908, boardCell(3).state);
        assertTrue(welcomeShown(game.getWindow().getDecorView(), "920"));

        passTime(31);
        JSONObject saved = savedWorld();
        assertEquals(5920, saved.getJSONObject("userInfo").getInt("cash"));
        assertEquals(908, saved.getJSONObject("board").getJSONObject("cells").getJSONObject("3").getInt("state"));
        assertEquals(50, saved.getJSONObject("userInfo").getInt("happiness"));
        // A 2-second delta allows for clock movement between the save and this read.
        assertEquals(GameContext.instance().now(), saved.getJSONObject("userInfo").getJSONObject("savedState").getInt("loggedOffTime"), 2.0);

        GameActivity next = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals("Cash 5,920", cashLabel(next));
        assertEquals(908, boardCell(3).state);
        // The saved loggedOffTime is now current, so a fresh activity finds no away time and shows
        // no welcome message.
        assertFalse("nothing earned twice", welcomeShown(next.getWindow().getDecorView(), ""));
    }

    @Test
    public void nothingSellableEarnsNothingAndOnlyARatingChangeIsSaved() throws Exception {
        JSONObject cells = world.getJSONObject("board").getJSONObject("cells");
        // All three stock cells are emptied, so nothing can be sold while away.
        for (String id : new String[] { "1", "2", "3" })
            cells.getJSONObject(id).put("state", 0).put("secondaryItemId", 0);
        long loggedOff = loggedOffAnHourAgo();
        startGame();
        assertEquals(5000, GameContext.instance().userInfo.cash);
        assertFalse(welcomeShown(game.getWindow().getDecorView(), ""));

        passTime(31);
        // After 31 s the saved loggedOffTime is still the backdated one, showing no save happened
        // without a change.
        assertEquals("no change, nothing saved", loggedOff, savedWorld().getJSONObject("userInfo").getJSONObject("savedState").getLong("loggedOffTime"));
        // customers come about 20 s apart, find nothing and leave unhappy: twice -5 by the next flush
        passTime(30);
        JSONObject userInfo = savedWorld().getJSONObject("userInfo");
        // 50 - 5 - 5 = 40.
        assertEquals(40, userInfo.getInt("happiness"));
        assertEquals(GameContext.instance().now(), userInfo.getJSONObject("savedState").getInt("loggedOffTime"), 2.0);
        GameActivity next = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals("Rating 40", ((TextView) next.findViewById(R.id.rating_label)).getText().toString());
    }

    @Test
    public void anHourAwayWithoutAChangingRoomEarnsNothing() throws Exception {
        // Without cell 5, customers have no changing room and the simulation earns nothing.
        world.getJSONObject("board").getJSONObject("cells").remove("5");
        loggedOffAnHourAgo();
        startGame();
        assertEquals(5000, GameContext.instance().userInfo.cash);
        // Stock 15 stays untouched.
        assertEquals(15, boardCell(3).state);
        assertFalse(welcomeShown(game.getWindow().getDecorView(), ""));
    }

    @Test
    public void theGameStopsInTheBackgroundAndCatchesUpAfterThirtySecondsOrMore() throws Exception {
        startGame();
        passTime(25);
        Avatar customer = GameController.instance().knownAvatars.get(1);
        assertTrue(customer.isActive());
        // A non-interactive screen plus a stopped activity is what makes the controller report
        // screen-off.
        shadowOf(game.getSystemService(PowerManager.class)).setIsInteractive(false);
        stopGameScreen(); // home: no page of the app is started
        assertTrue(GameController.instance().isScreenOff());
        shadowOf(game.getSystemService(PowerManager.class)).setIsInteractive(true);
        passTime(20);
        startGameScreen();
        assertFalse(GameController.instance().isScreenOff());
        // 20 s is under the 30 s threshold, so the live state is kept and no catch-up runs.
        assertTrue("under 30 s away: no simulation, the customer stays", customer.isActive());

        passTime(2);
        stopGameScreen();
        String where = customer.currentLocation().x + "," + customer.currentLocation().z;
        passTime(3600);
        // While the screen is off, the customer's position is frozen, showing the game loop is
        // stopped.
        assertEquals("the loop did not run", where, customer.currentLocation().x + "," + customer.currentLocation().z);
        assertEquals(5000, GameContext.instance().userInfo.cash);
        startGameScreen();
        // the whole stock sells: 20 x 3 + 10 x 5 + 15 x 10
        assertEquals(5260, GameContext.instance().userInfo.cash);
        assertEquals("Cash 5,260", cashLabel(game));
        // 5,260 - 5,000 = 260.
        assertTrue(welcomeShown(game.getWindow().getDecorView(), "260"));
    }
}
