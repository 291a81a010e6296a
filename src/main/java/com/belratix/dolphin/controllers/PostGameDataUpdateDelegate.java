package com.belratix.dolphin.controllers;

/**
 * Told when a part of the game data (named by a key such as "userInfo") has changed.
 */
public interface PostGameDataUpdateDelegate {
    void gameDataDidUpdate(String key);
}
