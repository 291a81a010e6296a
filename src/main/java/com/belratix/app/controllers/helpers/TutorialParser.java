/*
 * Applies the current tutorial step's rules to the game screen and the order-slot screen. One
 * shared instance reads the step data held by its base class: the `allowed` dictionary and the
 * `arrows` list. It turns that data into enabled or dimmed buttons, navigation visibility,
 * flashing arrows, map arrows and messages. Where a change targets views, it checks whether the
 * current activity is an OrderSlotActivity and otherwise uses the GameActivity. Outside the
 * tutorial, tap callbacks do nothing and the queries return fixed defaults: -1, false, or true for
 * the market.
 */
package com.belratix.app.controllers.helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.OrderSlotActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.controllers.helpers.TutorialParserBase;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.TutorialArrowModel;

import java.util.ArrayList;

public class TutorialParser extends TutorialParserBase {
    private static TutorialParser instance = null;
    private static final String TAP_ON_CATALOG_ACTION = "tapOnCatalog";
    private static final String TAP_ON_ORDER_SLOT_ACTION = "tapOnOrderSlot";
    private static final String TAP_ON_COLLECTION_ITEM_ACTION = "tapOnCollectionItem";
    private static final String TAP_ON_COLLECTION_ACTION = "tapOnCollection";
    /**
     * Added to both server x and z in showArrows; at 0 the coordinates pass through unchanged.
     */
    private final int RESTAURANT_TUTORIAL_PARSER_ARROW_OFFSET = 0;

    /**
     * Creates the instance on first call and returns that same object on every later call.
     */
    public static TutorialParser instance() {
        if (instance == null) {
            instance = new TutorialParser();
        }
        return instance;
    }

    /**
     * Re-applies the tutorial rules to the game screen's controls, then to the order-slot screen.
     * Outside the tutorial, orderListAllowed() is false and enabledCatalogId() is -1. So if the
     * order-slot screen is open, the user is sent back to the game screen.
     */
    public void refreshViews() {
        GameActivity gvc = CallCenter.getGameActivity();

        if (navigationAllowed()) {
            gvc.showNavigationView();
        } else {
            gvc.hideNavigationView();
        }

        // Enable or disable buttons
        setViewEnabled(gvc.orderButton, toolsAllowed());
        // The main menu, market and avatar buttons are enabled exactly when the user is not in the
        // tutorial.
        setViewEnabled(gvc.mainMenuButton, !isUserInTutorial());
        setViewEnabled(gvc.marketButton, !isUserInTutorial());
        setViewEnabled(gvc.customizeAvatarButton, !isUserInTutorial());
        setViewEnabled(gvc.visitorHomeButton, homeButtonAllowed());
        // This button only has its enabled flag set; its visibility and background alpha are left
        // as they are.
        CallCenter.getGameActivity().marketTabView.buttons[GameActivity.MarketTabView.DONE_BUTTON].setEnabled(doneButtonAllowed());

        S8Activity currentActivity = (S8Activity) AppBase.instance().currentActivity();
        // When the list is allowed, an open order-slot screen is refreshed in place; otherwise the
        // order slots are opened over the game screen.
        if (orderListAllowed()) {
            if (currentActivity instanceof OrderSlotActivity) {
                OrderSlotActivity osvc = (OrderSlotActivity) currentActivity;
                osvc.updateViews();
            } else {
                gvc.showOrderSlots(null);
            }
        } else if (currentActivity instanceof OrderSlotActivity && enabledCatalogId() == -1) {
            AppBase.jumpToPage("GameActivity", 0, R.anim.slide_down, AppBase.menuSlideInSound);
        }
    }
    /**
     * Disabled views stay visible but are dimmed to alpha 128 of 255, about half opacity.
     */
    private static void setViewEnabled(View view, boolean enabled) {
        view.setVisibility(View.VISIBLE);
        view.setEnabled(enabled);
        view.getBackground().setAlpha(enabled ? 255 : 128);
    }

    /**
     * Hides the catalog arrow and any order-slot arrow, clears the previous map arrows, then
     * rebuilds from `arrows`. While the order-slot screen is current, tutorialArrowView refers to
     * that screen's arrow. So an "orderButton" entry flashes that arrow instead of the catalog
     * one.
     */
    public void showArrows() {
        GameActivity gvc = CallCenter.getGameActivity();

        ImageView tutorialArrowView = gvc.catalogArrowView;
        tutorialArrowView.setVisibility(View.INVISIBLE);

        if (AppBase.instance().currentActivity() instanceof OrderSlotActivity) {
            OrderSlotActivity osvc = (OrderSlotActivity) AppBase.instance().currentActivity();
            tutorialArrowView = osvc.tutorialArrow;
            tutorialArrowView.setVisibility(View.INVISIBLE);
        }

        // clear and destroy any existing arrows (including assigned views)
        if (arrowsInPlay != null) {
            for (TutorialArrowModel eachArrow : arrowsInPlay) {
                eachArrow.clearAssociatedView();
            }
        }
        // A new list replaces the old one after its views are cleared, so arrows from an earlier
        // step do not linger.
        arrowsInPlay = new ArrayList<TutorialArrowModel>();

        // this checks game state to know which arrows to show
        if ((arrows != null) && (arrows.isEmpty() == false)) {
            for (StormHashMap eachArrowDict : arrows) {
                // arrow will point at element name or actual location (not both)
                String tutorialArrow = eachArrowDict.getString("tutorialArrow");
                if (tutorialArrow.length() > 0)
                {
                    // Shown for any non-empty name, including names other than the two handled
                    // below.
                    tutorialArrowView.setVisibility(View.VISIBLE);
                    int repeatCount = eachArrowDict.getInt("repeatCount");
                    if (tutorialArrow.equals("orderButton")) {
                        // The count is doubled before it is passed on; for example, a repeatCount
                        // of 3 becomes 6.
                        flashArrow(tutorialArrowView, repeatCount * 2);
                    } else if (tutorialArrow.equals("orderSlot")) {
                        int index = eachArrowDict.getInt("index");
                        S8Activity currentActivity = (S8Activity) AppBase.instance().currentActivity();
                        if (currentActivity instanceof OrderSlotActivity) {
                            ((OrderSlotActivity) currentActivity).showTutorialArrow(index, repeatCount * 2);
                        }
                    }
                    // An entry with a name skips the coordinates branch, so if an entry has both,
                    // only the name is used.
                    continue;
                }

                StormHashMap coordinatesDict = eachArrowDict.getDictionary("coordinates");
                // An entry with neither a name nor non-empty coordinates adds nothing.
                if ((coordinatesDict != null) && coordinatesDict.isEmpty() == false) {
                    TutorialArrowModel arrow = new TutorialArrowModel();
                    // For example, x=12 and z=7 with the zero offset give serverPointToVertex(12,
                    // 7).
                    Vertex vertex = Vertex.serverPointToVertex(coordinatesDict.getInt("x") + RESTAURANT_TUTORIAL_PARSER_ARROW_OFFSET, coordinatesDict.getInt("z") + RESTAURANT_TUTORIAL_PARSER_ARROW_OFFSET );
                    arrow.setPosition(vertex);
                    // The arrow only goes into arrowsInPlay; no view is assigned to it here.
                    arrow.setHidden(false);

                    arrowsInPlay.add(arrow);
                }
            }
        }
    }

