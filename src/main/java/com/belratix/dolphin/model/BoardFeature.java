/*
 * Holds the enumeration of board feature kinds, which has only walls.
 */
package com.belratix.dolphin.model;

public class BoardFeature
{
    public enum FeatureType {
        WALL_FEATURE_TYPE
    }
}
