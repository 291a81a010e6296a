package com.belratix.dolphin.drive.geometry;

/**
 * A point on the screen, in pixels.
 */
public class CGPoint {
    public float x;
    public float y;
}
