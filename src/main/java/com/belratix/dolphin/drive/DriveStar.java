package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * Renderer stand-in: the view of a model, the billboards and model primitives that show it. The
 * model takes it into and out of the scene.
 */
public class DriveStar {
    public DriveModel model;

    public DriveStar(DriveModel model) {
        this.model = model;
    }

    // A copy of the model's position, so callers may change it.
    public Vertex getPosition() {
        Vertex p = model.getPosition();
        return Vertex.make(p.x, p.y, p.z);
    }

    public void refresh() {
    }

    // Subclasses stop what they run for the view.
    public void clear() {
    }

    public void dealloc() {
        clear();
    }
}
