/*
 * Holds the drawing settings of one flat picture tied to a drive star. The setters store values
 * exactly as given, setTextureFile also derives a key from the file name, and dealloc drops the
 * link back to the owning view.
 */
package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

/**
 * A flat textured picture drawn at its owner's position plus an offset. The stand-in keeps what
 * is set.
 */
public class BillboardPrimitive {
    public DriveStar owner;
    public String currentTexture;
    // Equal for billboards showing the same texture.
    public int texKey;
    public Vertex offset = Vertex.make();
    public Vertex scale = Vertex.make(1, 1, 1);
    public float width = 1.0f;
    public float height = 1.0f;
    public int layer;
    public int priority;
    public Color color = new Color(255, 255, 255, 255);
    public boolean horizontalFlip;
    public boolean pulsing;
    protected boolean hidden;

    public BillboardPrimitive(DriveStar owner) {
        this.owner = owner;
    }

    public void setTextureFile(String file) {
        currentTexture = file;
        // A null file clears the key to 0; any other name uses its hashCode, so billboards naming
        // the same file always share a key.
        texKey = file == null ? 0 : file.hashCode();
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setOffset(Vertex offset) {
        this.offset = offset;
    }

    public void setScale(Vertex scale) {
        this.scale = scale;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * Only the owner link is cleared; texture, offset, size and flags keep their values.
     */
    public void dealloc() {
        owner = null;
    }
}
