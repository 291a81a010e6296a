/*
 * Tests for the main menu and what it leads to: the profile numbers and avatar, the avatar chooser
 * and its sync to the server, and the people list rows. They also cover visiting a neighbor's shop
 * and coming home, the cash header after a page covered the game, the menu key on the order slots,
 * and mastery ranks from ordering. Each test starts the game, opens pages with the clicks a player
 * uses, and follows started activities with GiftTest.open. Dialogs are found as children of a
 * page's content view.
 */
package com.belratix.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.activity.MainMenuActivity;
import com.belratix.app.activity.OrderSlotActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ItemMasteryDialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.AvatarThumbDisplayView;
import com.belratix.dolphin.view.ChangeAvatarDialogView;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends GameTestBase {

    /**
     * Clicks the menu button on the game screen and builds the menu page that the click started.
     */
    private MainMenuActivity openMenu() {
        game.findViewById(R.id.main_menu_button).performClick();
        return GiftTest.open(game, MainMenuActivity.class);
    }

    /**
     * Searches the content view's children from last to first, so the topmost overlay of this type
     * is found.
     */
    private static <T extends View> T overlay(Activity page, Class<T> type) {
        ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--)
            if (type.isInstance(content.getChildAt(i)))
                return type.cast(content.getChildAt(i));
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Resource id that the avatar view's first child image was created from.
     */
    private static int image(View avatarView) {
        return shadowOf(((ImageView) ((ViewGroup) avatarView).getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainMenuOpensTheProfileWithNeighborCountAndRating() throws Exception {
        world.getJSONObject("userInfo").put("groupSize", 5).put("happiness", 77);
        startGame();
        MainMenuActivity menu = openMenu();
        // A group size of 5 shows 4 neighbors, one fewer than the group.
        assertEquals("4", text(menu.findViewById(android.R.id.content), R.id.neighbor_label));
        assertEquals("77", text(menu.findViewById(android.R.id.content), R.id.rating_label));
        assertEquals(R.drawable.avatar_profile_0, image(menu.findViewById(R.id.avatar_display_view)));
        menu.findViewById(R.id.happiness_info_button).performClick();
        assertNotNull(overlay(menu, MessageDialogView.class));
    }

    @Test
    public void chosenAvatarBecomesTheProfileAvatarAndReachesTheServer() throws Exception {
        startGame();
        game.customizeAvatarButton.performClick();
        // Opening the chooser stops GL rendering.
        assertFalse(game.getGLView().rendering);
        TextView current = (TextView) ((ViewGroup) overlay(game, ChangeAvatarDialogView.class).findViewById(R.id.dialog_button_bar)).getChildAt(2);
        assertEquals("the current look's text is dark on its pale mark", 0xFF000000, current.getCurrentTextColor());
        ((ViewGroup) overlay(game, ChangeAvatarDialogView.class).findViewById(R.id.dialog_button_bar)).getChildAt(1).performClick();
        assertTrue(game.getGLView().rendering);
        MainMenuActivity menu = openMenu();
        assertEquals(R.drawable.avatar_profile_1, image(menu.findViewById(R.id.avatar_display_view)));
        menu.findViewById(R.id.choose_avatar_button).performClick();
        assertNotNull(overlay(menu, ChangeAvatarDialogView.class));
        assertFalse(game.getGLView().rendering);
        // After 31 s the saved world's avatar JSON holds gender 1.
        passTime(31);
        assertTrue(savedWorld().getJSONObject("userInfo").getString("avatar").contains("\"gender\":1"));
    }

    @Test
    public void everyRowShowsTheAvatarThumbnailOrThePlainImageNeverBoth() throws Exception {
        startGame();
        // The finally block sets the static thumbnailsEnabled back to true, so later tests see the
        // default.
        try {
            for (boolean thumbnails : new boolean[] { true, false }) {
                AvatarThumbDisplayView.thumbnailsEnabled = thumbnails;
                ViewGroup list = (ViewGroup) openMenu().findViewById(R.id.people_list);
                int rows = 0;
                for (int i = 0; i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    // Rows without an avatar image view are skipped, and 5 rows with one are
                    // expected in each mode.
                    if (row.findViewById(R.id.avatar_image_view) == null)
                        continue;
                    rows++;
                    assertEquals(thumbnails ? View.GONE : View.VISIBLE, row.findViewById(R.id.avatar_image_view).getVisibility());
                    assertEquals(thumbnails ? View.VISIBLE : View.GONE, row.findViewById(R.id.avatar_display_view).getVisibility());
                }
                assertEquals(5, rows);
            }
        } finally {
            AvatarThumbDisplayView.thumbnailsEnabled = true;
        }
    }

    @Test
    public void neighborRowVisitsTheNeighborsShopAndHomeBringsTheOwnBack() throws Exception {
        startGame();
        passTime(2); // the own shop's simulation mark is set
        Board home = Board.currentBoard();
        MainMenuActivity menu = openMenu();
        ViewGroup list = (ViewGroup) menu.findViewById(R.id.people_list);
        // Row 1 is a neighbor; clicking it closes the menu and loads that neighbor's board, which
        // is 8 wide.
        list.getChildAt(1).performClick();
        assertTrue(menu.isFinishing());
        GameContext gc = GameContext.instance();
        assertTrue(gc.isCurrentBoardForeign());
        assertEquals(8, Board.currentBoard().width);
        assertEquals(60, gc.foreignProfileInfo.rating);
        assertEquals(View.VISIBLE, game.visitorHomeButton.getVisibility());
        // Cash and rating are noted before two minutes pass; customers walk on the neighbor's
        // board but do not change the player's own numbers.
        long cash = gc.userInfo.cash;
        int rating = gc.userInfo.happiness;
        passTime(120);
        assertFalse(GameController.instance().knownAvatars.isEmpty());
        assertEquals(cash, gc.userInfo.cash);
        assertEquals(rating, gc.userInfo.happiness);
        // a page over the game and back: the game screen stops and resumes, the app does not
        menu = openMenu();
        // The game screen is stopped and started around closing the menu, as happens when a page
        // covers it.
        stopGameScreen();
        menu.dismissed(null);
        startGameScreen();
        assertEquals("no catch-up on the neighbor's board", cash, gc.userInfo.cash);
        game.visitorHomeButton.performClick();
        // The home button brings back the very same Board object and hides itself.
        assertSame(home, Board.currentBoard());
        assertFalse(gc.isCurrentBoardForeign());
        assertEquals(View.GONE, game.visitorHomeButton.getVisibility());
    }

    @Test
    public void headerShowsWhatCustomersPaidWhileAPageCoveredTheGame() throws Exception {
        startGame();
        MainMenuActivity menu = openMenu();
        stopGameScreen();
        UserInfo user = GameContext.instance().userInfo;
        // Runs up to 120 s while the screen is stopped, until a customer pays; the header is then
        // checked after the screen resumes, with grouping commas.
        for (int i = 0; i < 120 && user.cash == 5000; i++)
            passTime(1);
        assertNotEquals("a customer paid", 5000, user.cash);
        menu.dismissed(null);
        startGameScreen();
        assertEquals(String.format(Locale.ENGLISH, "Cash %,d", user.cash), text(game.getWindow().getDecorView(), R.id.cash_label));
    }

    private OrderSlotActivity openOrderSlots() {
        game.orderButton.performClick();
        return GiftTest.open(game, OrderSlotActivity.class);
    }

    @Test
    public void menuKeyOnTheOrderSlotsOpensTheMainMenu() throws Exception {
        startGame();
        OrderSlotActivity slots = openOrderSlots();
        passTime(1);
        assertFalse(slots.isFinishing());
        // The menu key finishes the order slot page and starts the main menu.
        slots.openOptionsMenu();
        assertTrue(slots.isFinishing());
        GiftTest.open(slots, MainMenuActivity.class);
    }

    @Test
    public void orderingAnItemRaisesItsMasteryRankOnlyAtTheRankPoints() throws Exception {
        world.getJSONObject("board").getJSONObject("cells").getJSONObject("8").put("secondaryItemId", 0).put("startTime", 0);
        startGame();
        OrderSlotActivity slots = openOrderSlots();
        slots.orderSlotViewAtIndex(1).findViewById(R.id.item_button).performClick();
        // The first T-Shirt order shows no mastery dialog; the second, from slot 2, crosses a rank
        // point and shows "Rank 2 of 4".
        slots = OrderSlotTest.pick(slots, 1); // Tops: T-Shirt
        assertNull(overlay(slots, ItemMasteryDialogView.class));
        slots.orderSlotViewAtIndex(2).findViewById(R.id.item_button).performClick();
        slots = OrderSlotTest.pick(slots, 1);
        ItemMasteryDialogView dialog = overlay(slots, ItemMasteryDialogView.class); // on the order slot page that opens
        assertEquals("Rank 2 of 4", text(dialog, R.id.first_message_label));
        assertEquals("T-Shirt", text(dialog, R.id.item_name_label));
        assertEquals(R.drawable.mastery_promotion_2,
                shadowOf(((ImageView) dialog.findViewById(R.id.promotion_image_view)).getDrawable()).getCreatedFromResId());
        // Mastery points for item 201, the T-Shirt, after the two orders.
        assertEquals(35, GameContext.instance().masteries.get(201).masteryPoints);
    }
}
