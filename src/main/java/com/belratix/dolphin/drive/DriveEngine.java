package com.belratix.dolphin.drive;

/**
 * Renderer stand-in: holds the scene the game's drive stars are shown in. It exists from class
 * loading on, so the game controller can set it up in its constructor.
 */
public class DriveEngine {
    public static Scene currentScene = new Scene();
}
