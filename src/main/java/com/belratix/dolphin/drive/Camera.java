package com.belratix.dolphin.drive;

/**
 * Renderer stand-in: the camera over the scene. Its zoom is the one the game sets (200 is the
 * game's standard zoom).
 */
public class Camera {
    public float zoom = 200.0f;

    // 1 at the standard zoom, larger when zoomed in.
    public float zoomFactor() {
        return zoom / 200.0f;
    }
}
