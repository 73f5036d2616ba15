/*
 * Binds one ResponseUpdate to three TextViews found under the root view: the description, the
 * place count and the curator line. Each call sets text and visibility again, so setHeader can be
 * repeated with fresh data as long as root and context stay valid. The count uses the singular
 * string only when the total is exactly 1, so 0 and 5 both get the plural form.
 */
package com.application.zomato.collections.detail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.model.ResponseUpdate;
import com.zomato.util.StringUtils;

/**
 * Fills the collection's header: its description, how many places it holds and who made it (a
 * tap on the name opens the curator through the click listener).
 */
public class CollectionHeaderHelper {

    private final View root;
    private final Context context;

    public CollectionHeaderHelper(View root, Context context) {
        this.root = root;
        this.context = context;
    }

    public void setHeader(final ResponseUpdate data) {
        TextView description = (TextView) root.findViewById(R.id.collection_header_description);
        description.setText(data.getDescription());
        // A blank description hides the view instead of leaving an empty gap. The text is still
        // set first.
        description.setVisibility(StringUtils.isBlank(data.getDescription()) ? View.GONE : View.VISIBLE);
        ((TextView) root.findViewById(R.id.collection_header_count)).setText(
                context.getResources().getString(data.getTotalResults() == 1 ? R.string.collection_places_one : R.string.collection_places_other, data.getTotalResults()));
        TextView curator = (TextView) root.findViewById(R.id.collection_header_user);
        // The curator line is shown only when there is a user and that user's name is not blank.
        if (data.getUser() != null && !StringUtils.isBlank(data.getUser().get_name())) {
            curator.setText(context.getString(R.string.collection_by, data.getUser().get_name()));
            curator.setVisibility(View.VISIBLE);
            // The tap handler is attached only when the hosting context implements
            // CollectionClickListener. Otherwise the name is shown but a tap does nothing.
            if (context instanceof CollectionClickListener) {
                curator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CollectionClickListener) context).onUserClicked(data.getUser());
                    }
                });
            }
        } else {
            // With no user or a blank name, the whole curator line is hidden.
            curator.setVisibility(View.GONE);
        }
    }
}
