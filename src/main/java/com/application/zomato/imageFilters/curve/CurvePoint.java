package com.application.zomato.imageFilters.curve;

/**
 * A control point of a tone curve: input level x to output level y, both 0 to 255.
 */
public class CurvePoint {

    public float x;
    public float y;

    public CurvePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
