package com.belratix.app.model;

import com.belratix.dolphin.model.UserItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An order slot: a factory cell of the board (attachedCell) whose order is its secondary item, a
 * stored contract item (userItem, always ready), or the slot still to be bought with favor points
 * (no cell, favorCostToBuy).
 */
public class OrderSlot
{
    public int id;
    public Cell attachedCell;
    public UserItem userItem;
    public int favorCostToBuy;

    public OrderSlot(int id, Cell attachedCell)
    {
        this.id = id;
        this.attachedCell = attachedCell;
    }

    public OrderSlot(UserItem userItem)
    {
        this.userItem = userItem;
    }

    // the slot to buy: listed last
    public OrderSlot(int favorCostToBuy)
    {
        this.id = Integer.MAX_VALUE;
        this.favorCostToBuy = favorCostToBuy;
    }

    public static void sortById(List<Object> slots)
    {
        Collections.sort(slots, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b)
            {
                return Integer.compare(((OrderSlot) a).id, ((OrderSlot) b).id);
            }
        });
    }

    public int itemId()
    {
        if (userItem != null)
            return userItem.itemId;
        return attachedCell != null ? attachedCell.secondaryItemId : 0;
    }

    public Item getItem()
    {
        return Item.loadById(itemId());
    }

    public boolean empty()
    {
        return userItem == null && itemId() <= 0;
    }

    public int timeOrdered()
    {
        return attachedCell != null ? attachedCell.startTime : 0;
    }

    public boolean readyToCollect()
    {
        return userItem != null || (!empty() && attachedCell.percentCompleted() >= 1);
    }

    public boolean expired()
    {
        return userItem == null && attachedCell != null && attachedCell.isDead();
    }
}
