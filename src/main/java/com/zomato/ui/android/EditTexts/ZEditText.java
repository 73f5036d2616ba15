/*
 * Adds only two constructors to the platform text field, so it behaves exactly as an EditText
 * does.
 */
package com.zomato.ui.android.EditTexts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of the forms.
 */
public class ZEditText extends EditText {

    public ZEditText(Context context) {
        super(context);
    }

    public ZEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
