package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * Renderer stand-in: a model shown in the scene through its drive star (its view).
 */
public class DriveModel {
    protected DriveStar associatedView;
    protected Vertex position = Vertex.make();
    protected boolean hidden;

    // Made on first use from driveStarInstanceForThisModel(); null for a model with no view.
    public DriveStar associatedView() {
        if (associatedView == null)
            associatedView = driveStarInstanceForThisModel();
        return associatedView;
    }

    public DriveStar driveStarInstanceForThisModel() {
        return null;
    }

    // Puts the view into the current scene and brings it up to date.
    public void refreshView() {
        DriveStar star = associatedView();
        if (star != null) {
            DriveEngine.currentScene.addStar(star);
            star.refresh();
        }
    }

    // Releases the view and takes it out of the scene.
    public void clearAssociatedView() {
        if (associatedView != null) {
            associatedView.dealloc();
            DriveEngine.currentScene.removeStar(associatedView);
            associatedView = null;
        }
    }

    public Vertex getPosition() {
        return position;
    }

    public void setPosition(Vertex position) {
        this.position = position;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
