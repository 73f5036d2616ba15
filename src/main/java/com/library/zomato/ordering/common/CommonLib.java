/*
 * Static flags shared across the library; AppConfig's constructor reads isPreCrystal, and two of
 * the flags are mutable.
 */
package com.library.zomato.ordering.common;

public class CommonLib {
    public static boolean isPreCrystal = false;
    public static final boolean isCrystalVersionTwo = true;
    public final static String SERVICE_TYPE = "DELIVERY";
    public static boolean isKonotorEnabled = true;
}
