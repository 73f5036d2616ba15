/*
 * Collects the UI kit's resource ids into nested holder classes sorted by resource kind, so code
 * can write AppResources.IdRes.fab and the like instead of going to the generated R class. Each
 * constant takes its value from the matching R field, so removing or renaming a resource makes the
 * line that names it fail to compile, and this file must change with it. The holders follow
 * resource kind only loosely: StringIds mixes drawables with strings. Every value here is an id to
 * resolve through Resources, an inflater or a view lookup, never the resource itself.
 */
package com.zomato.ui.android;

/**
 * The UI kit's resource ids, grouped as its views read them. Each constant is the generated R id of
 * the resource of the same name.
 */
public final class AppResources {

    /** Layouts. */
    public static final class LayoutRes {
        /**
         * Layout ids for LayoutInflater.inflate or setContentView. Each inflation builds a fresh
         * view tree, whose child views are then looked up by view id.
         */
        public static final int customview_customlabel = R.layout.customview_customlabel;
        public static final int customview_like_and_comment_view = R.layout.customview_like_and_comment_view;
        public static final int customview_zcheckbox = R.layout.customview_zcheckbox;
        public static final int dialog_zcustom = R.layout.dialog_zcustom;
        public static final int layout_aerobar = R.layout.layout_aerobar;
        public static final int layout_aerobar_item = R.layout.layout_aerobar_item;
        public static final int layout_rating_bar_new = R.layout.layout_rating_bar_new;
        public static final int layout_zfab_sections = R.layout.layout_zfab_sections;
        public static final int new_rating_view_layout = R.layout.new_rating_view_layout;
        public static final int progress_footer = R.layout.progress_footer;
        public static final int showcase_layout = R.layout.showcase_layout;
        public static final int single_choice_radio_button = R.layout.single_choice_radio_button;
        public static final int zfab_single_section = R.layout.zfab_single_section;
        public static final int ztoolbar = R.layout.ztoolbar;
    }

    /** View ids. */
    public static final class IdRes {
        /**
         * View ids work with findViewById, which searches a view tree and returns the first view
         * carrying that id. One id can appear in several layouts, so a lookup has to start from
         * the view that holds the intended layout, or it may find a view of the same id somewhere
         * else on screen.
         */
        public static final int action_one = R.id.action_one;
        public static final int action_text = R.id.action_text;
        public static final int action_two = R.id.action_two;
        public static final int aerobar_view_pager = R.id.aerobar_view_pager;
        public static final int blank_view = R.id.blank_view;
        public static final int checkbox_icon = R.id.checkbox_icon;
        public static final int checkbox_text = R.id.checkbox_text;
        public static final int container_action_aerobar = R.id.container_action_aerobar;
        public static final int customview_customlabel_icon = R.id.customview_customlabel_icon;
        public static final int customview_customlabel_proceed = R.id.customview_customlabel_proceed;
        public static final int customview_customlabel_subtext = R.id.customview_customlabel_subtext;
        public static final int customview_customlabel_title = R.id.customview_customlabel_title;
        public static final int cv_image_count_aerobar = R.id.cv_image_count_aerobar;
        public static final int dual_title_container = R.id.dual_title_container;
        public static final int dual_title_dropdown = R.id.dual_title_dropdown;
        public static final int fab = R.id.fab;
        public static final int fab_container = R.id.fab_container;
        public static final int fab_text = R.id.fab_text;
        public static final int fab_text_container = R.id.fab_text_container;
        public static final int gradient = R.id.gradient;
        public static final int hamburger_count = R.id.hamburger_count;
        public static final int icon_left_action_aerobar = R.id.icon_left_action_aerobar;
        public static final int icon_menu_item_container = R.id.icon_menu_item_container;
        public static final int icon_right_action_aerobar = R.id.icon_right_action_aerobar;
        public static final int iv_aerobar = R.id.iv_aerobar;
        public static final int left_icon = R.id.left_icon;
        public static final int left_icon_container = R.id.left_icon_container;
        public static final int like_and_comment_view_comments = R.id.like_and_comment_view_comments;
        public static final int like_and_comment_view_likes = R.id.like_and_comment_view_likes;
        /**
         * Mixed case among snake_case names because every constant keeps its resource's name
         * letter for letter. The case must match the R field exactly.
         */
        public static final int listViewContainer = R.id.listViewContainer;
        public static final int menu_items_frame_layout = R.id.menu_items_frame_layout;
        public static final int pb_aerobar = R.id.pb_aerobar;
        public static final int progress = R.id.progress;
        public static final int radiobutton = R.id.radiobutton;
        /**
         * Five separate ids with no array joining them. Code that picks one by a number from 1 to
         * 5 must map the number to the constant itself, and a sixth would need a new resource and
         * a new line here.
         */
        public static final int rating_chunk_1 = R.id.rating_chunk_1;
        public static final int rating_chunk_2 = R.id.rating_chunk_2;
        public static final int rating_chunk_3 = R.id.rating_chunk_3;
        public static final int rating_chunk_4 = R.id.rating_chunk_4;
        public static final int rating_chunk_5 = R.id.rating_chunk_5;
        public static final int separator = R.id.separator;
        public static final int separator_action_aerobar = R.id.separator_action_aerobar;
        public static final int showcase_action1 = R.id.showcase_action1;
        public static final int showcase_action2 = R.id.showcase_action2;
        public static final int showcase_description = R.id.showcase_description;
        public static final int showcase_imageview = R.id.showcase_imageview;
        public static final int showcase_sub_title = R.id.showcase_sub_title;
        public static final int showcase_title = R.id.showcase_title;
        public static final int single_section_rating_chunk = R.id.single_section_rating_chunk;
        public static final int single_title = R.id.single_title;
        public static final int single_title_container = R.id.single_title_container;
        /**
         * Likewise five ids numbered from 1, one per position. Mapping a number to its id again
         * falls to the caller.
         */
        public static final int star1 = R.id.star1;
        public static final int star2 = R.id.star2;
        public static final int star3 = R.id.star3;
        public static final int star4 = R.id.star4;
        public static final int star5 = R.id.star5;
        public static final int text_view = R.id.text_view;
        public static final int toolbar_background = R.id.toolbar_background;
        public static final int toolbar_overlay = R.id.toolbar_overlay;
        public static final int toolbar_subtitle = R.id.toolbar_subtitle;
        public static final int toolbar_title = R.id.toolbar_title;
        public static final int tv_left_action_aerobar = R.id.tv_left_action_aerobar;
        public static final int tv_right_action_aerobar = R.id.tv_right_action_aerobar;
        public static final int tv_subtext_aerobar = R.id.tv_subtext_aerobar;
        public static final int tv_title_aerobar = R.id.tv_title_aerobar;
        public static final int zcustomdialog_message = R.id.zcustomdialog_message;
        public static final int zcustomdialog_negative_button = R.id.zcustomdialog_negative_button;
        public static final int zcustomdialog_positive_button = R.id.zcustomdialog_positive_button;
        public static final int zcustomdialog_title = R.id.zcustomdialog_title;
        public static final int ztoolbar_container = R.id.ztoolbar_container;
    }

