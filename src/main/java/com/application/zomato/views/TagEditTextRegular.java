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
            outAttrs.imeOptions = (outAttrs.imeOptions & ~EditorInfo.IME_MASK_ACTION) | EditorInfo.IME_ACTION_DONE;
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return connection;
    }

    // ---------------------------------------------------------------- tag suggestions

    /** The users offered for the "@word" typed last, and the popup listing them. */
    private android.widget.ListPopupWindow suggestionPopup;
    private final java.util.ArrayList<com.application.zomato.model.UserData> suggestions = new java.util.ArrayList<>();
    private String pendingQuery;

    /**
     * Offers users to tag while the user types "@" and the start of a name: a list drops down
     * under this field (typeOne, AppUtils) or over the given root view (typeTwo, for a field the
     * keyboard covers), moved right by xOffset. Picking a user writes their name in bold and
     * tags them.
     */
    public void attachSuggestions(final android.view.View root, int type, int xOffset) {
        suggestionPopup = new android.widget.ListPopupWindow(getContext());
        suggestionPopup.setAnchorView(type == com.application.zomato.app.AppUtils.typeTwo && root != null ? root : this);
        suggestionPopup.setHorizontalOffset(xOffset);
        suggestionPopup.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                tagUser(suggestions.get(position));
                suggestionPopup.dismiss();
            }
        });
        addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                if (!asyncFlag) {
                    suggestFor(typedQuery());
                }
            }
        });
    }

    /** The letters after the "@" just before the cursor, or null when none is being typed. */
    String typedQuery() {
        Editable text = getText();
        int end = getSelectionEnd();
        if (text == null || end < 0) {
            return null;
        }
        int at = end - 1;
        while (at >= 0 && Character.isLetter(text.charAt(at))) {
            at--;
        }
        if (at < 0 || text.charAt(at) != '@' || at == end - 1) {
            return null;
        }
        return text.subSequence(at + 1, end).toString();
    }

    private void suggestFor(final String query) {
        pendingQuery = query;
        if (query == null) {
            if (suggestionPopup != null) {
                suggestionPopup.dismiss();
            }
            return;
        }
        new android.os.AsyncTask<Void, Void, java.util.ArrayList<com.application.zomato.model.UserData>>() {
            @Override
            protected java.util.ArrayList<com.application.zomato.model.UserData> doInBackground(Void... params) {
                return fetchSuggestions(query);
            }

            @Override
            protected void onPostExecute(java.util.ArrayList<com.application.zomato.model.UserData> users) {
                if (!query.equals(pendingQuery) || suggestionPopup == null || !isAttachedToWindow()) {
                    return;
                }
                suggestions.clear();
                java.util.ArrayList<String> names = new java.util.ArrayList<>();
                for (com.application.zomato.model.UserData user : users) {
                    suggestions.add(user);
                    names.add(user.get_name());
                }
                if (names.isEmpty()) {
                    suggestionPopup.dismiss();
                    return;
                }
                suggestionPopup.setAdapter(new android.widget.ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
                if (suggestionPopup.getAnchorView() != TagEditTextRegular.this) { // typeTwo: from the root's top, over it
                    suggestionPopup.setVerticalOffset(-suggestionPopup.getAnchorView().getHeight());
                }
                suggestionPopup.show();
            }
        }.execute();
    }

    /** The users matching the query (tagsuggestions.json); none when the request fails. */
    static java.util.ArrayList<com.application.zomato.model.UserData> fetchSuggestions(String query) {
        java.util.ArrayList<com.application.zomato.model.UserData> users = new java.util.ArrayList<>();
        try {
            okhttp3.Request request = com.zomato.network.ApiClient.addDefaultHeaders(new okhttp3.Request.Builder()
                    .url(com.zomato.network.ApiClient.getBaseUrl() + "tagsuggestions.json?q=" + java.net.URLEncoder.encode(query, "UTF-8")
                            + com.zomato.commons.network.params.ApiParams.getParams())).build();
            okhttp3.Response response = com.zomato.network.ApiClient.execute(request);
            try {
                com.google.gson.JsonObject answer = new com.google.gson.JsonParser().parse(response.body().string()).getAsJsonObject();
                com.google.gson.Gson gson = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                for (com.google.gson.JsonElement entry : answer.getAsJsonArray("users")) {
                    users.add(gson.fromJson(entry.getAsJsonObject().get("user"), com.application.zomato.model.UserData.class));
                }
            } finally {
                response.close();
            }
        } catch (Exception e) {
            com.zomato.logging.CrashReporter.logException(e);
        }
        return users;
    }

    /** Replaces the typed "@word" with the user's name in bold, tagged with their id. */
    void tagUser(com.application.zomato.model.UserData user) {
        Editable text = getText();
        String query = typedQuery();
        if (text == null || query == null || user == null) {
            return;
        }
        int end = getSelectionEnd();
        int start = end - query.length() - 1;
        String name = user.get_name();
        asyncFlag = true;
        text.replace(start, end, name + " ");
        StyleSpan span = new StyleSpan(android.graphics.Typeface.BOLD);
        text.setSpan(span, start, start + name.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tagMap.put(span, user.getId());
        asyncFlag = false;
        setSelection(start + name.length() + 1);
    }
}
