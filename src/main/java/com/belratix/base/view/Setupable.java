package com.belratix.base.view;

/** A list tile that is filled from one data object. */
public interface Setupable {
    void setup(Object setup);
}
