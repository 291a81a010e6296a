package com.belratix.dolphin.view;

import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Cell;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

/**
 * The confirm icon: one billboard whose texture follows the game screen's mode.
 */
public abstract class ConfirmDriveStarBase extends DriveStar {
    protected FarmBillboardPrimitive confirmBB;

    public ConfirmDriveStarBase(DriveModel model) {
        super(model);
    }

    public abstract String textureForMode(int mode);

    // The category of the item on the confirm model's cell, else on the cursor's; -1 without one.
    protected int getAttachedCategory() {
        Cell cell = ConfirmModel.instance().getAttachedCell();
        if (cell == null)
            cell = Cursor.instance().getAttachedCell();
        return cell == null ? -1 : cell.getItem().category;
    }

    public FarmBillboardPrimitive confirmBB() {
        if (confirmBB == null)
            confirmBB = new FarmBillboardPrimitive(this);
        return confirmBB;
    }

    public void refresh() {
        String texture = textureForMode(CallCenter.getGameActivity().mode);
        confirmBB().setTextureFile(texture);
        confirmBB.setHidden(model.isHidden() || "empty".equals(texture));
        super.refresh();
    }
}