    /** Dimensions. */
    public static final class DimenIds {
        /**
         * Dimension ids, not sizes. Resources.getDimensionPixelSize or getDimension turns one into
         * pixels for the current screen density, so the same id can yield different pixel counts
         * on different devices.
         */
        public static final int actionbar_primary_height = R.dimen.actionbar_primary_height;
        public static final int aerobar_height = R.dimen.aerobar_height;
        public static final int elevation_regular = R.dimen.elevation_regular;
        public static final int iconfont_size_big = R.dimen.iconfont_size_big;
        public static final int internal_textview_eight = R.dimen.internal_textview_eight;
        public static final int internal_textview_ten = R.dimen.internal_textview_ten;
        public static final int new_padding_7 = R.dimen.new_padding_7;
        public static final int padding_medium = R.dimen.padding_medium;
        public static final int padding_side = R.dimen.padding_side;
        public static final int padding_small = R.dimen.padding_small;
        public static final int padding_tiny = R.dimen.padding_tiny;
        public static final int padding_very_small = R.dimen.padding_very_small;
        public static final int ratingview_min_width = R.dimen.ratingview_min_width;
        public static final int ratingview_min_width_normal = R.dimen.ratingview_min_width_normal;
        public static final int textView_rating_string_mini = R.dimen.textView_rating_string_mini;
        public static final int textView_rating_string_normal = R.dimen.textView_rating_string_normal;
        public static final int textview_count = R.dimen.textview_count;
        public static final int textview_primarytext_rating = R.dimen.textview_primarytext_rating;
        public static final int textview_rating_normal = R.dimen.textview_rating_normal;
        public static final int textview_rating_tiny = R.dimen.textview_rating_tiny;
    }

    /** Colours. */
    public static final class ColorRes {
        /**
         * Colour resource ids, not colour values. Pass one through ContextCompat.getColor or
         * Resources.getColor to get the ARGB int. Both are plain ints, so a method that wants a
         * colour int accepts an id without complaint and then draws an unintended colour.
         */
        public static final int color_black = R.color.color_black;
        public static final int color_disabled_grey = R.color.color_disabled_grey;
        public static final int color_light_grey = R.color.color_light_grey;
        public static final int color_material_green = R.color.color_material_green;
        public static final int color_primary = R.color.color_primary;
        public static final int color_red = R.color.color_red;
        public static final int color_text_grey = R.color.color_text_grey;
        public static final int color_transparent = R.color.color_transparent;
        public static final int color_white = R.color.color_white;
        public static final int color_yellow_dark = R.color.color_yellow_dark;
        public static final int color_zbutton_submit = R.color.color_zbutton_submit;
    }

