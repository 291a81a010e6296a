/*
 * Robolectric tests that reach the catalog page the way a player does, from the game screen's
 * order button through the order slot page. They check the tiles built from the world JSON: their
 * order, level locks, early unlock for FP, subcategory tabs, tutorial limits and the cash store
 * gate. Each test edits the inherited world before the game starts, then reads tiles and labels
 * through helpers shared with OrderSlotTest. next() takes the activity the last click started, so
 * each click must come before its next() call.
 */
package com.belratix.app;

import android.view.View;
import android.widget.ImageButton;

import com.belratix.app.activity.CatalogActivity;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.OrderSlotActivity;
import com.belratix.app.activity.SubcatalogActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.view.CashStoreView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.belratix.app.OrderSlotTest.find;
import static com.belratix.app.OrderSlotTest.next;
import static com.belratix.app.OrderSlotTest.press;
import static com.belratix.app.OrderSlotTest.text;
import static com.belratix.app.OrderSlotTest.tiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CatalogTest extends GameTestBase {

    /** The catalog page as the player reaches it: order button, then the empty slot. */
    private CatalogActivity openCatalogs() throws Exception {
        GameActivity game = startGame();
        game.findViewById(R.id.order_button).performClick();
        OrderSlotActivity slots = next(game, OrderSlotActivity.class);
        // Slot index 2 is the same slot the tutorial test allows through 'orderSlot': 2, so that
        // test can reach the catalog page by this path.
        slots.orderSlotViewAtIndex(2).findViewById(R.id.item_button).performClick();
        return next(slots, CatalogActivity.class);
    }

    /**
     * Collects each tile's name label in on-screen order, so a test can compare the whole list
     * through toString, e.g. "[Dresses, Gala]".
     */
    private static List<String> names(CatalogActivity page) {
        List<String> names = new ArrayList<String>();
        for (View tile : tiles(page))
            names.add(text(tile, R.id.name_label));
        return names;
    }

    @Test
    public void theCatalogPageListsTheCatalogsInDisplayOrderAndLocksByLevel() throws Exception {
        CatalogActivity page = openCatalogs();
        // Six catalogs in display order; the tile indices 1 (Tops), 4 (Gala) and 5 (Formal) used
        // below depend on this order.
        assertEquals("[Accessories, Tops, Pants, Dresses, Gala, Formal]", names(page).toString());
        View tops = tiles(page).get(1), gala = tiles(page).get(4), formal = tiles(page).get(5);
        assertTrue(((S8ImageButton) tops.findViewById(R.id.catalog_button)).imageUrl.endsWith("/cdn/tops.png?v=1020")); // content version
        assertEquals("5", text(tops, R.id.maturity_label));
        assertEquals(View.VISIBLE, tops.findViewById(R.id.normal_view).getVisibility());
        // Gala is locked until Level 5 but still offers early unlock, while Formal at Level 8
        // hides that button as INVISIBLE, which keeps its space in the layout.
        assertEquals(View.VISIBLE, gala.findViewById(R.id.locked_view).getVisibility());
        assertEquals("Level 5", text(gala, R.id.unlocked_level_label));
        assertEquals(View.VISIBLE, gala.findViewById(R.id.early_unlock_button).getVisibility());
        assertEquals("Level 8", text(formal, R.id.unlocked_level_label));
        assertEquals(View.INVISIBLE, formal.findViewById(R.id.early_unlock_button).getVisibility());
        assertEquals(View.VISIBLE, tops.findViewById(R.id.mastery_bar_view).getVisibility()); // T-Shirt mastery

        gala.findViewById(R.id.catalog_button).performClick(); // locked: stays
        // getNextStartedActivity gives null when no intent was started, so the click on the locked
        // tile opened nothing.
        assertNull(shadowOf(page).getNextStartedActivity());
        tops.findViewById(R.id.catalog_button).performClick();
        // The flip_show enter animation is recorded on the catalog page when it starts the
        // subcatalog.
        assertEquals(R.anim.flip_show, shadowOf(page).getPendingTransitionEnterAnimationResourceId());
        View shirt = tiles(next(page, SubcatalogActivity.class)).get(0);
        assertEquals("T-Shirt", text(shirt, R.id.name_label));
        // The first subcatalog tile is the T-Shirt, with income, XP and quantity shown with their
        // +, XP and x markers and a cost of 20.
        assertEquals("+60", text(shirt, R.id.income_label));
        assertEquals("+3XP", text(shirt, R.id.experience_label));
        assertEquals("x20", text(shirt, R.id.quantity_label));
        assertEquals("20", text(shirt, R.id.cost_label));
    }

    @Test
    public void aLockedCatalogUnlocksEarlyForItsFpPrice() throws Exception {
        // The player starts with only 2 FP, so the first unlock attempt below must fail.
        world.getJSONObject("userInfo").put("favorAmount", 2);
        CatalogActivity page = openCatalogs();
        View gala = tiles(page).get(4);
        gala.findViewById(R.id.early_unlock_button).performClick();
        // press finds the dialog button by its text; with too little FP the insufficient-FP
        // message appears and item 205 stays locked.
        press(page, page.getString(R.string.unlock));
        assertEquals(page.getString(R.string.dialogInsufficientFP), text(page.getWindow().getDecorView(), R.id.dialog_message_label));
        assertFalse(Item.loadById(205).unlocked);

        // The game has already loaded, so FP is raised on the live UserInfo and not in the world;
        // from 10 FP the unlock leaves 7, so it costs 3.
        GameContext.instance().userInfo.favorAmount = 10;
        press(page, page.getString(R.string.unlock));
        assertTrue(Item.loadById(205).unlocked);
        assertEquals(7, GameContext.instance().userInfo.favorAmount);
        // The FP label on the page shows the new balance, and the Gala tile switches to its normal
        // view.
        assertEquals("7", text(page.getWindow().getDecorView(), R.id.favor_cash_label));
        assertEquals(View.VISIBLE, gala.findViewById(R.id.normal_view).getVisibility());
        gala.findViewById(R.id.catalog_button).performClick();
        View gown = tiles(next(page, SubcatalogActivity.class)).get(0);
        assertEquals("2", text(gown, R.id.cost_label)); // FP price
    }

    @Test
    public void aTabShowsOnlyItsSubcategory() throws Exception {
        CatalogActivity page = openCatalogs();
        // Tab 4 narrows the list to Dresses and Gala; the chosen tab gets alpha 255 and the All
        // tab drops to 127.
        page.findViewById(R.id.subcategory_4_button).performClick();
        assertEquals("[Dresses, Gala]", names(page).toString());
        assertEquals(255, ((ImageButton) page.findViewById(R.id.subcategory_4_button)).getImageAlpha());
        assertEquals(127, ((ImageButton) page.findViewById(R.id.subcategory_all_button)).getImageAlpha());
        page.findViewById(R.id.subcategory_all_button).performClick();
        // All brings back the full list of six.
        assertEquals(6, names(page).size());
    }

    @Test
    public void inTheTutorialOnlyItsCatalogAndItemAreEnabledAndThePagesStay() throws Exception {
        // Tops (catalog 1) is cut to items 201 and 202, so its subcatalog has a second tile that
        // can be checked as disabled.
        world.getJSONObject("catalogs").getJSONObject("1").put("itemIds", new JSONArray("[201, 202]"));
        world.getJSONObject("userInfo").put("tutorialStep", 0);
        // tutorialStep 0 makes this single step the current one; it allows only order slot 2 and,
        // in the market, catalog 1 with item 201.
        world.put("tutorialSteps", new JSONArray().put(new JSONObject("{'toolsAllowed': true, 'action': 'none',"
                + " 'allowed': {'orderSlot': 2, 'market': {'catalogId': 1, 'itemId': 201}}}")));
        CatalogActivity page = openCatalogs();
        // Only the tile at index 1, Tops, has an enabled button.
        for (int i = 0; i < 6; i++)
            assertEquals(i == 1, tiles(page).get(i).findViewById(R.id.catalog_button).isEnabled());
        // dismissed and goToCashStore are called directly with a null view; while the tutorial
        // runs, neither finishes the page nor adds a CashStoreView.
        page.dismissed(null);
        page.goToCashStore(null);
        assertFalse(page.isFinishing());
        assertNull(find(page, CashStoreView.class));

        tiles(page).get(1).findViewById(R.id.catalog_button).performClick();
        SubcatalogActivity tops = next(page, SubcatalogActivity.class);
        assertTrue(tiles(tops).get(0).findViewById(R.id.order_button).isEnabled());
        assertFalse(tiles(tops).get(1).findViewById(R.id.order_button).isEnabled());
        // On the subcatalog, goBack and dismissed are likewise ignored, and the page keeps
        // running.
        tops.goBack(null);
        tops.dismissed(null);
        assertFalse(tops.isFinishing());
    }

    @Test
    public void theCashStoreOpensFromLevelThreeAndOrdersNeedTheCash() throws Exception {
        // 20 XP is level 2 here, and 10 cash is below the T-Shirt cost of 20 seen in the first
        // test.
        world.getJSONObject("userInfo").put("experience", 20).put("cash", 10); // level 2
        CatalogActivity page = openCatalogs();
        page.findViewById(R.id.cash_label).performClick();
        assertNull(find(page, CashStoreView.class));
        // At 30 XP the player is expected to reach level 3, so the same click now opens the cash
        // store.
        GameContext.instance().userInfo.experience = 30;
        page.findViewById(R.id.cash_label).performClick();
        assertNotNull(find(page, CashStoreView.class));

        tiles(page).get(1).findViewById(R.id.catalog_button).performClick();
        SubcatalogActivity tops = next(page, SubcatalogActivity.class);
        // Ordering with 10 cash against a cost of 20 shows the insufficient-cash dialog and starts
        // no activity.
        tiles(tops).get(0).findViewById(R.id.order_button).performClick();
        assertEquals(tops.getString(R.string.insufficient_cash), text(find(tops, MessageDialogView.class), R.id.description_label));
        assertNull(shadowOf(tops).getNextStartedActivity());
    }
}
