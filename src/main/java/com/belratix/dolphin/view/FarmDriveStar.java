package com.belratix.dolphin.view;

import com.belratix.app.model.Cell;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.controllers.GameControllerBase;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

/**
 * The view of a board cell. It keeps the cell's halo, shown while the cell is the selected one.
 */
public abstract class FarmDriveStar extends DriveStar {
    protected FarmBillboardPrimitive halo;

    public FarmDriveStar(DriveModel model) {
        super(model);
    }

    public Cell cell() {
        return (Cell) model;
    }

    public StormHashMap itemView() {
        return cell().getItem().itemView;
    }

    public FarmBillboardPrimitive halo() {
        if (halo == null)
            halo = new FarmBillboardPrimitive(this);
        return halo;
    }

    public abstract String haloTexture();

    // Tints the billboards of a queued cell.
    public abstract void updateColor();

    public void refresh() {
        GameControllerBase controller = GameControllerBase.current();
        boolean selected = controller != null && controller.selectedCell == cell();
        halo().setHidden(!selected);
        halo.setTextureFile(selected ? haloTexture() : "empty");
        updateColor();
        super.refresh();
    }
}
