/*
 * Stand-in for the host application's settings: the user's length unit, metres, or feet when the
 * JVM runs with -Dunits=feet.
 */
package com.belteza.api;

public class SystemSettings {

    /** Metres in one foot. */
    private static final double FOOT = 0.3048;

    /** The user's length unit is feet when true, metres otherwise. */
    public static boolean feet = "feet".equals(System.getProperty("units"));

    /**
     * With toUser false a value in the user's unit becomes metres; with toUser true metres become
     * the user's unit.
     */
    public static double convertMeasurement(double value, boolean toUser) {
        if (!feet)
            return value;
        return toUser ? value / FOOT : value * FOOT;
    }
}
