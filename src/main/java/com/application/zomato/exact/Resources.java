/*
 * Mirrors selected entries of this package's R into nested classes named like R's own, so code can
 * refer to Resources.layout, Resources.id and Resources.color. Each constant only repeats its R
 * value. A resource that is not listed here must still be reached through R itself.
 */
package com.application.zomato.exact;

/**
 * The debug screens' names for their resources, which live in this package's R.
 */
public final class Resources {

    public static final class layout {
        public static final int activity_test = R.layout.activity_test;
    }

    /**
     * View ids, each equal to the R.id entry of the same name.
     */
    public static final class id {
        public static final int buttons_container = R.id.buttons_container;
        public static final int delete_logs = R.id.delete_logs;
        public static final int inside_fence = R.id.inside_fence;
        public static final int outside_fence = R.id.outside_fence;
        public static final int scroll = R.id.scroll;
        public static final int show_fences = R.id.show_fences;
        public static final int show_logs = R.id.show_logs;
        public static final int tv_log = R.id.tv_log;
        public static final int user_settled = R.id.user_settled;
        public static final int user_unsettled = R.id.user_unsettled;
    }

    /**
     * Colour ids, each equal to the R.color entry of the same name.
     */
    public static final class color {
        public static final int color_black = R.color.color_black;
        public static final int color_green = R.color.color_green;
        public static final int color_light_orange = R.color.color_light_orange;
        public static final int color_yellow = R.color.color_yellow;
        public static final int color_zbutton_submit = R.color.color_zbutton_submit;
        public static final int color_zomato_verified_blue = R.color.color_zomato_verified_blue;
        public static final int z_grey_dark_color = R.color.z_grey_dark_color;
        public static final int z_red = R.color.z_red;
    }
}
