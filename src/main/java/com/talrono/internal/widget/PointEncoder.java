/*
 * Packs a list of grid points into a string, one char per point, made from x times
 * LockPatternView.GRID plus y. A null list gives an empty string.
 */
package com.talrono.internal.widget;

import com.talrono.internal.Point;

import java.util.List;

public class PointEncoder {
    public static String encodePoints(List<Point> points) {
        if (points != null) {
            final int n = points.size();
            byte[] b = new byte[n];
            // One byte per point: x * GRID + y
            for (int i = 0; i < n; i++) {
                Point p = points.get(i);
                b[i] = (byte) (p.x * LockPatternView.GRID + p.y);
            }
            // The bytes are decoded with the platform's default charset.
            return new String(b);
        } else {
            return "";
        }
    }
}
