package com.belratix.app.controllers.helpers;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.view.OrderSlotView;
import com.belratix.base.activity.CallCenter;

/**
 * Place mode for collecting a ready order: the order slot view that started it, and the tap on a
 * display or rack that collects the order onto it.
 */
public class FashionOrderSelectionHandler {
    private static FashionOrderSelectionHandler instance = null;

    public OrderSlotView currentOrderSlotView;

    public static FashionOrderSelectionHandler instance() {
        if (instance == null) {
            instance = new FashionOrderSelectionHandler();
        }
        return instance;
    }

    /**
     * In place mode, a display or rack that is empty or holds the order's item takes the order
     * (BoardManager.collectOrder), and place mode ends. Returns true when the order was collected.
     */
    public boolean cellTapped(Cell cell) {
        OrderSlotView slotView = currentOrderSlotView;
        if (slotView == null || !BoardManager.instance().collectOrder(slotView.orderSlot, cell)) {
            return false;
        }
        currentOrderSlotView = null;
        GameActivity ga = CallCenter.getGameActivity();
        ga.fadeAllButDisplays = false;
        ga.fadeAllButRacks = false;
        ga.refreshCounters();
        ga.hideInfoMessage();
        if (slotView.orderSlotDelegate != null) {
            slotView.orderSlotDelegate.hideInfoMessage();
        }
        if (slotView.refreshDelegate != null) {
            slotView.refreshDelegate.refresh();
        }
        return true;
    }
}
