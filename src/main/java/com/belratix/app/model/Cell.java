package com.belratix.app.model;

import com.belratix.app.controllers.helpers.FashionOrderSelectionHandler;
import com.belratix.app.view.CounterDriveStar;
import com.belratix.app.view.MultiItemDriveStar;
import com.belratix.app.view.OrderSlotView;
import com.belratix.app.view.RackDriveStar;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * One placed item on a board (world "board"."cells"). x and z are 120 units per board point. A
 * counter or rack holds state units of its secondary item; a factory (stove) holds the order of
 * its order slot: secondaryItemId ordered at startTime, preparation stage in state.
 */
public class Cell extends DriveModel
{
    public int id;
    public int itemId;
    public int x;
    public int z;
    public int secondaryItemId;
    public int state;
    public int startTime;
    public int orderSlotId;
    public boolean watered;
    public boolean queued;

    Board board;
    boolean changingRoomOccupied;
    private int reserved;

    public Cell(StormHashMap data)
    {
        data.fillFields(this);
    }

    // A new cell of the item at board point (pointX, pointZ); the board gives it an id when added.
    public Cell(int itemId, int pointX, int pointZ)
    {
        this.itemId = itemId;
        this.x = pointX * 120;
        this.z = pointZ * 120;
    }

    StormHashMap toMap()
    {
        StormHashMap map = new StormHashMap();
        map.put("id", id);
        map.put("itemId", itemId);
        map.put("x", x);
        map.put("z", z);
        map.put("secondaryItemId", secondaryItemId);
        map.put("state", state);
        map.put("startTime", startTime);
        map.put("orderSlotId", orderSlotId);
        map.put("watered", watered);
        map.put("queued", queued);
        return map;
    }

    @Override
    public DriveStar driveStarInstanceForThisModel()
    {
        Item item = getItem();
        if (item.isRack())
            return new RackDriveStar(this);
        if (item.isCounter())
            return new CounterDriveStar(this);
        return new MultiItemDriveStar(this);
    }

    @Override
    public Vertex getPosition()
    {
        return getPoint();
    }

    public Item getItem()
    {
        return Item.loadById(itemId);
    }

    // never null: an item with id 0 stands for none
    public Item getSecondaryItem()
    {
        Item item = secondaryItemId > 0 ? Item.loadById(secondaryItemId) : null;
        return item != null ? item : Item.NONE;
    }

    public int getState()
    {
        return state;
    }

    public Vertex getPoint()
    {
        return Vertex.make(x / 120, 0, z / 120);
    }

    int width()
    {
        return getItem().width;
    }

    int height()
    {
        return getItem().height;
    }

    boolean covers(int px, int pz)
    {
        return px >= x / 120 && px < x / 120 + width() && pz >= z / 120 && pz < z / 120 + height();
    }

    public void setChangingRoomOccupied(boolean occupied)
    {
        changingRoomOccupied = occupied;
    }

    // units not yet promised to a customer
    public int getNumSecondaryItemAvailable()
    {
        return Math.max(0, state - reserved);
    }

    public void reserveSecondaryItem()
    {
        reserved++;
    }

    public void unreserveSecondaryItem()
    {
        if (reserved > 0)
            reserved--;
    }

    // the points beside the footprint that no cell and no avatar takes
    public List<Vertex> getEmptyAdjacentVertices()
    {
        List<Vertex> points = new ArrayList<Vertex>();
        int px = x / 120, pz = z / 120, w = width(), h = height();
        for (int i = 0; i < w; i++) {
            addIfFree(points, px + i, pz - 1);
            addIfFree(points, px + i, pz + h);
        }
        for (int i = 0; i < h; i++) {
            addIfFree(points, px - 1, pz + i);
            addIfFree(points, px + w, pz + i);
        }
        return points;
    }

    private void addIfFree(List<Vertex> points, int px, int pz)
    {
        if (board.isFree(px, pz))
            points.add(Vertex.make(px, 0, pz));
    }

    public boolean hasEmptyAdjacentVertices()
    {
        return !getEmptyAdjacentVertices().isEmpty();
    }

    public boolean isAdjacentVertex(Vertex v)
    {
        int px = Math.round(v.x), pz = Math.round(v.z);
        if (covers(px, pz))
            return false;
        return covers(px + 1, pz) || covers(px - 1, pz) || covers(px, pz + 1) || covers(px, pz - 1);
    }

    private boolean hasOrder()
    {
        return getItem().isFactory() && secondaryItemId > 0;
    }

    public boolean isPreprocessingCompleted()
    {
        return !hasOrder() || state >= getSecondaryItem().preparationStages.size();
    }

    // share of the order's maturity that has passed (factories; 0 for other cells)
    public float percentCompleted()
    {
        if (!hasOrder())
            return 0;
        int maturity = getSecondaryItem().maturity;
        if (maturity <= 0)
            return 1;
        return Math.min(1f, Math.max(0f, (GameContext.instance().now() - startTime) / (float) maturity));
    }

    // an order left uncollected for its item's expiry time after it was ready
    public boolean isDead()
    {
        Item item = getSecondaryItem();
        return hasOrder() && item.expiry > 0 && GameContext.instance().now() >= startTime + item.maturity + item.expiry;
    }

    public int secondsToMaturity()
    {
        return hasOrder() ? Math.max(0, startTime + getSecondaryItem().maturity - GameContext.instance().now()) : 0;
    }

    public boolean readyToServe()
    {
        return isPreprocessingCompleted() && percentCompleted() >= 1 && !isDead();
    }

    public boolean secondaryItemIsCurrentOrderSlotItem()
    {
        OrderSlotView view = FashionOrderSelectionHandler.instance().currentOrderSlotView;
        return view != null && view.orderSlot != null && view.orderSlot.itemId() == secondaryItemId;
    }

    public boolean isWatered()
    {
        return watered;
    }
}