    /** Strings: dialog texts, card texts, plural forms and the icon font's glyphs. */
    public static final class DialogStringIds {
        public static final int aerobar_action_text_view = R.string.aerobar_action_text_view;
        public static final int aerobar_photo_subtitle_multiple_failed = R.string.aerobar_photo_subtitle_multiple_failed;
        public static final int aerobar_photo_subtitle_singular_failed = R.string.aerobar_photo_subtitle_singular_failed;
        public static final int aerobar_photo_subtitle_uploading = R.string.aerobar_photo_subtitle_uploading;
        public static final int aerobar_photo_uploaded_multiple = R.string.aerobar_photo_uploaded_multiple;
        public static final int aerobar_photo_uploaded_singular = R.string.aerobar_photo_uploaded_singular;
        public static final int aerobar_review_subtext_failed = R.string.aerobar_review_subtext_failed;
        public static final int aerobar_review_subtext_uploaded = R.string.aerobar_review_subtext_uploaded;
        public static final int aerobar_review_subtext_uploading = R.string.aerobar_review_subtext_uploading;
        public static final int dialog_call = R.string.dialog_call;
        public static final int dialog_cancel = R.string.dialog_cancel;
        /**
         * getString returns the glyph text for these iconfont and zicon entries. It shows as an
         * icon only when drawn in the icon font.
         */
        public static final int iconfont_cross = R.string.iconfont_cross;
        public static final int iconfont_hamburger_menu = R.string.iconfont_hamburger_menu;
        public static final int iconfont_new_refresh = R.string.iconfont_new_refresh;
        public static final int iconfont_new_tick = R.string.iconfont_new_tick;
        public static final int iconfont_new_trash = R.string.iconfont_new_trash;
        public static final int iconfont_selected_checkbox = R.string.iconfont_selected_checkbox;
        public static final int iconfont_unselected_checkbox = R.string.iconfont_unselected_checkbox;
        /**
         * Count texts are plain string ids rather than one plurals resource, so
         * Resources.getQuantityString does not apply. Choosing among these forms by count is left
         * to the caller.
         */
        public static final int number_of_comment_1 = R.string.number_of_comment_1;
        public static final int number_of_comments_1 = R.string.number_of_comments_1;
        public static final int number_of_comments_2 = R.string.number_of_comments_2;
        public static final int number_of_like_photo_1 = R.string.number_of_like_photo_1;
        public static final int number_of_likes_photo_1 = R.string.number_of_likes_photo_1;
        public static final int number_of_likes_photo_2 = R.string.number_of_likes_photo_2;
        public static final int permission_dialog_gotosettings = R.string.permission_dialog_gotosettings;
        public static final int permission_dialog_negative = R.string.permission_dialog_negative;
        public static final int permission_dialog_neveragain_message = R.string.permission_dialog_neveragain_message;
        public static final int permission_dialog_positive = R.string.permission_dialog_positive;
        public static final int zicon_android_back_icon = R.string.zicon_android_back_icon;
    }

    /** Strings, and the drawables that are read under this holder's name. */
    public static final class StringIds {
        /**
         * These are R.drawable ids despite the holder's name. They belong in a drawable lookup
         * such as ContextCompat.getDrawable or View.setBackgroundResource, not in getString.
         */
        public static final int customlabel_zcustomlabel_background_dark = R.drawable.customlabel_zcustomlabel_background_dark;
        public static final int customlabel_zcustomlabel_background_light = R.drawable.customlabel_zcustomlabel_background_light;
        /**
         * Points at the drawable empty_state_no_results, not at a resource named no_bookings. When
         * changing the image, edit empty_state_no_results.
         */
        public static final int no_bookings = R.drawable.empty_state_no_results;
        /**
         * no_content through no_location are R.string ids sitting among the drawables. Read them
         * with getString.
         */
        public static final int no_content = R.string.no_content;
        public static final int no_favorite_order = R.string.no_favorite_order;
        public static final int no_internet = R.string.no_internet;
        public static final int no_location = R.string.no_location;
        public static final int rating_button_border_regular = R.drawable.rating_button_border_regular;
        public static final int rating_button_border_small = R.drawable.rating_button_border_small;
        public static final int rating_button_two_side_rounded_border = R.drawable.rating_button_two_side_rounded_border;
        public static final int showcase_background = R.drawable.showcase_background;
    }

