/*
 * Adds only two constructors to the compat text field, so it behaves exactly as an
 * AppCompatEditText does.
 */
package com.zomato.ui.android.EditTexts;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The app's standard text field.
 */
public class EditTextStandard extends AppCompatEditText {

    public EditTextStandard(Context context) {
        super(context);
    }

    public EditTextStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
