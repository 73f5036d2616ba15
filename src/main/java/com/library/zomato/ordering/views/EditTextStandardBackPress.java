package com.library.zomato.ordering.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells its listener when the back key is pressed while it has the keyboard, so
 * the screen can close its search state along with the keyboard.
 */
public class EditTextStandardBackPress extends EditText {

    private OnBackActionListener onBackActionListener;

    public interface OnBackActionListener {
        void onBackAction();
    }

    public EditTextStandardBackPress(Context context) {
        super(context);
    }

    public EditTextStandardBackPress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextStandardBackPress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackActionListener(OnBackActionListener onBackActionListener) {
        this.onBackActionListener = onBackActionListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onBackActionListener != null) {
            onBackActionListener.onBackAction();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
