package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;

public class UserInfo
{
    public String name;
    public String avatar;
    public StormHashMap savedState;
    public int happiness;
    public long cash;
    public long favorAmount;
    public int groupSize;
    public int experience;
    public int tutorialStep;

    public UserInfo(StormHashMap data)
    {
        data.fillFields(this);
    }

    // Level 1 plus one for every threshold of appConstants.levelExperience reached.
    public int getLevel()
    {
        int level = 1;
        for (Object threshold : GameContext.instance().appConstants.levelExperience) {
            if (experience >= ((Number) threshold).intValue())
                level++;
        }
        return level;
    }

    // The factory schedule's count for the highest level key at or below the user's level.
    public int maxFactories()
    {
        StormHashMap schedule = GameContext.instance().factorySchedule;
        int level = getLevel(), startLevel = 0;
        for (String key : schedule.keySet()) {
            int lvl = Integer.parseInt(key);
            if (lvl > startLevel && lvl <= level)
                startLevel = lvl;
        }
        return schedule.getInt(String.valueOf(startLevel));
    }
}
