package com.belratix.dolphin.model;

import java.util.List;

public class AppGameConstants
{
    public int cashStoreCategory;
    public int minimumLevelForItemMastery;
    public int masteryPointsForPlantingItem;
    // experience needed for level 2, 3, ...
    public List<Object> levelExperience;
    // mastery points at which ranks 1 to 4 are reached
    public List<Object> itemMasteryPoints;
}
