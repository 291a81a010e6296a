/*
 * Tests for the gift page, reached from the game screen through the main menu. They check which
 * gifts it lists and in what order, how the subcategory buttons are built from giftCategories and
 * highlighted, and that picking a gift closes the page and reaches the saved world. The open
 * helper follows the activity a page just started, and MainMenuTest uses it too.
 */
package com.belratix.app;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.activity.GiftActivity;
import com.belratix.app.activity.MainMenuActivity;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.view.PagedGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GiftTest extends GameTestBase {

    /**
     * Takes the intent the from page last started, checks that it targets page, and builds that
     * page with the intent through its lifecycle; it throws NullPointerException when nothing was
     * started.
     */
    static <T extends Activity> T open(Activity from, Class<T> page) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private GiftActivity openGifts() throws Exception {
        startGame();
        game.findViewById(R.id.main_menu_button).performClick();
        MainMenuActivity menu = open(game, MainMenuActivity.class);
        menu.openGifts(null);
        return open(menu, GiftActivity.class);
    }

    /**
     * Names of the tiles in the paged grid, in order.
     */
    private static List<String> tiles(Activity page) {
        List<String> names = new ArrayList<String>();
        for (View tile : ((PagedGridView) page.findViewById(R.id.scroll_view)).getItemViews())
            names.add(((TextView) tile.findViewById(R.id.name_label)).getText().toString());
        return names;
    }

    @Test
    public void giftsPageListsGiftsInDisplayOrderFiltersAndSendsTheChosenOne() throws Exception {
        // A gift 999 that has only displayOrder 0 must not show up in the list.
        world.getJSONObject("giftItems").put("999", new JSONObject("{\"displayOrder\":0}"));
        GiftActivity gifts = openGifts();
        assertEquals("[Sun Hat, Flower Pin]", tiles(gifts).toString());
        gifts.findViewById(R.id.subcategory_1_button).performClick();
        assertEquals("[Flower Pin]", tiles(gifts).toString());
        ((PagedGridView) gifts.findViewById(R.id.scroll_view)).getItemViews().get(0).performClick();
        assertTrue(gifts.isFinishing());
        // 31 s of game time lets the pending update reach the server before savedWorld reads the
        // file.
        passTime(31);
        assertEquals(401, savedWorld().getJSONObject("userInfo").getInt("sentGiftItemId"));
    }

    @Test
    public void subcategoryButtonsComeFromGiftCategoriesAndTheChosenOneIsHighlighted() throws Exception {
        // With only category 2, button 1 takes it, with the category as its tag and its image;
        // buttons 2 to 4 are disabled and blank.
        world.put("giftCategories", new JSONArray("[2]"));
        GiftActivity gifts = openGifts();
        S8ImageButton first = (S8ImageButton) gifts.findViewById(R.id.subcategory_1_button);
        assertTrue(first.isEnabled());
        assertEquals(2, first.getTag());
        assertTrue(first.imageUrl.endsWith("/category10-2_button.png"));
        for (int id : new int[] { R.id.subcategory_2_button, R.id.subcategory_3_button, R.id.subcategory_4_button }) {
            ImageButton blank = (ImageButton) gifts.findViewById(id);
            assertFalse(blank.isEnabled());
            assertNull(blank.getDrawable());
        }
        ImageButton all = (ImageButton) gifts.findViewById(R.id.subcategory_all_button);
        // All starts highlighted at alpha 255; choosing button 1 swaps the alphas and moves the
        // background from All to button 1.
        assertEquals(255, all.getImageAlpha());
        assertEquals(127, first.getImageAlpha());
        first.performClick();
        assertEquals("[Sun Hat]", tiles(gifts).toString());
        assertEquals(255, first.getImageAlpha());
        assertNotNull(first.getBackground());
        assertEquals(127, all.getImageAlpha());
        assertNull(all.getBackground());
    }
}
