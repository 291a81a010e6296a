/*
 * Holds the game's tuning values as public mutable fields on top of the base game constants:
 * avatar behaviour, ratings, tutorial targets, fast simulation and order-slot items. The empty
 * constructor leaves each field at its Java default (0, 0.0f, false or null) until something
 * assigns it. The two methods read the current user's avatar and map it to a profile image.
 */
package com.belratix.app.model;

import com.belratix.dolphin.model.AppGameConstants;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class AppConstants extends AppGameConstants
{
    public float   avatarStepSize;
    public int     avatarStepFrequency;
    public int     avatarFrequency;
    public int     avatarChangingTime;
    public int     maxAvatarFrequency;

    public int     avatarShoppingSuccessRate;
    public int     avatarShoppingTime;
    public int     noChangingRoomRating;
    public int     noItemRating;
    public int     baseRating;
    public int     goodRating;
    public int     maxRating;
    public int     maxRatingChange;
    public int     avatarEatingTime;
    public int     maxAvatars;
    public int     maxAvatarWaitTime;

    public int     simpleOrderSlotNotificationMinLevel;

    public int     tutorialBusinessCategory;
    public int     tutorialBusinessItemId;
    public int     tutorialResidenceCategory;
    public int     tutorialHouseItemId;
    public int     tutorialFactoryItemId;

    public float   fastSimulationMultiplier;
    public float   fastItemMultiplier;
    public boolean fastSimulationDisabled;

    public int     orderSlotItemId;
    public int     orderSlotItemIdCostingFp;
    public String catalogImagePath;
    public int groundTileItemIdOffset;
    public int wallItemIdOffset;
    public int wallDecorationItemIdOffset;

    public AppConstants()
    {
    }
    
    /**
     * Reads the avatar from the GameContext user info on every call, so the result follows later
     * changes to that info.
     */
    public String gameGuide()
    {
        return GameContext.instance().userInfo.avatar;
    }

    /**
     * Returns the int that avatarProfileImageWithAvatar gives for the current gameGuide() value.
     */
    public int guideImagePath()
    {
        return ImageUtilExtensions.avatarProfileImageWithAvatar(gameGuide());
    }
}
