/*
 * Binds an EditTextTitleItem to a ZEditTextTitle with text, title, hint and error state, and
 * writes typed text back into the item. One text watcher is added on the first bind and kept;
 * later binds only swap boundSetting and boundListener, which the watcher reads.
 */
package com.application.zomato.settings.generic.viewholders;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.settings.generic.listeners.TextChangeListener;
import com.application.zomato.settings.generic.model.EditTextTitleItem;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.EditTexts.ZEditTextTitle;

public class EditTextTitleViewHolder extends RecyclerView.ViewHolder {

    ZEditTextTitle editTextTitle;
    /**
     * Null while bind fills the field, so the watcher ignores text set by bind itself.
     */
    private EditTextTitleItem boundSetting;
    private TextChangeListener boundListener;
    /**
     * Keeps later binds from adding a second watcher.
     */
    private boolean watcherAdded;

    public EditTextTitleViewHolder(View itemView, int viewId) {
        super(itemView);
        editTextTitle = (ZEditTextTitle)itemView.findViewById(viewId);
    }

    /**
     * Skipped when the view or setting is null. A getEnabled of true shows getHint as the error in
     * the error color; Integer.MIN_VALUE in getPriority or getTitleColor keeps the current hint or
     * title color.
     */
    public void bind(final EditTextTitleItem setting, final TextChangeListener listener, TransformationMethod transformationMethod) {
        if(editTextTitle != null && setting != null) {
            boundSetting = null;
            boundListener = null;
            editTextTitle.setText(setting.getLabel().toString());
            setTextColor(setting.getSortOrder());
            if(transformationMethod != null) editTextTitle.setTransformationMethod(transformationMethod);

            applyState(setting.getEnabled(), setting.getHint(), setting.getSortOrder());

            editTextTitle.setHintText(setting.getTitle());
            if(setting.getPriority() != Integer.MIN_VALUE)
                editTextTitle.setHintTextColor(setting.getPriority());

            editTextTitle.setTitle(setting.getTitleText());
            if(setting.getTitleColor() != Integer.MIN_VALUE)
                editTextTitle.setTitleColor(setting.getTitleColor());

            boundSetting = setting;
            boundListener = listener;
            if(watcherAdded) return;
            watcherAdded = true;
            editTextTitle.addTextWatcher(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    EditTextTitleItem current = boundSetting;
                    if(current == null) return;
                    current.setText(s.toString());
                    // Resets the text color to the item's getSortOrder on each change, which
                    // replaces the error color set in bind.
                    editTextTitle.setTextColor(current.getSortOrder());
                    if(boundListener != null){
                        boundListener.onTextChanged(current, s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });
        }
    }


    /**
     * Integer.MIN_VALUE means no custom color and falls back to the default edit-text color
     * resource.
     */
    public void setTextColor(int color){
        if(color != Integer.MIN_VALUE) {
            editTextTitle.setTextColor(color);
        } else {
            editTextTitle.setTextColor(ResourceUtils.getColor(R.color.color_edittext_text));
        }
    }

    /**
     * When not in error, clears the error and applies the normal color.
     */
    private void applyState(boolean isError, String error, int color) {
        if(isError) {
            editTextTitle.setError(error);
            editTextTitle.setTextColor(ResourceUtils.getColor(R.color.color_edittext_error));
        }
        else {
            editTextTitle.setError((String) null);
            setTextColor(color);
        }
    }
}
