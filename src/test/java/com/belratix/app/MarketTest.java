/*
 * Exercises the market flow end to end in the test harness from GameTestBase: the market button
 * opens a category menu, the chosen category starts MarketActivity, and picking a tile sends the
 * player back to the game board to place the item. Board taps are turned into touch events at
 * projected cell centres. The tests then check confirm textures, board cells, cash, details views
 * and the saved world JSON. The private helpers share the market field that openMarket sets, so
 * any helper or test that reads it needs openMarket first.
 */
package com.belratix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ConfirmDriveStar;
import com.belratix.app.view.CounterDriveStar;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.DialogView;
import com.belratix.dolphin.view.PagedGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MarketTest extends GameTestBase {

    /**
     * Set by openMarket and replaced on each call; null until the first call in a test.
     */
    private MarketActivity market;

    /** The market button's menu, then its button for the category. */
    private List<View> openMarket(String category) {
        game.marketButton.performClick();
        OrderSlotTest.press(game, category);
        assertNull("the menu closes", OrderSlotTest.find(game, DialogView.class));
        // The menu choice starts MarketActivity through an intent, so the page is built from that
        // same intent and gets whatever the menu put in it.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(MarketActivity.class.getName(), next.getComponent().getClassName());
        market = Robolectric.buildActivity(MarketActivity.class, next).setup().get();
        // Later tests read this list again after refresh or a subcategory click and expect the new
        // contents, so they treat it as live rather than as a snapshot.
        return ((PagedGridView) market.findViewById(R.id.scroll_view)).getItemViews();
    }

    private void pick(List<View> tiles, int index) {
        // Only clicks; callers assert what follows, such as the page finishing or a lock message.
        tiles.get(index).findViewById(R.id.order_button).performClick();
    }

    private void tap(int x, int z) {
        // The 0.5 offsets aim at the centre of cell (x, z) on the y = 0 plane, projected through
        // the current scene to screen pixels.
        CGPoint p = DriveEngine.currentScene.screenCoordinatesForVertex(Vertex.make(x + 0.5f, 0, z + 0.5f));
        // A lone ACTION_UP at time 0 counts as the tap, with no DOWN sent first.
        game.getGLView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    private static String text(Object root, int id) {
        // The root must be a View or an Activity; any other object fails the cast.
        View v = root instanceof View ? ((View) root).findViewById(id) : ((Activity) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private String confirmTexture() {
        // The confirm button's texture tells which placing mode is active: plow, plant or market
        // action.
        return ((ConfirmDriveStar) ConfirmModel.instance().associatedView()).confirmBB().currentTexture;
    }

    @Test
    public void boughtCounterStandsOnTheBoardAndIsPaid() throws Exception {
        startGame();
        List<View> tiles = openMarket("Shop floor"); // Display Table, Long Display (250), ...
        assertEquals("5,000", text(market, R.id.cash_label));
        assertEquals("Long Display", text(tiles.get(1), R.id.name_label));
        pick(tiles, 1);
        // A successful pick closes the market page and puts the game into market tab mode.
        assertTrue(market.isFinishing());
        assertTrue(game.isMarketTabMode());
        assertEquals("Tap on empty land to place", text(game, R.id.info_message_label));

        // The first tap only proposes the spot: the confirm button shows, and nothing is on the
        // board yet.
        tap(7, 5);
        assertEquals("confirmModePlow.s8i", confirmTexture());
        assertNull(Board.currentBoard().cellAt(7, 5));
        tap(7, 5);
        // Tapping the proposed spot again buys; the 2 x 1 Long Display is then found at (8, 5),
        // not at the tapped (7, 5).
        Cell bought = Board.currentBoard().cellAt(8, 5);
        assertEquals(111, bought.itemId);
        assertTrue(bought.associatedView() instanceof CounterDriveStar);
        // 5,000 - 250 = 4,750, and mode 0 means placing has ended.
        assertEquals(4750, GameContext.instance().userInfo.cash);
        assertEquals(0, game.mode);

        passTime(31);
        // The cell is keyed by its id as a string; x 840 matches what the plant-mode test reads
        // from the cursor for a tap at (7, 5).
        JSONObject saved = savedWorld().getJSONObject("board").getJSONObject("cells").getJSONObject(String.valueOf(bought.id));
        assertEquals(111, saved.getInt("itemId"));
        assertEquals(840, saved.getInt("x"));
    }

    @Test
    public void plantModeRefusesTakenPointsAndShortCash() throws Exception {
        startGame();
        // With fromActionMenu false the pick enters mode 6 (plant) instead of the tab mode seen in
        // the first test.
        CallCenter.set("MarketActivity", "fromActionMenu", false);
        pick(openMarket("Shop floor"), 1); // Long Display, 2 x 1
        assertEquals(6, game.mode);
        String taken = game.getString(R.string.game_point_taken);
        for (int[] p : new int[][] { { 3, 3 }, { 2, 3 }, { 11, 5 } }) {
            // Clearing the message first ensures the label checked after each tap was not left
            // over from the previous point.
            game.hideInfoMessage();
            tap(p[0], p[1]);
            assertEquals(taken, text(game, R.id.info_message_label));
            assertNull(Cursor.instance().getAttachedCell());
        }
        tap(5, 5);
        // A tap on a different point only moves the suggestion to (7, 5); buying needs a second
        // tap on the same point.
        tap(7, 5); // the suggestion moves: no purchase yet
        assertEquals(840, Cursor.instance().getAttachedCell().x);
        assertEquals("confirmModePlant.s8i", confirmTexture());
        assertNull(Board.currentBoard().cellAt(5, 5));

        // 200 is below the Long Display's 250 price.
        GameContext.instance().userInfo.cash = 200;
        // This is the tap that would buy, but it is refused: no cell is placed and cash stays at
        // 200.
        tap(7, 5);
        assertEquals(game.getString(R.string.game_cannot_buy), text(game, R.id.info_message_label));
        assertNull(Board.currentBoard().cellAt(7, 5));
        assertEquals(200, GameContext.instance().userInfo.cash);
    }

    @Test
    public void factoryLimitHidesTheSewingTablesUntilTheNextLevel() throws Exception {
        startGame(); // level 3, two stoves, schedule {1:2, 5:3, 10:4}
        List<View> tiles = openMarket("Sewing tables");
        // At level 3 the schedule allows 2 and two stoves exist, so the list is empty and the
        // limit overlay shows.
        assertTrue(tiles.isEmpty());
        View overlay = market.findViewById(R.id.limit_exceeded_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The message names the next schedule key above the current level, 5.
        assertEquals("Another sewing table unlocks at level 5.", text(market, R.id.limit_exceeded_label));

        GameContext.instance().factorySchedule.remove("5");
        GameContext.instance().factorySchedule.remove("10");
        // With no key above level 3, the message says the maximum is reached.
        market.refresh();
        assertEquals("You have as many sewing tables as you can have.", text(market, R.id.limit_exceeded_label));

        // Allowing 3 at level 3 leaves room for one more, so the overlay hides (INVISIBLE, not
        // GONE).
        GameContext.instance().factorySchedule.put("3", 3);
        market.refresh();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // The same tiles list now holds the sewing table after refresh.
        assertEquals("Sewing Table", text(tiles.get(0), R.id.name_label));
        pick(tiles, 0);
        tap(1, 1);
        assertEquals("confirmActionMarket.s8i", confirmTexture());
    }

    @Test
    public void selectedCellShowsItsDetailsAndHalo() throws Exception {
        // Item 204 gets two preparation stages, and cell 8 starts now in state 1, so the stove's
        // details show a stage.
        world.getJSONObject("items").getJSONObject("204").put("preparationStages", new JSONArray("[{image:s0.png},{image:s1.png}]"));
        world.getJSONObject("board").getJSONObject("cells").getJSONObject("8").put("startTime", System.currentTimeMillis() / 1000).put("state", 1);
        startGame();
        View details = game.getItemDetailsView();

        tap(3, 3); // display with 20 T-Shirts
        Cell display = Board.currentBoard().cellAt(3, 3);
        assertSame(display, GameController.instance().selectedCell);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("T-Shirt", text(details, R.id.name_label));
        assertEquals("20 units", text(details, R.id.percent_label));
        CounterDriveStar star = (CounterDriveStar) display.associatedView();
        // Selecting a display shows two halos: one for the table and one for the goods it holds.
        assertFalse(star.halo().isHidden() || star.secondaryHalo().isHidden());
        assertEquals("display_table_halo.png", star.halo().currentTexture);
        assertEquals("t-shirt_halo.png", star.secondaryHalo().currentTexture);

        tap(6, 9); // stove, Dress at stage 1
        // Selecting another cell hides the display's secondary halo.
        assertTrue(star.secondaryHalo().isHidden());
        assertEquals("Dress", text(details, R.id.name_label));
        assertEquals("Stage 1", text(details, R.id.percent_label));
        Cell stove = GameController.instance().selectedCell;
        stove.state = 2;
        // Moving the start 5,000 s back in state 2 leaves minutes to go; the regex leaves the
        // seconds open because the clock moves before the tap.
        stove.startTime -= 5000;
        tap(6, 9);
        assertTrue(text(details, R.id.percent_label).matches("36 mins \\d+ secs left"));
        // A start of 1 lies far in the past, so the work counts as done and the details name the
        // table itself.
        stove.startTime = 1;
        tap(6, 9);
        assertEquals("Sewing Table", text(details, R.id.name_label));
        assertEquals("Ready to Serve", text(details, R.id.percent_label));

        tap(9, 9); // empty stove
        assertEquals(View.GONE, details.getVisibility());
    }

    @Test
    public void cropItemsFilterBySubcategoryAndLockedOnesAreRefused() throws Exception {
        // Level 8 is above the starting level, so this item is locked.
        world.getJSONObject("items").getJSONObject("141").put("minLevel", 8);
        startGame();
        List<View> tiles = openMarket("Shop floor");
        assertEquals(7, tiles.size());
        pick(tiles, 6); // a host table of level 8
        // A locked pick keeps the page open and shows its unlock level instead.
        assertFalse(market.isFinishing());
        assertEquals("Unlocks at level 8.", text(market, R.id.description_label));
        View grid = market.findViewById(R.id.scroll_view);
        market.findViewById(R.id.subcategory_2_button).performClick();
        assertEquals("Clothes Rack", text(tiles.get(0), R.id.name_label));
        // Going from subcategory 1 to 2 slides the grid in from below (positive Y); going back
        // slides it in from above (negative Y).
        assertTrue(slideY(grid) > 0); // up from below
        market.findViewById(R.id.subcategory_1_button).performClick();
        assertEquals("Display Table", text(tiles.get(0), R.id.name_label));
        assertTrue(slideY(grid) < 0); // down from above
    }

    private static float slideY(View grid) {
        Animation a = grid.getAnimation();
        // The parent height of 100 gives translations relative to the parent a non-zero size; the
        // view sizes here are arbitrary.
        a.initialize(10, 10, 10, 100);
        Transformation t = new Transformation();
        // Sampled at time 0, the start of the slide, where the offset is largest and its sign
        // shows the side the grid enters from.
        a.getTransformation(0, t);
        float[] v = new float[9];
        t.getMatrix().getValues(v);
        return v[Matrix.MTRANS_Y];
    }

    @Test
    public void tutorialOpensTheMarketOnlyWhereItsStepAllowsIt() throws Exception {
        // Step 0 allows no market, step 1 allows it only for categoryId 10, and step 2 allows it
        // with no condition.
        world.put("tutorialSteps", new JSONArray("[{action:a,allowed:{}},{action:a,allowed:{market:{categoryId:10}}},{action:a,allowed:{market:{}}}]"));
        world.getJSONObject("userInfo").put("tutorialStep", 0);
        startGame();
        assertFalse(marketOpens());
        GameContext.instance().userInfo.tutorialStep = 1;
        // The selected cell decides the step-1 condition: a display does not meet it, while the
        // stove selected next does.
        tap(3, 3); // a display selected
        assertFalse(marketOpens());
        tap(9, 9); // a stove selected
        assertTrue(marketOpens());
        GameContext.instance().userInfo.tutorialStep = 2;
        assertTrue(marketOpens());
    }

    private boolean marketOpens() {
        game.marketButton.performClick();
        DialogView menu = OrderSlotTest.find(game, DialogView.class);
        if (menu != null)
            menu.close();
        return menu != null;
    }
}
