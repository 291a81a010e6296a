package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of a model: the billboards and model primitives that show it.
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
        DriveEngine.currentScene.dirtyScene();
    }

    // Takes the star out of the scene.
    public void clear() {
        DriveEngine.currentScene.removeStar(this);
    }

    public void dealloc() {
        clear();
    }

    public BillboardPrimitive[] billboardList() {
        return new BillboardPrimitive[0];
    }

    public List<ModelPrimitive> modelPrimitives() {
        return new ArrayList<ModelPrimitive>();
    }
}
