package com.belratix.dolphin.model;

import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

/**
 * A tutorial arrow pointing down at a board point.
 */
public class TutorialArrowModel extends DriveModel {

    // Showing or hiding the arrow puts its view into the scene.
    @Override
    public void setHidden(boolean hidden) {
        super.setHidden(hidden);
        refreshView();
    }

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        return new DriveStar(this);
    }
}
