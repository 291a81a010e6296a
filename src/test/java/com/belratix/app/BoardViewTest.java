/*
 * Robolectric tests for how board cells, ground and avatars are drawn. Each test edits the world
 * JSON before startGame, reaches views through Board.currentBoard().cellAt(...).associatedView(),
 * and checks billboard textures, hidden flags, colors, offsets and lists after refreshView or user
 * actions. Helpers tap a cell at its projected center through the GL view and read private fields
 * by reflection, so tests can reach timers and billboards that have no accessor.
 */
package com.belratix.app;

import android.view.MotionEvent;
import android.view.View;

import com.belratix.app.activity.OrderSlotActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.view.AvatarDriveStar;
import com.belratix.app.view.CounterDriveStar;
import com.belratix.app.view.GroundDriveStar;
import com.belratix.app.view.MultiItemDriveStar;
import com.belratix.app.view.OrderSlotView;
import com.belratix.app.view.RackDriveStar;
import com.belratix.dolphin.controllers.GameControllerBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.PagedGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BoardViewTest extends GameTestBase {

    /**
     * In seconds, to match the startTime values written into cells. It is taken once when the
     * class loads, so every test shares it.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;

    private JSONObject cell(int id) throws Exception {
        // Cells are keyed by their id as a string under board.cells. The tests edit them before
        // startGame.
        return world.getJSONObject("board").getJSONObject("cells").getJSONObject(String.valueOf(id));
    }

    private static Cell at(int x, int z) {
        return Board.currentBoard().cellAt(x, z);
    }

    private void tap(int x, int z) {
        // Projects the middle of tile (x, z) to the screen and dispatches a lone ACTION_UP there,
        // which is enough to select the cell.
        CGPoint p = DriveEngine.currentScene.screenCoordinatesForVertex(Vertex.make(x + 0.5f, 0, z + 0.5f));
        game.getGLView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    private static Object field(Class<?> c, Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on c itself, so c must be the declaring
        // class, as GameControllerBase is for timerSelectors.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void counterShowsItsItemAndItsArrowOnlyInPlaceMode() throws Exception {
        cell(8).put("secondaryItemId", 201).put("startTime", NOW - 400); // T-Shirts ready on the stove
        cell(4).put("itemId", 110); // an empty display
        startGame();
        CounterDriveStar empty = (CounterDriveStar) at(5, 6).associatedView();
        CounterDriveStar display = (CounterDriveStar) at(3, 3).associatedView();
        CounterDriveStar scarves = (CounterDriveStar) at(5, 3).associatedView();
        RackDriveStar rack = (RackDriveStar) at(3, 6).associatedView();
        assertEquals("t-shirt.png", display.secondaryItemBB().currentTexture);
        assertFalse(display.secondaryItemBB().isHidden());
        assertTrue(Arrays.asList(display.billboardList()).contains(display.secondaryItemBB()));
        assertTrue(display.arrowBB().isHidden() && empty.arrowBB().isHidden());

        game.orderButton.performClick();
        // Builds the order slot page from the intent that the order button started.
        OrderSlotActivity slots = Robolectric.buildActivity(OrderSlotActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // getItemViews covers every page, so slot 1 is found even if it is not on the current
        // page.
        for (View v : ((PagedGridView) slots.findViewById(R.id.scroll_view)).getItemViews())
            if (((OrderSlotView) v).orderSlot.id == 1)
                v.findViewById(R.id.item_button).performClick();
        assertTrue(game.fadeAllButDisplays);
        assertFalse(display.arrowBB().isHidden() || empty.arrowBB().isHidden());
        assertTrue(scarves.arrowBB().isHidden());
        // A null billboard list means the rack draws nothing while only displays are shown.
        assertNull(rack.billboardList());

        tap(3, 3);
        assertEquals(20 + 20, at(3, 3).state);
        assertTrue(display.arrowBB().isHidden() && empty.arrowBB().isHidden());
        assertNotNull(rack.billboardList());
    }

    @Test
    public void stoveStatusIconFollowsItsOrder() throws Exception {
        // Item 204 gets two preparation stages, and their images feed the stove's secondary status
        // icon.
        world.getJSONObject("items").getJSONObject("204").put("preparationStages", new JSONArray("[{image:s0.png},{image:s1.png}]"));
        cell(8).put("startTime", NOW).put("state", 1);
        startGame();
        MultiItemDriveStar empty = (MultiItemDriveStar) at(9, 9).associatedView();
        assertFalse(empty instanceof CounterDriveStar || empty instanceof RackDriveStar);
        assertEquals("factory_ready.png", empty.primaryStatusBB().currentTexture);
        assertFalse(empty.primaryStatusBB().isHidden());

        Cell stove = at(6, 9);
        MultiItemDriveStar star = (MultiItemDriveStar) stove.associatedView();
        assertTrue(star.primaryStatusBB().isHidden());
        // billboardList keeps a fixed slot order, and for a stove the third slot is null.
        assertEquals(Arrays.asList(star.primaryItemBB(), star.secondaryItemBB(), null, star.secondaryStatusBB()),
                Arrays.asList(star.billboardList()));
        assertEquals("s1.png", star.secondaryStatusBB().currentTexture);
        stove.state = 2;
        // A startTime of 1 puts the order's start far in the past.
        stove.startTime = 1;
        stove.refreshView();
        assertEquals("contract_ready.png", star.secondaryStatusBB().currentTexture);
        stove.secondaryItemId = 201; // expires an hour after it is ready
        stove.refreshView();
        assertEquals("contract_expired.png", star.secondaryStatusBB().currentTexture);
        assertFalse(star.secondaryStatusBB().isHidden());
        // Market mode hides both status icons. Each cell is refreshed so that its view picks up
        // the mode.
        game.setMarketMode();
        stove.refreshView();
        empty.model.refreshView();
        assertTrue(star.secondaryStatusBB().isHidden());
        assertTrue(empty.primaryStatusBB().isHidden());
    }

    @Test
    public void waterIconBobsOnItsTimerUntilTheViewIsReleased() throws Exception {
        startGame();
        Cell stove = at(9, 9);
        MultiItemDriveStar star = (MultiItemDriveStar) stove.associatedView();
        // Comparing the size of timerSelectors shows that the bobbing adds exactly one timer, and
        // that hiding or releasing the view removes it again.
        List<?> timers = (List<?>) field(GameControllerBase.class, GameController.instance(), "timerSelectors");
        int before = timers.size();
        star.waterAnimationEnabled = true;
        stove.watered = true;
        stove.refreshView();
        BillboardPrimitive water = (BillboardPrimitive) field(MultiItemDriveStar.class, star, "waterBillboard");
        assertFalse(water.isHidden());
        assertEquals("watered.png", water.currentTexture);
        assertEquals(before + 1, timers.size());
        passTime(1);
        float y = water.offset.y;
        // Two one-second steps must change the icon's y offset, which shows that the timer moves
        // it.
        passTime(1);
        assertNotEquals(y, water.offset.y, 0.0001f);

        stove.watered = false;
        stove.refreshView();
        assertTrue(water.isHidden());
        assertEquals(before, timers.size());
        stove.watered = true;
        stove.refreshView();
        // Releasing the view must also cancel the timer, clear the billboard's owner and take the
        // star out of the scene.
        stove.clearAssociatedView();
        assertEquals(before, timers.size());
        assertNull(water.owner);
        assertFalse(DriveEngine.currentScene.stars.contains(star));
    }

    @Test
    public void queuedLongCounterIsTintedAndShowsItsItemTwiceOutsideMarketMode() throws Exception {
        world.getJSONObject("items").getJSONObject("202").getJSONObject("itemView").put("textures", new JSONArray("[scarf.png,scarf_narrow.png]"));
        startGame();
        Cell cell = at(5, 3); // long display, 2 x 1, with scarves
        CounterDriveStar star = (CounterDriveStar) cell.associatedView();
        BillboardPrimitive longBB = star.longSecondaryItemBB();
        assertEquals("scarf_narrow.png", longBB.currentTexture); // the narrow display's frame
        assertFalse(longBB.isHidden());
        // The second copy on the long display is mirrored and shifted one unit along x, onto the
        // display's second tile.
        assertTrue(longBB.horizontalFlip);
        assertEquals(1, longBB.offset.x, 0);

        cell.queued = true;
        cell.refreshView();
        for (BillboardPrimitive bb : new BillboardPrimitive[] { star.primaryItemBB(), star.secondaryItemBB(), longBB })
            assertEquals(Arrays.asList(128, 128), Arrays.asList(bb.color.r, bb.color.a));
        cell.queued = false;
        cell.refreshView();
        assertEquals(255, longBB.color.a);

        // No refreshView follows here, so setMarketMode alone must hide the display's item
        // billboards.
        game.setMarketMode();
        assertTrue(longBB.isHidden());
        assertTrue(star.secondaryItemBB().isHidden());
    }

    @Test
    public void groundHasATilePerPointOfEachCompleteExpansion() throws Exception {
        startGame(); // 10 x 10 + expansion 1 (2 x 10); expansion 2 (12 x 2) incomplete
        GroundDriveStar star = (GroundDriveStar) Board.currentBoard().getLand().associatedView();
        List<ModelPrimitive> tiles = star.modelPrimitives();
        // 120 tiles: 100 for the 10 x 10 board plus 20 for the 2 x 10 expansion, and all of them
        // lie at z below 10.
        assertEquals(120, tiles.size());
        for (ModelPrimitive tile : tiles)
            assertTrue(tile.position.z < 10 && "floor_tile.png".equals(tile.textureFile));

        Board.currentBoard().userExpansion(2).complete = true;
        star.dealloc();
        assertNull(tiles.get(0).owner);
        // 144 = 120 + 24 tiles for the 12 x 2 expansion. dealloc releases the old tiles, shown by
        // their null owner, and modelPrimitives builds the set again.
        assertEquals(144, star.modelPrimitives().size());
    }

    @Test
    public void avatarFramesAdvanceEveryFourthRefreshSkippingTheFirstWhileShopping() throws Exception {
        startGame();
        Avatar avatar = new Avatar();
        avatar.setHide(false);
        avatar.state = Avatar.AvatarState.WalkingToCounter;
        avatar.avatarOrientation = 2;
        AvatarDriveStar star = (AvatarDriveStar) avatar.associatedView();
        // Over sixteen refreshes while walking, each frame lasts four refreshes, running 1, 2, 3,
        // 0.
        assertEquals("1111222233330000", frames(star));
        assertTrue(star.billboardList()[0].currentTexture.contains("_walking_s_"));
        assertFalse(star.billboardList()[0].horizontalFlip);

        avatar.state = Avatar.AvatarState.Shopping; // 2 frames, the first skipped
        avatar.avatarOrientation = 0;
        assertEquals("1111111111111111", frames(star));
        assertTrue(star.billboardList()[0].currentTexture.contains("_shopping_e_"));
        // Orientation 0 uses the east texture and is drawn flipped.
        assertTrue(star.billboardList()[0].horizontalFlip);
        avatar.setHide(true);
        star.refresh();
        // Hiding takes effect on the next refresh.
        assertTrue(star.billboardList()[0].isHidden());
    }

    private static String frames(AvatarDriveStar star) {
        StringBuilder frames = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            star.refresh();
            String texture = star.billboardList()[0].currentTexture;
            // Picks the character just before ".png", the frame digit; for example, "..._3.png"
            // gives '3'.
            frames.append(texture.charAt(texture.length() - 5));
        }
        return frames.toString();
    }
}
