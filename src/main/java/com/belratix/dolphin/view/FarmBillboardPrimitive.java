package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;

/**
 * The game's billboard; an avatar's billboard is marked as such.
 */
public class FarmBillboardPrimitive extends BillboardPrimitive {
    public boolean modelIsAvatar;

    public FarmBillboardPrimitive(DriveStar owner) {
        super(owner);
    }

    public void setModelIsAvatar() {
        modelIsAvatar = true;
    }
}
