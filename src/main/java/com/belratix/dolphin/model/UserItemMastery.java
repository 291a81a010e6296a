/*
 * Tracks the user's mastery of one item, its points and rank, kept in the game context's masteries
 * map by item id. readUserMasteryLevel derives rank and progress from the stored points, while
 * addPoints raises the points, recomputes the rank and queues a ChangeEvent for the server.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;

public class UserItemMastery
{
    public int itemId;
    public int masteryPoints;
    public int masteryLevel;

    public static class MasteryLevelResult
    {
        public int level;
        public float progress;
    }

    public UserItemMastery(StormHashMap data)
    {
        data.fillFields(this);
    }

    // null when the user has no mastery of the item yet
    public static MasteryLevelResult readUserMasteryLevel(int itemId)
    {
        UserItemMastery mastery = GameContext.instance().masteries.get(itemId);
        return mastery == null ? null : new ItemMastery().levelForPoints(mastery.masteryPoints);
    }

    // Adds mastery points to the item and queues the change. Returns the new rank when it rose, else 0.
    public static int addPoints(int itemId, int points)
    {
        UserItemMastery mastery = GameContext.instance().masteries.get(itemId);
        // A first award creates an empty record and registers it, so later calls find and add to
        // it.
        if (mastery == null) {
            mastery = new UserItemMastery(new StormHashMap());
            mastery.itemId = itemId;
            GameContext.instance().masteries.put(itemId, mastery);
        }
        mastery.masteryPoints += points;
        int level = new ItemMastery().levelForPoints(mastery.masteryPoints).level;
        // Example with rank points 10, 30, 60, 100: stored rank 1, points rising to 30 give level
        // 2, so 2 is returned; staying at rank 1 returns 0.
        int risenTo = level > mastery.masteryLevel ? level : 0;
        mastery.masteryLevel = level;

        StormHashMap value = new StormHashMap();
        value.put("itemId", itemId);
        value.put("masteryPoints", mastery.masteryPoints);
        value.put("masteryLevel", level);
        // The queued value carries the full totals and the rank, not just the added points.
        GameContext.instance().addChangeEvent(new ChangeEvent("masteries." + itemId, value));
        return risenTo;
    }
}
