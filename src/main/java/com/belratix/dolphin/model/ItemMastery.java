package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;

import java.util.List;

/**
 * The item mastery ranks: the points at which ranks 1 to 4 are reached
 * (appConstants.itemMasteryPoints).
 */
public class ItemMastery
{
    public List<Object> levelPoints;

    public ItemMastery()
    {
        levelPoints = GameContext.instance().appConstants.itemMasteryPoints;
    }

    private int points(int rank)
    {
        return rank == 0 ? 0 : ((Number) levelPoints.get(rank - 1)).intValue();
    }

    // The rank for the points and the progress from that rank's points to the next rank's (1 at the top rank).
    public UserItemMastery.MasteryLevelResult levelForPoints(int masteryPoints)
    {
        UserItemMastery.MasteryLevelResult result = new UserItemMastery.MasteryLevelResult();
        int ranks = levelPoints.size();
        while (result.level < ranks && masteryPoints >= points(result.level + 1))
            result.level++;
        if (result.level >= ranks) {
            result.progress = 1;
        } else {
            int from = points(result.level);
            result.progress = (masteryPoints - from) / (float) (points(result.level + 1) - from);
        }
        return result;
    }
}