    /** Custom view attributes: the arrays and their indexes. */
    public static final class StyleableRes {
        /**
         * Each int[] is the attribute set passed to obtainStyledAttributes, and each int beside it
         * is a position in the TypedArray that call returns, read with getColor, getBoolean,
         * getString and the like. An index means something only with its own array, e.g.
         * ZFab_zfab_icon with ZFab. The TypedArray must be recycled after reading. Each array is
         * the same object as in R, not a copy, so writing into one changes it for every reader.
         */
        public static final int[] NewRatingView = R.styleable.NewRatingView;
        public static final int NewRatingView_review_rating_color = R.styleable.NewRatingView_review_rating_color;
        public static final int NewRatingView_review_rating_score = R.styleable.NewRatingView_review_rating_score;
        public static final int[] ZCheckbox = R.styleable.ZCheckbox;
        /**
         * The android_ prefix marks a framework attribute included in the ZCheckbox set. Its index
         * reads the value given as android:text on that view in XML.
         */
        public static final int ZCheckbox_android_text = R.styleable.ZCheckbox_android_text;
        public static final int ZCheckbox_checked = R.styleable.ZCheckbox_checked;
        public static final int[] ZCountView = R.styleable.ZCountView;
        public static final int ZCountView_count_type = R.styleable.ZCountView_count_type;
        public static final int ZCountView_zcountView_bg_color = R.styleable.ZCountView_zcountView_bg_color;
        public static final int ZCountView_zcountView_custom_size = R.styleable.ZCountView_zcountView_custom_size;
        public static final int ZCountView_zcountView_text_color = R.styleable.ZCountView_zcountView_text_color;
        public static final int ZCountView_zcountview_text_size = R.styleable.ZCountView_zcountview_text_size;
        public static final int[] ZCustomLabel = R.styleable.ZCustomLabel;
        public static final int ZCustomLabel_background_type = R.styleable.ZCustomLabel_background_type;
        public static final int ZCustomLabel_font_icon_string = R.styleable.ZCustomLabel_font_icon_string;
        public static final int ZCustomLabel_foreground_type = R.styleable.ZCustomLabel_foreground_type;
        public static final int ZCustomLabel_main_title = R.styleable.ZCustomLabel_main_title;
        public static final int ZCustomLabel_show_proceed = R.styleable.ZCustomLabel_show_proceed;
        public static final int ZCustomLabel_sub_title = R.styleable.ZCustomLabel_sub_title;
        public static final int[] ZFab = R.styleable.ZFab;
        public static final int ZFab_zfab_icon = R.styleable.ZFab_zfab_icon;
        public static final int[] ZRatingView = R.styleable.ZRatingView;
        public static final int ZRatingView_zratingview_two_side_rounded = R.styleable.ZRatingView_zratingview_two_side_rounded;
        public static final int ZRatingView_zratingview_type = R.styleable.ZRatingView_zratingview_type;
        public static final int[] ZToolBar = R.styleable.ZToolBar;
        public static final int ZToolBar_action_text = R.styleable.ZToolBar_action_text;
        public static final int ZToolBar_dual_title_icon_visible = R.styleable.ZToolBar_dual_title_icon_visible;
        public static final int ZToolBar_first_action_icon_font = R.styleable.ZToolBar_first_action_icon_font;
        public static final int ZToolBar_left_icon_font = R.styleable.ZToolBar_left_icon_font;
        public static final int ZToolBar_left_icon_type = R.styleable.ZToolBar_left_icon_type;
        public static final int ZToolBar_left_icon_visible = R.styleable.ZToolBar_left_icon_visible;
        public static final int ZToolBar_second_action_icon_font = R.styleable.ZToolBar_second_action_icon_font;
        public static final int ZToolBar_title_left_indent = R.styleable.ZToolBar_title_left_indent;
        public static final int ZToolBar_toolbar_subtitle = R.styleable.ZToolBar_toolbar_subtitle;
        public static final int ZToolBar_toolbar_title = R.styleable.ZToolBar_toolbar_title;
        public static final int ZToolBar_type = R.styleable.ZToolBar_type;
    }

    /** Animations. */
    public static final class AnimRes {
        /**
         * Animation ids for AnimationUtils.loadAnimation, which builds a new Animation object on
         * each call. One id can therefore drive several views at once without them sharing state.
         */
        public static final int fab_close = R.anim.fab_close;
        public static final int fab_open = R.anim.fab_open;
        public static final int fade_in_fast = R.anim.fade_in_fast;
        public static final int fade_out_fast = R.anim.fade_out_fast;
        public static final int rotate_backward = R.anim.rotate_backward;
        public static final int rotate_forward = R.anim.rotate_forward;
    }

    /** Styles. */
    public static final class StyleRes {
        /**
         * A style id, not an animation id. It belongs wherever Android takes a style resource.
         */
        public static final int DialogAnimationWithOvershoot = R.style.DialogAnimationWithOvershoot;
    }
}
