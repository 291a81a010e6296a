package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * A textured 3D model placed at a position. The stand-in keeps the texture and position; the model
 * file is not loaded.
 */
public class ModelPrimitive {
    public String textureFile;
    public DriveStar owner;
    public Vertex position;

    public ModelPrimitive(String modelFile) {
    }

    public void setOwner(DriveStar owner) {
        this.owner = owner;
    }

    public void setPosition(Vertex position) {
        this.position = position;
    }

    public void setTextureFile(String textureFile) {
        this.textureFile = textureFile;
    }

    public void dealloc() {
        owner = null;
    }
}
