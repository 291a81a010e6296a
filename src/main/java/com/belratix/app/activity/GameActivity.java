/*
 * Runs the shop's game screen: it wires the header labels, the navigation buttons and the game
 * view, logs in through ServerClient, and hands the response to GameController before starting the
 * game loop and the tutorial. Board taps are routed in tappedOnBoardPoint to one of three paths:
 * collecting an order while FashionOrderSelectionHandler holds a slot view, placing the current
 * item while mode is 1 or 6, or selecting a cell. Placing takes two taps and shares state with
 * Cursor and ConfirmModel: the first tap attaches a suggested cell, a second tap on the same point
 * buys it through BoardManager, and leavePlacingMode resets all three together. The header is
 * redrawn from GameContext's user info on game data updates and on resume.
 */
package com.belratix.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.FashionOrderSelectionHandler;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ItemDetailsView;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.PostGameDataUpdateDelegate;
import com.belratix.dolphin.controllers.ServerClient;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.GLView;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.ChangeAvatarDialogView;
import com.belratix.dolphin.view.DialogView;

import java.util.Locale;

/**
 * The game screen: the shop in the game view, the header, the navigation buttons, and the modes
 * for placing a bought item (market 1, plant 6) and for collecting an order (the fade flags).
 */
public class GameActivity extends S8Activity implements GLView.TapListener, PostGameDataUpdateDelegate {

    /**
     * The bar shown while placing a bought item. Only the done button (index 9) exists.
     */
    public static class MarketTabView {
        public static final int DONE_BUTTON = 9;
        public final View view;
        public final View[] buttons = new View[DONE_BUTTON + 1];

        MarketTabView(View view, View doneButton) {
            this.view = view;
            buttons[DONE_BUTTON] = doneButton;
        }
    }

    // The category slots the market sells; the gift page has its own.
    private static final int[] MARKET_CATEGORIES = { 3, 7 };

    public View orderButton;
    public View mainMenuButton;
    public View marketButton;
    public View customizeAvatarButton;
    public View visitorHomeButton;
    public MarketTabView marketTabView;
    public ImageView catalogArrowView;
    // 0 normal, 1 market (placing a bought item with the market tab), 6 plant (placing).
    public int mode;
    /**
     * Display and rack fade flags for order collection; FashionOrderSelectionHandler clears both
     * after an order is collected and then calls refreshCounters so the counters redraw.
     */
    public boolean fadeAllButDisplays;
    public boolean fadeAllButRacks;

    private RelativeLayout root;
    private GLView glView;
    private TextView cashLabel;
    private TextView fpLabel;
    private TextView ratingLabel;
    private TextView levelLabel;
    private TextView infoMessageLabel;
    private View navigationView;
    private View tutorialView;
    private TextView tutorialLabel;
    private ImageView tutorialGuideImage;
    private ItemDetailsView itemDetailsView;
    /**
     * The item being placed, set through setCurrentItemId and read by placeCurrentItem and
     * isPlacingGroundTile; an id that Item.loadById cannot load makes both do nothing.
     */
    private int currentItemId;

