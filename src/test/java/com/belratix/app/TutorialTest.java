/*
 * Robolectric tests that load a tutorial step list into the test world, start the game and check
 * that labels, arrows, enabled buttons and the step counter follow the current step. Each test
 * calls inTutorial before startGame, then drives steps forward through taps or direct
 * TutorialParser calls and asserts the gates after each move.
 */
package com.belratix.app;

import android.view.View;
import android.widget.TextView;

import com.belratix.app.activity.OrderSlotActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.activity.GameActivity.MarketTabView;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.model.TutorialArrowModel;
import com.belratix.dolphin.view.PagedGridView;

import org.json.JSONArray;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TutorialTest extends GameTestBase {

    /**
     * Stores the steps under tutorialSteps and resets userInfo.tutorialStep to 0, so the game
     * starts at the first step; each test calls it before startGame.
     */
    private void inTutorial(String steps) throws Exception {
        world.put("tutorialSteps", new JSONArray(steps));
        world.getJSONObject("userInfo").put("tutorialStep", 0);
    }

    @Test
    public void stepsAdvanceOnTheOrderSlotTapAndTheOrderButtonAndShowTheirArrows() throws Exception {
        inTutorial("[{action:tapOnOrderSlot,message:'Tap this slot',allowed:{orderSlot:1,orderSlotList:true},"
                + "arrows:[{tutorialArrow:orderSlot,index:1,repeatCount:2}]},"
                + "{action:tapOnCatalog,message:'Tap Order',toolsAllowed:true,arrows:[{tutorialArrow:orderButton,repeatCount:3},{coordinates:{x:4,z:3}}]},"
                + "{action:tapOnCollection,allowed:{orderSlotList:true}}]");
        startGame();
        OrderSlotActivity slots = GiftTest.open(game, OrderSlotActivity.class);
        assertEquals("Tap this slot", slots.tutorialLabel().getText().toString());
        assertEquals("the page shows the step's slot arrow", View.VISIBLE, slots.tutorialArrow.getVisibility());
        // The step's repeatCount of 2 shows up as 4 on the animation, just as 3 becomes 6 below.
        assertEquals(4, shadowOf(slots.tutorialArrow).getAnimations().get(0).getRepeatCount());
        List<View> views = ((PagedGridView) slots.findViewById(R.id.scroll_view)).getItemViews();
        // Only the slot at index 1 is enabled, matching the first step's allowed.orderSlot of 1.
        for (int i = 0; i < views.size(); i++)
            assertEquals(i == 1, views.get(i).findViewById(R.id.item_button).isEnabled());

        // Tapping the allowed slot moves to the second step, whose allowed block has no orderSlot,
        // so the slot page finishes.
        views.get(1).findViewById(R.id.item_button).performClick();
        assertTrue("a step without order slots leaves the page", slots.isFinishing());
        assertEquals("Tap Order", ((TextView) game.findViewById(R.id.tutorial_label)).getText().toString());
        // The second step has no navigationAllowed, so navigation is hidden; the other test sets
        // it and sees VISIBLE.
        assertEquals(View.INVISIBLE, game.findViewById(R.id.navigation_view).getVisibility());
        assertTrue(game.orderButton.isShown());
        assertTrue(game.orderButton.isEnabled());
        assertFalse(game.mainMenuButton.isEnabled());
        // A disabled button is drawn at alpha 128, against 255 for an enabled one at the end of
        // the other test.
        assertEquals(128, game.mainMenuButton.getBackground().getAlpha());
        assertEquals(View.VISIBLE, game.catalogArrowView.getVisibility());
        assertEquals(6, shadowOf(game.catalogArrowView).getAnimations().get(0).getRepeatCount());
        // Keeps the last star with a TutorialArrowModel, the world arrow from the step's
        // coordinates entry {x:4, z:3}.
        DriveStar arrow = null;
        for (DriveStar star : DriveEngine.currentScene.stars)
            if (star.model instanceof TutorialArrowModel)
                arrow = star;
        assertEquals("4.0,3.0", arrow.getPosition().x + "," + arrow.getPosition().z);
        assertFalse(arrow.model.isHidden());

        // Tapping Order finishes the second step, so its catalog arrow is hidden and the slot page
        // does not open again.
        game.orderButton.performClick();
        assertEquals(View.INVISIBLE, game.catalogArrowView.getVisibility());
        GiftTest.open(game, OrderSlotActivity.class);
        assertNull("the order slots open once", shadowOf(game).getNextStartedActivity());
        passTime(31);
        // Two taps have passed two steps, so the saved step index is 2, read only after
        // passTime(31).
        assertEquals(2, savedWorld().getJSONObject("userInfo").getInt("tutorialStep"));
    }

    /**
     * Returns the first board cell holding the item id, or null if none does.
     */
    private static Cell cellOf(int itemId) {
        for (Cell cell : Board.currentBoard().getCells())
            if (cell.getItem().id == itemId)
                return cell;
        return null;
    }

    @Test
    public void gatesFollowTheStepInsideTheTutorialAndAreOpenOutside() throws Exception {
        inTutorial("[{action:marketSelectedItem,navigationAllowed:true,allowed:{market:{categoryId:10,catalogId:7,itemId:301},orderSlot:2}},"
                + "{action:tapOnCollection,allowed:{orderSlot:1}}]");
        startGame();
        TutorialParser tutorial = TutorialParser.instance();
        // Catalog, item and slot gates come straight from the first step's allowed block.
        assertEquals(7, tutorial.enabledCatalogId());
        assertEquals(301, tutorial.enabledCatalogItemId());
        assertEquals(2, tutorial.enabledOrderSlotIndex());
        assertFalse(game.marketButton.isEnabled());
        assertFalse(game.marketTabView.buttons[MarketTabView.DONE_BUTTON].isEnabled());
        assertEquals(View.VISIBLE, game.findViewById(R.id.navigation_view).getVisibility());
        GameController.instance().selectedCell = cellOf(301);
        // marketAllowed holds only while the selected cell carries the allowed item 301.
        assertTrue(tutorial.marketAllowed());
        GameController.instance().selectedCell = cellOf(110);
        assertFalse(tutorial.marketAllowed());

        // Picking the wrong item 110 does not advance, so catalog 7 stays enabled.
        tutorial.marketSelectedItem(110);
        tutorial.tappedOnCatalog();
        assertEquals(7, tutorial.enabledCatalogId());
        // Picking 301 advances to the last step: no market gates (-1), slot 1, navigation hidden.
        tutorial.marketSelectedItem(301);
        assertFalse(tutorial.marketAllowed());
        assertEquals(-1, tutorial.enabledCatalogId());
        assertEquals(1, tutorial.enabledOrderSlotIndex());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.navigation_view).getVisibility());

        // Passing the last step leaves the tutorial; a further tap keeps the step at 2, the step
        // count.
        tutorial.tappedOnCollection();
        assertFalse(tutorial.isUserInTutorial());
        tutorial.tappedOnCollection();
        assertEquals(2, GameContext.instance().userInfo.tutorialStep);
        GameController.instance().selectedCell = null;
        // Outside the tutorial every gate is open: -1 ids, full-alpha market button, tutorial view
        // gone.
        assertTrue(tutorial.marketAllowed());
        assertEquals(-1, tutorial.enabledCatalogId());
        assertEquals(-1, tutorial.enabledCatalogItemId());
        assertEquals(-1, tutorial.enabledOrderSlotIndex());
        assertTrue(game.marketButton.isEnabled());
        assertEquals(255, game.marketButton.getBackground().getAlpha());
        assertEquals(View.GONE, game.findViewById(R.id.tutorial_view).getVisibility());
    }
}
