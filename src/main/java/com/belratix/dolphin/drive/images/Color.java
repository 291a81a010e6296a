/*
 * A mutable RGBA colour whose four channel fields can be overwritten in place.
 */
package com.belratix.dolphin.drive.images;

/**
 * An RGBA colour, each part 0 to 255.
 */
public class Color {
    public int r;
    public int g;
    public int b;
    public int a;

    public Color(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    /**
     * Copies plain int values, so later changes to c leave this colour unchanged.
     */
    public void set(Color c) {
        r = c.r;
        g = c.g;
        b = c.b;
        a = c.a;
    }
}