    /**
     * One Runnable instance is kept so that showInfoMessage can cancel the pending hide before
     * posting a new one.
     */
    private final Runnable hideInfoMessageTask = new Runnable() {
        public void run() {
            hideInfoMessage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so that helpers such as FashionOrderSelectionHandler can reach this
        // activity through CallCenter.getGameActivity.
        CallCenter.setGameActivity(this);
        setContentView(R.layout.game_activity);

        root = (RelativeLayout) findViewById(R.id.game_root);
        glView = (GLView) findViewById(R.id.game_view);
        glView.setTapListener(this);
        cashLabel = (TextView) findViewById(R.id.cash_label);
        fpLabel = (TextView) findViewById(R.id.fp_label);
        ratingLabel = (TextView) findViewById(R.id.rating_label);
        levelLabel = (TextView) findViewById(R.id.level_label);
        infoMessageLabel = (TextView) findViewById(R.id.info_message_label);
        navigationView = findViewById(R.id.navigation_view);
        tutorialView = findViewById(R.id.tutorial_view);
        tutorialLabel = (TextView) findViewById(R.id.tutorial_label);
        tutorialGuideImage = (ImageView) findViewById(R.id.tutorial_guide_image);
        catalogArrowView = (ImageView) findViewById(R.id.catalog_arrow);
        marketTabView = new MarketTabView(findViewById(R.id.market_tab_view), findViewById(R.id.market_done_button));
        itemDetailsView = new ItemDetailsView(this);
        root.addView(itemDetailsView);

        orderButton = findViewById(R.id.order_button);
        mainMenuButton = findViewById(R.id.main_menu_button);
        marketButton = findViewById(R.id.market_button);
        customizeAvatarButton = findViewById(R.id.customize_avatar_button);
        visitorHomeButton = findViewById(R.id.visitor_home_button);
        // A single listener serves all six buttons; buttonPressed tells them apart by identity,
        // and the market done button falls through to its final branch.
        View.OnClickListener buttonListener = new View.OnClickListener() {
            public void onClick(View v) {
                buttonPressed(v);
            }
        };
        for (View button : new View[] { orderButton, mainMenuButton, marketButton, customizeAvatarButton,
                visitorHomeButton, marketTabView.buttons[MarketTabView.DONE_BUTTON] }) {
            button.setOnClickListener(buttonListener);
        }

        StormHashMap login = ServerClient.login();
        // Without a login response the method stops here: no login data is processed, the game
        // loop timer is not started, no update delegates are registered and the tutorial is not
        // shown.
        if (login == null) {
            showInfoMessage(R.string.game_no_server, 0, 0);
            return;
        }
        // The login data is processed before the game loop starts and before the delegates are
        // registered, so the first loop tick and the first header refresh work on loaded data.
        GameController.instance().processLoginResponse(login);
        GameController.instance().setupGameLoopTimer();
        // Both the "userInfo" and the "board" updates end in gameDataDidUpdate, which redraws the
        // whole header whichever key changed.
        GameController.instance().registerPostGameDataUpdateDelegate("userInfo", this);
        GameController.instance().registerPostGameDataUpdateDelegate("board", this);
        AppBase.hasLoaded = true;
        TutorialParser.instance().showCurrentStep();
    }

    private void buttonPressed(View v) {
        if (v == orderButton) {
            // In the tutorial the catalog is the order button; a step that lists the order slots
            // opens them itself.
            TutorialParser.instance().tappedOnCatalog();
            // When the step's check returns false, the order slot page opens here; when it returns
            // true, this button does not open it.
            if (!TutorialParser.instance().orderListAllowed()) {
                showOrderSlots(v);
            }
        } else if (v == mainMenuButton) {
            AppBase.jumpToPage("MainMenuActivity", R.anim.slide_up, 0, AppBase.menuSlideInSound);
        } else if (v == marketButton) {
            // Outside the steps that allow it the market button does nothing, and no message is
            // shown.
            if (TutorialParser.instance().marketAllowed()) {
                showMarketMenu();
            }
        } else if (v == customizeAvatarButton) {
            ChangeAvatarDialogView view = new ChangeAvatarDialogView(this);
            view.show();
            view.refresh();
            // While the avatar dialog is up, the game loop's update rate is set to 6.0 and the
            // game view stops rendering.
            GameController.instance().setUpdateRate(6.0f);
            glView.stopRendering();
        } else if (v == visitorHomeButton) {
            GameController.instance().goHome();
        } else {
            // Only the market tab's done button reaches this branch, so pressing it ends placing
            // without buying.
            leavePlacingMode();
        }
    }

    @Override
    public void gameDataDidUpdate(String key) {
        refreshHeader();
    }

    /** Customers pay while a page covers the game; the header catches up when the game is in front again. */
    @Override
    protected void onResume() {
        super.onResume();
        refreshHeader();
    }

    // ---- header

    public void refreshHeader() {
        // The null sender is passed on as is, because refreshCashAndFpLabel only reads the user
        // info.
        refreshCashAndFpLabel(null);
        refreshRating();
        UserInfo userInfo = GameContext.instance().userInfo;
        if (userInfo != null) {
            levelLabel.setText(getString(R.string.game_level, userInfo.getLevel()));
        }
        // The home button shows only while the current board is a foreign one, for example after
        // MainMenuActivity.visitNeighbor, and is removed from the layout otherwise.
        visitorHomeButton.setVisibility(GameContext.instance().isCurrentBoardForeign() ? View.VISIBLE : View.GONE);
    }

    public void refreshRating() {
        UserInfo userInfo = GameContext.instance().userInfo;
        if (userInfo != null) {
            ratingLabel.setText(getString(R.string.game_rating, userInfo.happiness));
        }
    }

    /**
     * Looked up by name when a customer pays (Avatar.cashOut).
     */
    public void refreshCashAndFpLabel(View sender) {
        UserInfo userInfo = GameContext.instance().userInfo;
        if (userInfo != null) {
            cashLabel.setText(getString(R.string.game_cash, StringUtil.stringWithAmount(userInfo.cash)));
            fpLabel.setText(getString(R.string.game_fp, StringUtil.stringWithAmount(userInfo.favorAmount)));
        }
    }

    /**
     * The "+cash" label over a board point, looked up by name when a customer pays
     * (Avatar.cashOut). It fades after two seconds.
     */
    public void showAnimatedLabel(long coins, long jewels, long xp, long karma, Vertex grid) {
        final TextView label = new TextView(this);
        // The sign is always shown and thousands are grouped in English style, so 1500 becomes
        // "+1,500" and -20 becomes "-20"; only the coins amount is shown.
        label.setText(String.format(Locale.ENGLISH, "%+,d", coins));
        label.setTextColor(0xFFFFD700);
        CGPoint center = DriveEngine.currentScene.screenCoordinatesForVertex(grid);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The label's top-left corner is placed at the board point's screen position from the
        // current scene.
        params.setMargins((int) center.x, (int) center.y, 0, 0);
        root.addView(label, params);
        // The removal is posted on the label itself, so each label removes only itself two seconds
        // after it was added.
        label.postDelayed(new Runnable() {
            public void run() {
                root.removeView(label);
            }
        }, 2000);
    }

    // ---- messages and navigation

    public void showInfoMessage(int messageId, int placementStyle, int belowObjectId) {
        showInfoMessage(getString(messageId), placementStyle, belowObjectId);
    }

    /**
     * Shows the message under the header for five seconds.
     */
    public void showInfoMessage(String message, int placementStyle, int belowObjectId) {
        infoMessageLabel.setText(message);
        infoMessageLabel.setVisibility(View.VISIBLE);
        // Cancelling the pending hide before posting restarts the five-second timer: with messages
        // at 0 s and 4 s, the label hides at 9 s instead of taking the second message away at 5 s.
        infoMessageLabel.removeCallbacks(hideInfoMessageTask);
        infoMessageLabel.postDelayed(hideInfoMessageTask, 5000);
    }

    public void hideInfoMessage() {
        infoMessageLabel.setVisibility(View.GONE);
    }

    /**
     * The tutorial's message with the guide; null hides it.
     */
    public void showTutorialMessage(String message) {
        // An empty string hides the tutorial view just as null does.
        if (message == null || message.length() == 0) {
            tutorialView.setVisibility(View.GONE);
            return;
        }
        tutorialLabel.setText(message);
        tutorialGuideImage.setImageResource(GameContext.instance().appConstants.guideImagePath());
        tutorialView.setVisibility(View.VISIBLE);
    }

    public void showNavigationView() {
        navigationView.setVisibility(View.VISIBLE);
    }

    public void hideNavigationView() {
        // INVISIBLE keeps the navigation bar's space in the layout, whereas GONE would let the
        // views around it shift.
        navigationView.setVisibility(View.INVISIBLE);
    }

    /**
     * In the tutorial the page shows the current step's arrows when it opens.
     */
    public void showOrderSlots(Object sender) {
        // Outside the tutorial null is handed on in place of the callback, so the order slot page
        // gets no arrow callback in that case.
        CallCenter.set("OrderSlotActivity", "tutorialCallbackOnResume", !TutorialParser.instance().isUserInTutorial() ? null
                : new Runnable() {
                    public void run() {
                        TutorialParser.instance().showArrows();
                    }
                });
        AppBase.jumpToPage("OrderSlotActivity", R.anim.slide_up, 0, AppBase.menuSlideInSound);
    }

    /**
     * The market's categories, one button each; the market opens on the chosen one.
     */
    private void showMarketMenu() {
        final DialogView menu = new DialogView(this);
        String[] names = getResources().getStringArray(R.array.market_categories);
        // Category names are paired with MARKET_CATEGORIES by index, so the market_categories
        // array needs at least as many entries as there are categories.
        for (int i = 0; i < MARKET_CATEGORIES.length; i++) {
            // Each button's Runnable captures its own final copy of the category, so a button for
            // slot 7 always opens the market on 7.
            final int category = MARKET_CATEGORIES[i];
            menu.addButton(names[i], new Runnable() {
                public void run() {
                    // The menu is closed before the category is stored and the market page is
                    // opened.
                    menu.close();
                    CallCenter.set("MarketActivity", "currentCategory", category);
                    AppBase.jumpToPage("MarketActivity", R.anim.slide_up, 0, AppBase.menuSlideInSound);
                }
            });
        }
        menu.show();
    }

    public GLView getGLView() {
        return glView;
    }

    public ItemDetailsView getItemDetailsView() {
        return itemDetailsView;
    }

    // ---- modes

    public void setCurrentItemId(int itemId) {
        currentItemId = itemId;
    }

    public void setMarketMode() {
        mode = 1;
        marketTabView.view.setVisibility(View.VISIBLE);
        // Entering market mode redraws the counters straight away; plant mode below does not call
        // refreshCounters.
        refreshCounters();
    }

    public void setPlantMode() {
        mode = 6;
        marketTabView.view.setVisibility(View.VISIBLE);
    }

    public void marketViewDidClose() {
        refreshHeader();
    }

    public boolean isMarketTabMode() {
        return mode == 1;
    }

    public boolean isPlacingGroundTile() {
        Item item = Item.loadById(currentItemId);
        // True only while placing in either mode with an item that loads and whose type is
        // "ground"; an id that fails to load gives false.
        return (mode == 1 || mode == 6) && item != null && "ground".equals(item.type);
    }

    private void leavePlacingMode() {
        mode = 0;
        // Clearing the cursor and the confirm suggestion together removes the suggested cell that
        // placeCurrentItem attached, so no half-placed item is left on the board.
        Cursor.instance().setAttachedCell(null);
        ConfirmModel.instance().removeSuggestion();
        marketTabView.view.setVisibility(View.GONE);
        hideInfoMessage();
        refreshCounters();
    }

    // ---- the board

    /**
     * Counters and racks redraw after the fade flags or the mode change.
     */
    public void refreshCounters() {
        // Cells are filtered on the item's isCounter check, and refreshView is called only for
        // those cells.
        for (Cell cell : Board.currentBoard().getCells()) {
            if (cell.getItem().isCounter()) {
                cell.refreshView();
            }
        }
    }

    public int getNumberOfFreeDisplaysForItem(int itemId) {
        return numberOfFreeCellsForItem(itemId, false);
    }

    public int getNumberOfFreeRacksForItem(int itemId) {
        return numberOfFreeCellsForItem(itemId, true);
    }

    // Displays (counters that are not racks) or racks that are empty or hold the item.
    private int numberOfFreeCellsForItem(int itemId, boolean racks) {
        int count = 0;
        for (Cell cell : Board.currentBoard().getCells()) {
            Item item = cell.getItem();
            // A cell counts when its rack flag matches the kind asked for and it is empty
            // (secondaryItemId zero or below) or already holds the item. Example: with an empty
            // display, a display holding item 5 and an empty rack, item 5 has 2 free displays and
            // 1 free rack, while item 9 has 1 free display.
            if (item.isCounter() && item.isRack() == racks && (cell.secondaryItemId <= 0 || cell.secondaryItemId == itemId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * In place mode the tap collects the order onto a display or rack. While placing, a free point
     * gets the item under the cursor with the confirm icon, and a second tap there buys it; an
     * occupied point is refused. Otherwise the tapped cell is selected and its details shown.
     */
    @Override
    public void tappedOnBoardPoint(int x, int z) {
        Board board = Board.currentBoard();
        if (board == null) {
            return;
        }
        // The cell may be null when nothing covers the point; it is passed on unchanged to the
        // order handler or to the selection.
        Cell cell = board.cellAt(x, z);
        // Order collection takes priority over placing; while placing on a foreign board, the tap
        // falls through to plain selection.
        if (FashionOrderSelectionHandler.instance().currentOrderSlotView != null) {
            FashionOrderSelectionHandler.instance().cellTapped(cell);
        } else if ((mode == 1 || mode == 6) && !GameContext.instance().isCurrentBoardForeign()) {
            placeCurrentItem(board, x, z);
        } else {
            GameController.instance().setSelectedCell(cell);
            itemDetailsView.showForCell(cell);
        }
    }

    private void placeCurrentItem(Board board, int x, int z) {
        Item item = Item.loadById(currentItemId);
        if (item == null) {
            return;
        }
        Cell suggested = Cursor.instance().getAttachedCell();
        // A second tap counts only when the suggested cell's x and z equal the tapped point times
        // 120: a tap at (2, 3) matches a cell at (240, 360). This check runs before the footprint
        // check below.
        if (suggested != null && suggested.x == x * 120 && suggested.z == z * 120) {
            // When buyCell returns null, the message is shown and placing mode, the cursor and the
            // suggestion all stay as they are, so the player can tap again.
            if (BoardManager.instance().buyCell(item, x, z) != null) {
                leavePlacingMode();
            } else {
                showInfoMessage(R.string.game_cannot_buy, 0, 0);
            }
            return;
        }
        // Every point of the item's footprint is checked starting at the tapped top-left point: a
        // 2-by-1 item tapped at (4, 3) checks (4, 3) and (5, 3), and any point off the board or
        // under a cell refuses the whole placement.
        for (int px = x; px < x + item.width; px++) {
            for (int pz = z; pz < z + item.height; pz++) {
                if (px < 0 || pz < 0 || px >= board.width || pz >= board.height || board.isBoardTakenByCell(px, pz)) {
                    showInfoMessage(R.string.game_point_taken, 0, 0);
                    return;
                }
            }
        }
        // A new suggestion replaces any earlier one on both the cursor and the confirm model, so
        // tapping another free spot moves the suggestion.
        Cell cell = new Cell(item.id, x, z);
        Cursor.instance().setAttachedCell(cell);
        ConfirmModel.instance().setAttachedCell(cell);
    }
}
