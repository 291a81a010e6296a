package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.model.Cell;
import com.belratix.app.view.ConfirmDriveStar;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

/**
 * The confirm icon (the suggestion) over the cell an action is about to be done on.
 */
public class ConfirmModel extends DriveModel {
    protected static ConfirmModel instance;

    public static ConfirmModel instance() {
        if (instance == null)
            instance = new ConfirmModel();
        return instance;
    }

    protected Cell attachedCell;

    // A cell moves the icon over it and shows it; null only forgets the cell.
    public void setAttachedCell(Cell cell) {
        attachedCell = cell;
        if (cell != null) {
            setPosition(cell.getPosition());
            refreshView();
        }
    }

    public Cell getAttachedCell() {
        return attachedCell;
    }

    public void removeSuggestion() {
        attachedCell = null;
        clearAssociatedView();
    }

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        return new ConfirmDriveStar(this);
    }
}
