/*
 * Tests the order slot page, which opens from the game's order button and leads through catalog
 * and subcatalog pages back to itself when an item is ordered. The shared static helpers follow
 * started intents page by page, walk view trees to find dialogs, buttons and floating labels, and
 * read the world JSON; MarketTest also uses find and press. Tests change the world before the
 * first openOrderSlots, because that call starts the game, and then check slot views, cash, favor
 * points, board cells and saves.
 */
package com.belratix.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.activity.CatalogActivity;
import com.belratix.app.activity.OrderSlotActivity;
import com.belratix.app.activity.SubcatalogActivity;
import com.belratix.app.controllers.helpers.FashionOrderSelectionHandler;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.OrderSlot;
import com.belratix.app.view.OrderSlotView;
import com.belratix.app.view.RackDriveStar;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.view.AnimatedLabelView;
import com.belratix.dolphin.view.CashStoreView;
import com.belratix.dolphin.view.FactoryActionsView;
import com.belratix.dolphin.view.FactoryExpirationView;
import com.belratix.dolphin.view.PagedGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderSlotTest extends GameTestBase {

    static <T extends Activity> T next(Activity from, Class<T> page) {
        // Reads the next intent this activity started, checks its target class, and builds that
        // page from the same intent with Robolectric.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private OrderSlotActivity openOrderSlots() throws Exception {
        // The game is started only once per test, so world edits must come before the first call.
        if (game == null)
            startGame();
        game.findViewById(R.id.order_button).performClick();
        return next(game, OrderSlotActivity.class);
    }

    /** Orders the first item of the catalog at that place on the catalog page that the slot page opened. */
    static OrderSlotActivity pick(Activity slots, int catalog) {
        CatalogActivity catalogs = next(slots, CatalogActivity.class);
        // The index selects a catalog tile; the item is always the first tile of the subcatalog.
        tiles(catalogs).get(catalog).findViewById(R.id.catalog_button).performClick();
        SubcatalogActivity items = next(catalogs, SubcatalogActivity.class);
        tiles(items).get(0).findViewById(R.id.order_button).performClick();
        return next(items, OrderSlotActivity.class);
    }

    static List<View> tiles(Activity page) {
        return ((PagedGridView) page.findViewById(R.id.scroll_view)).getItemViews();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Every view on the page (overlays included), in tree order. */
    static List<View> views(View v, List<View> out) {
        // Pre-order, depth-first walk: the root first, then each child subtree in order.
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                views(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static <T> T find(Activity page, Class<T> type) {
        // Returns the first match in tree order, or null when none exists.
        for (View v : views(page.getWindow().getDecorView(), new ArrayList<View>()))
            if (type.isInstance(v))
                return type.cast(v);
        return null;
    }

    static void press(Activity page, String label) {
        for (View v : views(page.getWindow().getDecorView(), new ArrayList<View>()))
            if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        throw new AssertionError("no button " + label);
    }

    private static List<String> labels(Activity page) {
        List<String> out = new ArrayList<String>();
        for (View v : views(page.getWindow().getDecorView(), new ArrayList<View>()))
            if (v instanceof TextView && v.getParent().getParent() instanceof AnimatedLabelView)
                out.add(((TextView) v).getText().toString());
        return out;
    }

    private static JSONObject cell(JSONObject world, int id) throws Exception {
        return world.getJSONObject("board").getJSONObject("cells").getJSONObject(String.valueOf(id));
    }

    @Test
    public void orderAnItemIntoAnEmptySlotThroughTheCatalogPages() throws Exception {
        OrderSlotActivity slots = openOrderSlots();
        // Slot index 2 holds the empty slot with id 2.
        OrderSlotView empty = slots.orderSlotViewAtIndex(2);
        assertEquals(2, empty.orderSlot.id);
        empty.findViewById(R.id.item_button).performClick();
        slots = pick(slots, 1); // Tops: T-Shirt, 20 cash

        // 5,000 - 20 for the T-shirt = 4,980.
        assertEquals(4980, GameContext.instance().userInfo.cash);
        OrderSlotView ordered = slots.orderSlotViewAtIndex(2);
        assertEquals(201, ordered.orderSlot.itemId());
        assertEquals("5 min 0 sec", text(ordered, R.id.time_to_finish_label));
        // These floating labels come from starting the order.
        assertEquals("[+2, +10]", labels(slots).toString()); // the start-order label: XP and mastery points
        passTime(90); // the page's timer counts down
        // 300 s - 90 s = 210 s, so the timer shows 3 minutes.
        assertTrue(text(ordered, R.id.time_to_finish_label).startsWith("3 min"));
        // This slot is attached to board cell 9, where the saved order shows.
        assertEquals(201, cell(savedWorld(), 9).getInt("secondaryItemId"));

        // Dismissing the page and reopening it shows the start labels are not repeated.
        slots.dismissed(null);
        assertEquals("[]", labels(openOrderSlots()).toString()); // shown once, not on every later visit
    }

    @Test
    public void theListHoldsStoredGoodsBoardSlotsFreeEmptySlotsAndTheFpSlot() throws Exception {
        world.getJSONObject("userInfo").put("experience", 100); // level 5: three factories
        // A start of 1 makes the order long past its time, so this slot shows as expired.
        cell(world, 9).put("secondaryItemId", 201).put("startTime", 1);
        OrderSlotActivity slots = openOrderSlots();
        List<Integer> ids = new ArrayList<Integer>();
        for (Object slot : slots.currentOrderSlots())
            ids.add(((OrderSlot) slot).id);
        // Stored goods and board slots are listed first, then the empty slot, then the slot to buy
        // with id Integer.MAX_VALUE.
        assertEquals("[0, 1, 2, 3, " + Integer.MAX_VALUE + "]", ids.toString());
        OrderSlotView gift = slots.orderSlotViewAtIndex(0), ready = slots.orderSlotViewAtIndex(1);
        OrderSlotView expired = slots.orderSlotViewAtIndex(2), empty = slots.orderSlotViewAtIndex(3);
        OrderSlotView toBuy = slots.orderSlotViewAtIndex(4);
        assertEquals("From Mia", text(gift, R.id.time_to_finish_label));
        assertEquals(View.VISIBLE, gift.findViewById(R.id.gift_tag_image).getVisibility());
        assertEquals("T-Shirts", text(gift, R.id.item_name_label));
        assertEquals("Ready", text(ready, R.id.time_to_finish_label));
        assertEquals("Expired", text(expired, R.id.time_to_finish_label));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tap_order_view).getVisibility());
        assertEquals(View.VISIBLE, toBuy.findViewById(R.id.buy_slot_view).getVisibility());
        assertEquals("5", text(toBuy, R.id.buy_amount_label));
        // Favor points stay at 10 because slot 3 is within maxFactories at level 5.
        assertEquals(10, GameContext.instance().userInfo.favorAmount); // the slot up to maxFactories was free
        assertEquals(301, empty.orderSlot.attachedCell.itemId);
    }

    @Test
    public void changingAnOrderInProgressRefusesTheSameItemAndReplacesItWithAnother() throws Exception {
        // 7,200 - 3,570 = 3,630 s left, which is shown as 1 hr.
        cell(world, 8).put("startTime", System.currentTimeMillis() / 1000 - 3570); // the dress order: 3630 of 7200 s left
        OrderSlotActivity slots = openOrderSlots();
        OrderSlot dress = slots.orderSlotViewAtIndex(1).orderSlot;
        slots.orderSlotViewAtIndex(1).findViewById(R.id.item_button).performClick();
        assertEquals("Dress: 1 hr left", text(find(slots, FactoryActionsView.class), R.id.dialog_message_label));
        press(slots, slots.getString(R.string.change_order));
        assertNull(find(slots, FactoryActionsView.class));
        slots = pick(slots, 3); // Dresses: the Dress again
        assertEquals("the dialog shows on the page that opens", slots.getString(R.string.cancel_contract_identical_error),
                text(find(slots, MessageDialogView.class), R.id.description_label));
        assertEquals(5000, GameContext.instance().userInfo.cash);

        slots.orderSlotViewAtIndex(1).findViewById(R.id.item_button).performClick();
        press(slots, slots.getString(R.string.change_order));
        slots = pick(slots, 1); // Tops: T-Shirt
        // The same OrderSlot object now holds the T-shirt in place of the dress.
        assertEquals(201, dress.itemId());
        assertEquals(4980, GameContext.instance().userInfo.cash);
        assertEquals("5 min 0 sec", text(slots.orderSlotViewAtIndex(1), R.id.time_to_finish_label));
    }

    @Test
    public void aSlotAboveMaxFactoriesCostsFpAndNeedsEnoughOfThem() throws Exception {
        OrderSlotActivity slots = openOrderSlots();
        slots.orderSlotViewAtIndex(3).findViewById(R.id.item_button).performClick();
        // At the default level, slot 3 is above maxFactories and costs 5 favor points: 10 - 5 = 5.
        assertEquals(5, GameContext.instance().userInfo.favorAmount);
        assertEquals(5, slots.currentOrderSlots().size());
        assertNotNull(Board.currentBoard().orderSlotMap.get(3));

        GameContext.instance().userInfo.favorAmount = 4;
        slots.orderSlotViewAtIndex(4).findViewById(R.id.item_button).performClick();
        // 4 points are short of the 5 needed, so the buy slot is refused and nothing changes.
        assertEquals(slots.getString(R.string.dialogInsufficientFP), text(find(slots, MessageDialogView.class), R.id.description_label));
        assertEquals(4, GameContext.instance().userInfo.favorAmount);
        assertEquals(5, slots.currentOrderSlots().size());
    }

    @Test
    public void expiredAndWaitingSlotsOpenTheirActions() throws Exception {
        cell(world, 9).put("secondaryItemId", 201).put("startTime", 1);
        OrderSlotActivity slots = openOrderSlots();
        slots.orderSlotViewAtIndex(2).findViewById(R.id.item_button).performClick();
        assertNotNull(find(slots, FactoryExpirationView.class));
        press(slots, slots.getString(R.string.order_again));
        assertNull(find(slots, FactoryExpirationView.class));
        // Ordering again charges the T-shirt's 20 cash and restarts the 5-minute timer.
        assertEquals(4980, GameContext.instance().userInfo.cash);
        assertEquals("5 min 0 sec", text(slots.orderSlotViewAtIndex(2), R.id.time_to_finish_label));

        slots.orderSlotViewAtIndex(2).findViewById(R.id.item_button).performClick();
        assertNotNull(find(slots, FactoryActionsView.class));
        press(slots, slots.getString(R.string.finish_now, 1));
        // Finishing now costs 1 favor point: 10 - 1 = 9.
        assertEquals(9, GameContext.instance().userInfo.favorAmount);
        assertEquals("Ready", text(slots.orderSlotViewAtIndex(2), R.id.time_to_finish_label));
    }

    @Test
    public void aReadyOrderIsCollectedOntoAFreeRackInPlaceMode() throws Exception {
        OrderSlotActivity slots = openOrderSlots();
        OrderSlotView dress = slots.orderSlotViewAtIndex(1); // 10 dresses ready, for a rack
        // The rack at (3, 6) already holds goods; the rack at (5, 6) is free, so only it gets an
        // arrow.
        Cell usedRack = Board.currentBoard().cellAt(3, 6), freeRack = Board.currentBoard().cellAt(5, 6);
        dress.findViewById(R.id.item_button).performClick();
        assertSame(dress, FashionOrderSelectionHandler.instance().currentOrderSlotView);
        assertTrue(game.fadeAllButRacks);
        assertEquals(slots.getString(R.string.orderslot_place_rack), text(slots.getWindow().getDecorView(), R.id.info_message_label));
        assertFalse(((RackDriveStar) freeRack.associatedView()).arrowBB().isHidden());
        assertTrue(((RackDriveStar) usedRack.associatedView()).arrowBB().isHidden());

        // Tapping the free rack moves all 10 dresses (item 204) onto it, empties the slot and ends
        // place mode.
        game.tappedOnBoardPoint(5, 6);
        assertEquals(204, freeRack.secondaryItemId);
        assertEquals(10, freeRack.state);
        assertTrue(dress.orderSlot.empty());
        assertFalse(game.fadeAllButRacks);
        assertTrue(((RackDriveStar) freeRack.associatedView()).arrowBB().isHidden());
        assertEquals(View.VISIBLE, slots.orderSlotViewAtIndex(1).findViewById(R.id.tap_order_view).getVisibility());
    }

    @Test
    public void withoutAFreeRackThereIsNoPlaceMode() throws Exception {
        // Filling cell 4 leaves no free rack, so selecting the ready order shows a message instead
        // of entering place mode.
        cell(world, 4).put("secondaryItemId", 203).put("state", 5);
        OrderSlotActivity slots = openOrderSlots();
        slots.orderSlotViewAtIndex(1).findViewById(R.id.item_button).performClick();
        assertNull(FashionOrderSelectionHandler.instance().currentOrderSlotView);
        assertFalse(game.fadeAllButRacks);
        assertEquals(slots.getString(R.string.orderslot_insu_rack), text(slots.getWindow().getDecorView(), R.id.info_message_label));
    }

    @Test
    public void theCashButtonShowsCashAndOpensTheStoreOnlyWhenAllowed() throws Exception {
        // With category 0 the cash button shows the amount but opens no store.
        world.getJSONObject("appConstants").put("cashStoreCategory", 0);
        OrderSlotActivity slots = openOrderSlots();
        assertEquals("5,000", text(slots.getWindow().getDecorView(), R.id.cash_button));
        assertEquals("10", text(slots.getWindow().getDecorView(), R.id.favor_button));
        slots.findViewById(R.id.cash_button).performClick();
        assertNull(find(slots, CashStoreView.class));
        // Any category other than 0, here 11, lets the button open the store.
        GameContext.instance().appConstants.cashStoreCategory = 11;
        slots.findViewById(R.id.cash_button).performClick();
        assertNotNull(find(slots, CashStoreView.class));
    }
}
