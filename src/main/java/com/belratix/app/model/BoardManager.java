package com.belratix.app.model;

import com.belratix.app.view.ItemMasteryDialogView;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.ItemMastery;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.model.UserItemMastery;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The operations that change the board, each queuing its change events: a changed cell goes to
 * the server as the whole cell at "board.cells.<id>" (only for the player's own board).
 */
public class BoardManager
{
    private static BoardManager instance;

    // counters whose stock changed since the last flush
    private final Set<Cell> cachedQuantityChanges = new LinkedHashSet<Cell>();

    public static BoardManager instance()
    {
        if (instance == null)
            instance = new BoardManager();
        return instance;
    }

    private void saveCell(Cell cell)
    {
        GameContext gc = GameContext.instance();
        if (cell.board != null && cell.board == gc.homeBoard)
            gc.addChangeEvent(new ChangeEvent("board.cells." + cell.id, cell.toMap()));
    }

    // counters and racks holding stock
    public List<Cell> nonEmptyCounters()
    {
        List<Cell> counters = new ArrayList<Cell>();
        for (Cell c : Board.currentBoard().getCells()) {
            if (c.getItem().isCounter() && c.secondaryItemId > 0 && c.state > 0)
                counters.add(c);
        }
        return counters;
    }

    // Sets the counter's stock; an empty counter holds nothing. Sent by flushCachedQuantityChanges.
    public void updateCounter(Cell counter, int quantity)
    {
        if (quantity <= 0) {
            quantity = 0;
            counter.secondaryItemId = 0;
        }
        counter.state = quantity;
        cachedQuantityChanges.add(counter);
        counter.refreshView();
    }

    // Queues the changed counters, and with them the cash their sales earned.
    public void flushCachedQuantityChanges()
    {
        if (cachedQuantityChanges.isEmpty())
            return;
        for (Cell c : cachedQuantityChanges)
            saveCell(c);
        cachedQuantityChanges.clear();
        GameContext gc = GameContext.instance();
        gc.addChangeEvent(new ChangeEvent("userInfo.cash", gc.userInfo.cash));
    }

    void setBoardTakenByAvatar(boolean taken, int x, int z)
    {
        Board.currentBoard().setTakenByAvatar(taken, x, z);
    }

    private boolean pay(Item item)
    {
        GameContext gc = GameContext.instance();
        return item.favorCost > 0 ? gc.spendFavor(item.favorCost) : gc.spendCash(item.cost);
    }

    private void addExperience(int experience)
    {
        GameContext gc = GameContext.instance();
        if (experience > 0) {
            gc.userInfo.experience += experience;
            gc.addChangeEvent(new ChangeEvent("userInfo.experience", gc.userInfo.experience));
        }
    }

    // A new factory cell with the order slot id on a free spot of the board, paid with FP when needFp.
    public OrderSlot addEmptyOrderSlot(int id, boolean needFp)
    {
        GameContext gc = GameContext.instance();
        Board board = Board.currentBoard();
        Item item = Item.loadById(needFp ? gc.appConstants.orderSlotItemIdCostingFp : gc.appConstants.orderSlotItemId);
        int[] spot = board.findFreeSpot(item.width, item.height);
        if (spot == null || (needFp && !gc.spendFavor(item.favorCost)))
            return null;
        Cell cell = new Cell(item.id, spot[0], spot[1]);
        cell.orderSlotId = id;
        board.addCell(cell);
        saveCell(cell);
        cell.refreshView();
        return board.orderSlotMap.get(id);
    }

    // Pays the item and starts its order now on the slot's factory cell.
    public boolean addOrder(int itemId, OrderSlot slot)
    {
        Item item = Item.loadById(itemId);
        Cell cell = slot.attachedCell;
        if (item == null || cell == null || !pay(item))
            return false;
        GameContext gc = GameContext.instance();
        cell.secondaryItemId = itemId;
        cell.startTime = gc.now();
        cell.state = item.preparationStages.size();
        saveCell(cell);
        cell.refreshView();
        addExperience(item.experience);
        // the rank rise is shown over the current page
        if (item.hasItemMastery() && gc.userInfo.getLevel() >= gc.appConstants.minimumLevelForItemMastery
                && UserItemMastery.addPoints(itemId, gc.appConstants.masteryPointsForPlantingItem) > 0
                && AppBase.instance().currentActivity() != null)
            ViewUtil.showOverlay(new ItemMasteryDialogView(AppBase.instance().currentActivity(), gc.masteries.get(itemId), new ItemMastery()));
        return true;
    }

    // the slot's order is dropped and the new item ordered in its place
    public boolean replaceOrder(int itemId, OrderSlot slot)
    {
        return addOrder(itemId, slot);
    }

    // Finishes the factory's order at once (the caller has taken the price).
    public void finishOrderNow(Cell factory)
    {
        factory.startTime = GameContext.instance().now() - factory.getSecondaryItem().maturity;
        saveCell(factory);
        factory.refreshView();
    }

    // Takes the order off the factory cell (collected, or dropped when expired).
    public void clearOrder(Cell factory)
    {
        factory.secondaryItemId = 0;
        factory.startTime = 0;
        factory.state = 0;
        saveCell(factory);
        factory.refreshView();
    }

    // Puts the ready order's quantity on a display (display goods) or rack (rack goods) that is
    // empty or holds that item, and frees the slot (a stored item is used up by one).
    public boolean collectOrder(OrderSlot slot, Cell target)
    {
        Item item = slot.getItem();
        Item targetItem = target == null ? null : target.getItem();
        if (item == null || targetItem == null || !slot.readyToCollect() || slot.expired() || !targetItem.isCounter()
                || targetItem.isRack() != item.isTargetRack()
                || (target.secondaryItemId > 0 && target.secondaryItemId != item.id))
            return false;
        target.secondaryItemId = item.id;
        target.state += item.quantity;
        saveCell(target);
        target.refreshView();
        if (slot.userItem != null)
            useStoredItem(slot.userItem);
        else
            clearOrder(slot.attachedCell);
        addExperience(item.harvestExperience);
        return true;
    }

    private void useStoredItem(UserItem userItem)
    {
        GameContext gc = GameContext.instance();
        for (Map.Entry<String, UserItem> e : gc.storedItems().entrySet()) {
            if (e.getValue() == userItem) {
                userItem.count--;
                String key = e.getKey();
                if (userItem.count <= 0)
                    gc.storedItems().remove(key);
                StormHashMap value = null;
                if (userItem.count > 0) {
                    value = new StormHashMap();
                    value.put("itemId", userItem.itemId);
                    value.put("count", userItem.count);
                    value.put("giftName", userItem.giftName);
                }
                gc.addChangeEvent(new ChangeEvent("storedItems." + key, value));
                return;
            }
        }
    }

    // Places a new cell of the item at board point (x, z) when its footprint is free: from storage
    // when a stored one is left, else paid. A factory gets the next free order slot. Null if refused.
    public Cell buyCell(Item item, int x, int z)
    {
        GameContext gc = GameContext.instance();
        Board board = Board.currentBoard();
        if (!board.isFreeArea(x, z, item.width, item.height))
            return null;
        UserItem stored = gc.storedItems().get(String.valueOf(item.getUnrotatedItemId()));
        if (stored != null && stored.count > 0)
            useStoredItem(stored);
        else if (!pay(item))
            return null;
        Cell cell = new Cell(item.id, x, z);
        if (item.isFactory()) {
            int slotId = 1;
            while (board.orderSlotMap.containsKey(slotId))
                slotId++;
            cell.orderSlotId = slotId;
        }
        board.addCell(cell);
        saveCell(cell);
        cell.refreshView();
        return cell;
    }
}
