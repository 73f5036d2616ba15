/*
 * Extends the platform text field to catch the back key before the input method does. On each back
 * release it calls both optional listeners, the pressed listener first, and then lets the normal
 * handling close the keyboard.
 */
package com.zomato.ui.android.EditTexts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The app's plain text field. It tells its listeners when the back key closes the keyboard while
 * it is being edited.
 */
public class EditTextRegular extends EditText {

    private OnBackPressedListener onBackPressedListener;
    private OnBackActionListener onBackActionListener;

    public interface OnBackPressedListener {
        void onBackPressedOnEditText();
    }

    public interface OnBackActionListener {
        void onBackAction();
    }

    public EditTextRegular(Context context) {
        super(context);
    }

    public EditTextRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackPressedTextBoxHelper(OnBackPressedListener listener) {
        this.onBackPressedListener = listener;
    }

    public void setOnBackActionListener(OnBackActionListener listener) {
        this.onBackActionListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release counts, so one back press gives one call and not two for the down
        // and up events.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (onBackPressedListener != null) {
                onBackPressedListener.onBackPressedOnEditText();
            }
            if (onBackActionListener != null) {
                onBackActionListener.onBackAction();
            }
        }
        // Returns the parent result, so the event is not consumed here and the keyboard still
        // closes as usual.
        return super.onKeyPreIme(keyCode, event);
    }
}