    /**
     * Outside the tutorial the result is true. Inside it, the result is false when there is no
     * `allowed` data or no "market" entry. A categoryId of 10 makes the result depend on whether
     * the selected cell's item is a stove; any other category stays true.
     */
    public boolean marketAllowed() {
        boolean result = true;
        if (isUserInTutorial()) {
            if (allowed != null) {
                StormHashMap market = allowed.getDictionary("market");
                if (market == null) {
                    result = false;
                } else if (market instanceof StormHashMap) {
                    if (market.getInt("categoryId") == 10) {
                        result = GameController.instance().selectedCell.getItem().isStove();
                    }
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Each tap callback reports its action name only while the user is in the tutorial.
     */
    public void tappedOnCatalog() {
        if (isUserInTutorial()) {
            actionPerformed(TAP_ON_CATALOG_ACTION);
        }
    }

    public void tappedOnOrderSlot() {
        if (isUserInTutorial()) {
            actionPerformed(TAP_ON_ORDER_SLOT_ACTION);
        }
    }

    public void tappedOnCollection() {
        if (isUserInTutorial()) {
            actionPerformed(TAP_ON_COLLECTION_ACTION);
        }
    }

    public void tappedOnCollectionItem() {
        if (isUserInTutorial()) {
            actionPerformed(TAP_ON_COLLECTION_ITEM_ACTION);
        }
    }

    /**
     * Returns -1 outside the tutorial or without `allowed` data; otherwise returns the "orderSlot"
     * value.
     */
    public int enabledOrderSlotIndex() {
        int result = -1;
        if (isUserInTutorial() && allowed != null) {
            result = allowed.getInt("orderSlot");
        }
        return result;
    }

    /**
     * refreshViews uses this value: -1 there, together with a disallowed order list, sends the
     * user from the order-slot screen back to the game screen.
     */
    public int enabledCatalogId() {
        int result = -1;
        if (isUserInTutorial() && allowed != null) {
            StormHashMap market = allowed.getDictionary("market");
            if (market != null) {
                result = market.getInt("catalogId");
            }
        }
        return result;
    }

    /**
     * Follows the same -1 rule as enabledCatalogId, but reads the market "itemId".
     */
    public int enabledCatalogItemId() {
        int result = -1;
        if (isUserInTutorial() && allowed != null) {
            StormHashMap market = allowed.getDictionary("market");
            if (market != null) {
                result = market.getInt("itemId");
            }
        }
        return result;
    }

    /**
     * Defaults to false outside the tutorial, which closes the order-slot path in refreshViews.
     */
    public boolean orderListAllowed() {
        boolean result = false;
        if (isUserInTutorial() && allowed != null) {
            result = allowed.getBoolean("orderSlotList");
        }
        return result;
    }

    /**
     * Records every message passed to showMessage, including null, whichever screen ends up
     * showing it.
     */
    private String mostRecentMessage = "";

    /**
     * On the order-slot screen, the label is updated only for a non-null message that differs from
     * the current text. showTutorial runs again only when the tutorial view is already visible, so
     * a hidden panel is not reopened. On other screens the message goes to the base class.
     */
    protected void showMessage(String message) {
        mostRecentMessage = message;
        S8Activity currentActivity = (S8Activity) AppBase.instance().currentActivity();
        if (currentActivity instanceof OrderSlotActivity) {
            OrderSlotActivity osvc = (OrderSlotActivity) currentActivity;
            TextView tutorialLabel = osvc.tutorialLabel();
            if (message != null && !message.equals(tutorialLabel.getText())) {
                tutorialLabel.setText(message);
                View tutorialView = osvc.tutorialView();
                if (tutorialView.getVisibility() == View.VISIBLE) {
                    osvc.showTutorial();
                }
            }
        } else {
            super.showMessage(message);
        }
    }

    /**
     * Returns the last message even when the base class displayed it or the label was not changed.
     */
    public String getMostRecentMessage() {
        return mostRecentMessage;
    }
}
