package com.belratix.app.model;

import com.belratix.base.StormHashMap;
import com.belratix.dolphin.model.ChangeEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A catalog of goods that order slots can order (world "catalogs").
 */
public class Catalog
{
    public int id;
    public int category;
    public int displayOrder;
    // favor points that unlock the catalog's locked items early; 0 = no early unlock
    public int unlockCost;
    public String name;
    public String imageName;
    public List<Object> itemIds = new ArrayList<Object>();

    public Catalog(StormHashMap data)
    {
        data.fillFields(this);
    }

    public static void sortByDisplayOrder(List<Object> catalogs)
    {
        Collections.sort(catalogs, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b)
            {
                return Integer.compare(((Catalog) a).displayOrder, ((Catalog) b).displayOrder);
            }
        });
    }

    public List<Item> items()
    {
        List<Item> items = new ArrayList<Item>();
        for (Object id : itemIds) {
            Item item = Item.loadById(((Number) id).intValue());
            if (item != null)
                items.add(item);
        }
        return items;
    }

    // the shortest maturity of its items
    public int maturity()
    {
        int maturity = Integer.MAX_VALUE;
        for (Item item : items())
            maturity = Math.min(maturity, item.maturity);
        return maturity == Integer.MAX_VALUE ? 0 : maturity;
    }

    // the lowest level at which one of its items unlocks
    public int minLevel()
    {
        int level = Integer.MAX_VALUE;
        for (Item item : items())
            level = Math.min(level, item.minLevel);
        return level == Integer.MAX_VALUE ? 0 : level;
    }

    public boolean isAllItemUnlockedAtLevel(int level)
    {
        for (Item item : items()) {
            if (item.minLevel > level && !item.unlocked)
                return false;
        }
        return true;
    }

    public boolean isAnyItemUnlockable()
    {
        return unlockCost > 0 && !isAllItemUnlockedAtLevel(GameContext.instance().userInfo.getLevel());
    }

    // Pays unlockCost favor points and unlocks every locked item; false when not unlockable or short of FP.
    public boolean unlock()
    {
        if (!isAnyItemUnlockable() || !GameContext.instance().spendFavor(unlockCost))
            return false;
        int level = GameContext.instance().userInfo.getLevel();
        for (Item item : items()) {
            if (item.minLevel > level && !item.unlocked) {
                item.unlocked = true;
                GameContext.instance().addChangeEvent(new ChangeEvent("items." + item.id + ".unlocked", true));
            }
        }
        return true;
    }
}
