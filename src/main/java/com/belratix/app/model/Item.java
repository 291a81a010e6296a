package com.belratix.app.model;

import com.belratix.base.StormHashMap;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of the game's content (world "items"). Its "type" tells what it is: counter, rack,
 * factory, changingRoom, mirror, hostTable, makeUpStation, ground or goods.
 */
public class Item
{
    // Avatar texture orientation names, by avatar orientation.
    public static String[] ROTATION_STRINGS = { "n", "e", "s", "w" };

    // Stands for "nothing" where a cell holds no secondary item.
    static final Item NONE = new Item(new StormHashMap());

    public int id;
    public String name = "";
    public String namePlural = "";
    public String imagePath;
    public String type = "";
    // goods only: "display" or "rack"
    public String target = "";
    public int category;
    public int subcategory;
    public int rotation;
    public int unrotatedId;
    public int width = 1;
    public int height = 1;
    public int cost;
    public int favorCost;
    public int income;
    public int quantity;
    public int experience;
    public int harvestExperience;
    public int maturity;
    public int expiry;
    public int minLevel;
    public boolean unlocked;
    public boolean narrow;
    public boolean hasMastery;
    public float offsetDetail;
    public StormHashMap itemView = new StormHashMap();
    public List<StormHashMap> preparationStages = new ArrayList<StormHashMap>();

    public Item(StormHashMap data)
    {
        data.fillFields(this);
    }

    public static Item loadById(int id)
    {
        return GameContext.instance().items.get(id);
    }

    public static List<String> maturityStrings(int maturity)
    {
        return StringUtil.maturityStrings(maturity);
    }

    public boolean isCounter() { return "counter".equals(type) || isRack(); }
    public boolean isRack() { return "rack".equals(type); }
    public boolean isFactory() { return "factory".equals(type); }
    public boolean isStove() { return isFactory(); }
    public boolean isChangingRoom() { return "changingRoom".equals(type); }
    public boolean isMakeUpStation() { return "makeUpStation".equals(type); }
    public boolean isContract() { return "goods".equals(type); }
    public boolean isTargetRack() { return isContract() && "rack".equals(target); }
    public boolean isTargetDisplay() { return isContract() && "display".equals(target); }
    public boolean isNarrowDisplay() { return narrow; }
    public boolean hasItemMastery() { return hasMastery; }

    public int getRotation()
    {
        return rotation;
    }

    // income is for the whole quantity one order yields
    public int getIncomePerUnit()
    {
        return quantity > 0 ? income / quantity : income;
    }

    public float getOffsetDetail()
    {
        return offsetDetail;
    }

    // the centre of the footprint, from the cell's board point
    public Vertex getOffset()
    {
        return Vertex.make((width - 1) / 2f, 0, (height - 1) / 2f);
    }

    public int getUnrotatedItemId()
    {
        return unrotatedId > 0 ? unrotatedId : id;
    }
}
