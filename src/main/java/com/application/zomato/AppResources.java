package com.application.zomato;

/**
 * The app's own resource arrays that its custom views read.
 */
public final class AppResources {

    /**
     * Custom view attributes, in the index order the views read them.
     */
    public static final class StyleableAttrs {
        /**
         * 0 type text, 1 rating, 2 description, 3 rating colour.
         */
        public static final int[] HighlightView = R.styleable.HighlightView;
    }
}
