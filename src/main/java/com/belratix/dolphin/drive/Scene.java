package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * The scene: the drive stars in view, the camera and the view settings. Nothing is drawn; board
 * points are projected to screen points plainly (isometric, board point 0,0 at the middle of the
 * screen's width and a quarter down its height).
 */
public class Scene {
    public final List<DriveStar> stars = new ArrayList<DriveStar>();
    public boolean drawBorder = true;
    public boolean dirty;
    public float fovD;
    public float zoom = 200.0f;
    public float animateToZoom = 200.0f;
    public float maxBoundsModifier;
    public float minBoundsModifier;
    protected Camera camera = new Camera();

    public Camera getCamera() {
        return camera;
    }

    public void addStar(DriveStar star) {
        if (!stars.contains(star))
            stars.add(star);
        dirty = true;
    }

    public void removeStar(DriveStar star) {
        if (stars.remove(star))
            dirty = true;
    }

    public void dirtyScene() {
        dirty = true;
    }

    public void setFovD(float fovD) {
        this.fovD = fovD;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
        camera.zoom = zoom;
    }

    // The stand-in does not animate: the camera takes the zoom at once.
    public void setAnimateToZoom(float zoom) {
        animateToZoom = zoom;
        camera.zoom = zoom;
    }

    public void setMaxBoundsModifier(float m) {
        maxBoundsModifier = m;
    }

    public void setMinBoundsModifier(float m) {
        minBoundsModifier = m;
    }

    // Pixels per board point along each axis.
    protected float zoomScale() {
        return ScreenMetrics.orientedHeight() / 24.0f * camera.zoomFactor();
    }

    public CGPoint screenCoordinatesForVertex(Vertex v) {
        float s = zoomScale();
        CGPoint p = new CGPoint();
        p.x = ScreenMetrics.nativeWidth / 2.0f + (v.x - v.z) * s;
        p.y = ScreenMetrics.nativeHeight / 4.0f + (v.x + v.z) * s / 2 - v.y * s;
        return p;
    }

    // The inverse of screenCoordinatesForVertex for points on the floor (y 0).
    public Vertex vertexForScreenCoordinates(float sx, float sy) {
        float s = zoomScale();
        float diff = (sx - ScreenMetrics.nativeWidth / 2.0f) / s;
        float sum = 2 * (sy - ScreenMetrics.nativeHeight / 4.0f) / s;
        return Vertex.make((sum + diff) / 2, 0, (sum - diff) / 2);
    }
}
