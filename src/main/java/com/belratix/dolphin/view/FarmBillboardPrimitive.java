package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;

/**
 * The game's billboard.
 */
public class FarmBillboardPrimitive extends BillboardPrimitive {

    public FarmBillboardPrimitive(DriveStar owner) {
        super(owner);
    }

    // Only drawing would treat an avatar's billboard differently.
    public void setModelIsAvatar() {
    }
}
