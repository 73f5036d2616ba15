package com.application.zomato.imageFilters.curve;

/**
 * Turns tone-curve control points into a lookup table.
 */
public class CurveUtils {

    /**
     * A 256-entry table from input level to output level, linear between the control points (which
     * must be sorted by x) and flat beyond the first and last one. No points give the identity.
     */
    public static int[] buildLut(CurvePoint[] points) {
        int[] lut = new int[256];
        for (int level = 0; level < 256; level++) {
            lut[level] = level;
        }
        if (points == null || points.length == 0) {
            return lut;
        }
        for (int level = 0; level < 256; level++) {
            float value;
            if (level <= points[0].x) {
                value = points[0].y;
            } else if (level >= points[points.length - 1].x) {
                value = points[points.length - 1].y;
            } else {
                int i = 0;
                while (points[i + 1].x < level) {
                    i++;
                }
                CurvePoint from = points[i];
                CurvePoint to = points[i + 1];
                float span = to.x - from.x;
                value = span == 0 ? to.y : from.y + (to.y - from.y) * (level - from.x) / span;
            }
            lut[level] = Math.max(0, Math.min(255, Math.round(value)));
        }
        return lut;
    }
}
