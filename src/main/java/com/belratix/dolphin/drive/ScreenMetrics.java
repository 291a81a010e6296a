package com.belratix.dolphin.drive;

import android.content.res.Resources;

/**
 * Renderer stand-in: the size of the device screen in pixels.
 */
public class ScreenMetrics {
    public static int nativeWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int nativeHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    // The game is shown in landscape, so its height is the shorter side.
    public static float orientedHeight() {
        return Math.min(nativeWidth, nativeHeight);
    }
}
