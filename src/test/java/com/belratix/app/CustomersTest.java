/*
 * Robolectric tests of the running shop simulation, driven only by idling the main looper.
 * passTime takes whole seconds, and short 10 or 100 ms steps are used where a state may last only
 * a moment. The tests read their results from the avatar list in GameController, the current Board
 * and its path finder, and the GameContext user info. The views on the game screen are checked
 * through the recursive shows() search.
 */
package com.belratix.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Customers buy, try on and pay at the host tables; paths go around cells; an empty shop warns and lowers the rating. */
public class CustomersTest extends GameTestBase {

    /**
     * Reads a text label from the game screen that startGame stored.
     */
    private String label(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for a TextView with exactly this text; isShown also
     * needs every ancestor to be visible, so a hidden popup does not count.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    /**
     * Returns the first avatar in knownAvatars with this state, or null; when several match, list
     * order decides.
     */
    private static Avatar avatar(Avatar.AvatarState state) {
        for (Avatar a : GameController.instance().knownAvatars)
            if (a.state == state)
                return a;
        return null;
    }

    /**
     * Scans the tiles of both walls of the wall feature for one with an open door, and returns
     * null when all are closed.
     */
    private static Wall.RestaurantWallTile openDoor() {
        WallFeature walls = (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        for (Wall wall : new Wall[] { walls.wallx(), walls.wallz() })
            for (Object tile : wall.getTiles())
                if (((Wall.RestaurantWallTile) tile).openDoor)
                    return (Wall.RestaurantWallTile) tile;
        return null;
    }

    @Test
    public void customerBuysFromTheRackChangesAndPaysAtTheHostTable() throws Exception {
        JSONObject cells = world.getJSONObject("board").getJSONObject("cells");
        // With cells 1 and 2 removed, the customer buys from cell 3, the rack checked below.
        cells.remove("1");
        cells.remove("2");
        // A success rate of 100 makes the purchase certain; maxAvatars 2 limits the shop to the
        // host and one customer, read below as knownAvatars index 1.
        world.getJSONObject("appConstants").put("avatarShoppingSuccessRate", 100).put("maxAvatars", 2);
        // Starting at 99, the raise after payment hits the clamp at 100.
        world.getJSONObject("userInfo").put("happiness", 99);
        startGame();
        passTime(1);
        Avatar host = avatar(Avatar.AvatarState.IsHost);
        assertEquals(2, host.x, 0);
        assertEquals(9, host.z, 0);

        // at rating 99 the next customer comes about 10 s after the first spawn check, through a door
        Wall.RestaurantWallTile door = null;
        // Polls every 100 ms for up to 15 s, so the open door is caught before its 0.8 s timer
        // closes it.
        for (int i = 0; i < 150 && door == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            door = openDoor();
        }
        assertNotNull("a customer opens a door", door);
        passTime(1);
        assertFalse("the door closes 0.8 s later", door.openDoor);
        // The door is reopened by hand to check that the close timer does not fire again.
        door.setOpenDoor(true);
        passTime(2);
        assertTrue("the close-door timer fires only once", door.openDoor);
        door.setOpenDoor(false);

        Cell rack = boardCell(3);
        boolean changed = false;
        // Runs up to 60 s until cash leaves its starting 5000; on each tick, changed records
        // whether any avatar was in the Changing state.
        for (int i = 0; i < 60 && GameContext.instance().userInfo.cash == 5000; i++) {
            passTime(1);
            changed |= avatar(Avatar.AvatarState.Changing) != null;
        }
        assertTrue("the customer used the changing room", changed);
        // 5000 plus the 10 paid, shown as "Cash 5,010" with a grouping comma and as a floating
        // "+10".
        assertEquals(5010, GameContext.instance().userInfo.cash);
        assertEquals(14, rack.state);
        assertEquals("Cash 5,010", label(R.id.cash_label));
        assertTrue(shows(game.getWindow().getDecorView(), "+10"));
        assertEquals("rating is clamped at maxRating", 100, GameContext.instance().userInfo.happiness);
        assertEquals("Rating 100", label(R.id.rating_label));
        // paths are random, so the states that follow the payment are watched tick by tick
        Avatar customer = GameController.instance().knownAvatars.get(1);
        boolean walkedOut = false;
        // Steps of 10 ms for up to 15 s, so the short WalkingOut state is not missed between
        // checks.
        for (int i = 0; i < 1500 && customer.state != Avatar.AvatarState.Out; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            walkedOut |= customer.state == Avatar.AvatarState.WalkingOut;
        }
        assertTrue("the customer walks out to its door", walkedOut);
        assertEquals("the customer has left", Avatar.AvatarState.Out, customer.state);
    }

    @Test
    public void pathsGoAroundCellsAndPointsAvatarsHold() throws Exception {
        startGame();
        PathFinder finder = Board.currentBoard().getPathFinder();
        PathFinder.Path path = new PathFinder.Path();
        // from the door at (4,0) to (4,5): displays stand at (3,3) and (5,3)-(6,3)
        assertTrue(finder.findPath(4, 0, 4, 5, path));
        // The straight walk from z 0 to z 5 gives 6 points.
        assertEquals(6, path.points.size());
        Avatar avatar = new Avatar();
        // An avatar holding (4,3) blocks the gap between the cells at (3,3) and (5,3), so the path
        // goes around the row and grows to 10 points.
        avatar.occupyLocation(4, 3);
        assertTrue(finder.findPath(4, 0, 4, 5, path));
        assertEquals("around the row of cells", 10, path.points.size());
        for (Object p : path.points)
            assertFalse(Board.currentBoard().isBoardTakenByCell((int) ((Vertex) p).x, (int) ((Vertex) p).z)
                    || ((Vertex) p).x == 4 && ((Vertex) p).z == 3);
        // Moving the avatar to (11,9) frees (4,3), and the straight 6-point path comes back.
        avatar.occupyLocation(11, 9);
        assertTrue(finder.findPath(4, 0, 4, 5, path));
        assertEquals(6, path.points.size());
        assertFalse("a cell's own point is no destination", finder.findPath(4, 0, 3, 3, path));
    }

    @Test
    public void emptyShopWarnsOnceAMinuteAndTheRatingStopsAtBaseRating() throws Exception {
        JSONObject cells = world.getJSONObject("board").getJSONObject("cells");
        // State 0 and no secondary item on all three cells leave the shop with nothing on display.
        for (String id : new String[] { "1", "2", "3" })
            cells.getJSONObject(id).put("state", 0).put("secondaryItemId", 0);
        world.getJSONObject("appConstants").put("avatarFrequency", 10);
        // Starting at rating 3, the unhappy customers lower it, and the test expects it to stop at
        // 0.
        world.getJSONObject("userInfo").put("happiness", 3);
        startGame();
        String warning = game.getString(R.string.warn_no_clothing);
        // customers come every 10 s, each leaves unhappy after maxAvatarWaitTime (10 s), so two may be in the shop
        List<Integer> warnedAt = new ArrayList<Integer>();
        boolean shown = false;
        // Records only the seconds at which the warning becomes visible after being hidden, so a
        // warning that stays up for several seconds counts once.
        for (int t = 1; t <= 130; t++) {
            passTime(1);
            boolean now = shows(game.getWindow().getDecorView(), warning);
            if (now && !shown)
                warnedAt.add(t);
            shown = now;
        }
        assertEquals("one warning a minute for all customers: " + warnedAt, 2, warnedAt.size());
        // The two warnings must be at least 60 s apart, even though several customers leave
        // unhappy in between.
        assertTrue(warnedAt.toString(), warnedAt.get(1) - warnedAt.get(0) >= 60);
        assertEquals(0, GameContext.instance().userInfo.happiness);
        assertEquals("Rating 0", label(R.id.rating_label));
    }
}
