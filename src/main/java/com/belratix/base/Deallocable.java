package com.belratix.base;

/** A view that releases its images and references when it is no longer shown. */
public interface Deallocable {
    void dealloc();
}
