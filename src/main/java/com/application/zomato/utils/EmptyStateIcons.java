/*
 * Names the drawable ids that empty-state screens show, so callers pick a picture by constant
 * instead of by resource name.
 */
package com.application.zomato.utils;

import com.application.zomato.R;

/**
 * The pictures the empty states show.
 */
public class EmptyStateIcons {

    public static final int noContent = R.drawable.empty_state_no_content;

    public static final int emptyDrafts = R.drawable.empty_state_drafts;

    public static final int NO_TABLE_FINDER_RESULT = R.drawable.empty_state_no_results;
}
