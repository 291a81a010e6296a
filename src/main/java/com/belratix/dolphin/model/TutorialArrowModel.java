package com.belratix.dolphin.model;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.view.FarmBillboardPrimitive;

/**
 * A tutorial arrow pointing down at a board point.
 */
public class TutorialArrowModel extends DriveModel {

    // Showing or hiding the arrow updates its view at once.
    @Override
    public void setHidden(boolean hidden) {
        super.setHidden(hidden);
        refreshView();
    }

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        return new DriveStar(this) {
            private final FarmBillboardPrimitive arrow = new FarmBillboardPrimitive(this);

            {
                arrow.setTextureFile("tutorialDownArrow.s8i");
                arrow.setLayer(150);
                arrow.pulsing = true;
            }

            @Override
            public void refresh() {
                arrow.setHidden(model.isHidden());
                super.refresh();
            }

            @Override
            public BillboardPrimitive[] billboardList() {
                return new BillboardPrimitive[] { arrow };
            }
        };
    }
}
