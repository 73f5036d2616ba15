package com.application.zomato.views;

import android.content.Context;
import android.text.Editable;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.zomato.ui.android.EditTexts.EditTextRegular;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The text field of a review or a photo caption: users tagged in the text are spans, each mapped
 * to the user's id; a tag whose text is deleted is dropped.
 */
public class TagEditTextRegular extends EditTextRegular {

    private HashMap<StyleSpan, Integer> tagMap = new HashMap<>();
    /**
     * Set while the screen changes the text itself (tags are not checked then).
     */
    private boolean asyncFlag;
    /**
     * When set, the keyboard's enter key finishes the text instead of starting a new line.
     */
    private boolean overrideEnterButton;

    public TagEditTextRegular(Context context) {
        super(context);
    }

    public TagEditTextRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagEditTextRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTagMap(HashMap<StyleSpan, Integer> tagMap) {
        this.tagMap = tagMap == null ? new HashMap<StyleSpan, Integer>() : tagMap;
    }

    /**
     * The tags still in the text: span to tagged user's id.
     */
    public HashMap<StyleSpan, Integer> getTagMapping() {
        dropRemovedTags();
        return tagMap;
    }

    public void setAsyncFlag(boolean asyncFlag) {
        this.asyncFlag = asyncFlag;
    }

    public void setOverrideEnterButton(boolean overrideEnterButton) {
        this.overrideEnterButton = overrideEnterButton;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!asyncFlag && tagMap != null) {
            dropRemovedTags();
        }
    }

    private void dropRemovedTags() {
        Editable text = getText();
        if (text == null) {
            return;
        }
        Iterator<Map.Entry<StyleSpan, Integer>> tags = tagMap.entrySet().iterator();
        while (tags.hasNext()) {
            StyleSpan span = tags.next().getKey();
            int start = text.getSpanStart(span);
            if (start < 0 || start == text.getSpanEnd(span)) {
                tags.remove();
            }
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (overrideEnterButton) {
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return connection;
    }
}
