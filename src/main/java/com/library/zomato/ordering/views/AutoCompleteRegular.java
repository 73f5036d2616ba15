/*
 * An AutoCompleteTextView that applies the regular typeface from FontLoader in each of its three
 * constructors, right after the superclass sets up the view. Instances built in code and instances
 * inflated from XML therefore share the same font.
 */
package com.library.zomato.ordering.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.zomato.ui.android.util.FontLoader;

public class AutoCompleteRegular extends AutoCompleteTextView {
	public AutoCompleteRegular(Context context) {
		super(context);
		setTypeface(FontLoader.loadTypeface(context, FontLoader.FontStyle.Regular));

	}

	public AutoCompleteRegular(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontLoader.loadTypeface(context, FontLoader.FontStyle.Regular));
	}

	public AutoCompleteRegular(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(FontLoader.loadTypeface(context, FontLoader.FontStyle.Regular));
	}
}
