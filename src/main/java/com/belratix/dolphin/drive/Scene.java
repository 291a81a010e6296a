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
    public boolean drawBorder;
    protected Camera camera = new Camera();

    public Camera getCamera() {
        return camera;
    }

    public void addStar(DriveStar star) {
        if (!stars.contains(star))
            stars.add(star);
    }

    public void removeStar(DriveStar star) {
        stars.remove(star);
    }

    // Nothing is drawn, so there is nothing to redraw; the field of view and the bounds are unused.
    public void dirtyScene() {
    }

    public void setFovD(float fovD) {
    }

    public void setMaxBoundsModifier(float m) {
    }

    public void setMinBoundsModifier(float m) {
    }

    public void setZoom(float zoom) {
        camera.zoom = zoom;
    }

    // The stand-in does not animate: the camera takes the zoom at once.
    public void setAnimateToZoom(float zoom) {
        camera.zoom = zoom;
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
