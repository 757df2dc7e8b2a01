package com.seltezo.util;

/** Rounds a sensor angle to the nearest of 0/90/180/270, keeping the last value near a border. */
public class OrientationUtil {

    public static int roundOrientation(int degree, int last) {
        boolean change;
        if (last == -1) {
            change = true;
        } else {
            int dist = Math.abs(degree - last);
            dist = Math.min(dist, 360 - dist);
            change = dist >= 45 + 5;
        }
        if (change) {
            return ((degree + 45) / 90 * 90) % 360;
        }
        return last;
    }
}
