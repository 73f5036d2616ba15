/*
 * Binds a MultiFieldSetting to a plain EditText and pushes each text change back into the setting
 * and to a TextChangeListener. The holder keeps one watcher at a time, replacing it on each bind.
 */
package com.application.zomato.settings.generic.viewholders;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.application.zomato.R;
import com.application.zomato.settings.generic.listeners.TextChangeListener;
import com.application.zomato.settings.generic.model.MultiFieldSetting;

public class EditTextViewHolder extends RecyclerView.ViewHolder {

    protected EditText editText;
    private TextWatcher textWatcher;

    public EditTextViewHolder(View itemView) {
        super(itemView);
        editText = (EditText) itemView.findViewById(R.id.et_primary);
    }

    /**
     * The old watcher is removed first and the new one is added last, so text set here neither
     * reaches the previous row's setting nor fires the listener. getSpacing and getMargin give the
     * max and min line counts, and a getEnabled of true shows getHint as the error.
     */
    public void bind(final MultiFieldSetting setting, final TextChangeListener listener){
        if(textWatcher != null){
            editText.removeTextChangedListener(textWatcher);
        }
        editText.setHint(setting.getTitle());
        editText.setGravity(setting.getFlags());
        if(setting.getPriority() !=  Integer.MIN_VALUE){
            editText.setHintTextColor(setting.getPriority());
        }
        editText.setText(setting.getLabel());
        editText.setMaxLines(setting.getSpacing());
        editText.setMinLines(setting.getMargin());
        if(setting.getEnabled()){
            editText.setError(setting.getHint());
        } else {
            editText.setError(null);
        }
        if(setting.getSortOrder() != Integer.MIN_VALUE){
            editText.setTextColor(setting.getSortOrder());
        }
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke writes the full text into the setting before the listener sees
                // it.
                setting.setText(s.toString());
                if(listener != null){
                    listener.onTextChanged(setting, s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editText.addTextChangedListener(textWatcher);
    }
}
