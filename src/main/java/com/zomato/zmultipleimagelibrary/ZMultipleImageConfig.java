package com.zomato.zmultipleimagelibrary;

/**
 * Settings the picker screens share while they run.
 */
public class ZMultipleImageConfig {

    /** The most photos one selection may hold. */
    public static final int MAX_SELECTION_COUNT = 25;

    /** The limit of the current selection, set from the caller's "photo_limit" extra. */
    public static int photoLimit = 10;
}
