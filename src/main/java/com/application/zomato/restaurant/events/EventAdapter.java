/*
 * Shows events as list rows, one row per entry of the list given to the constructor, and binds
 * each row through an EventViewHolder. getView reuses rows by reading back the holder stored as
 * the view tag. It then resets the row's padding and background and passes the holder the
 * restaurant id, the two header strings, a new share listener and the call listener. A null entry
 * is still bound, but its row is hidden. Sharing reports to two analytics trackers using the
 * restaurant's share URL.
 */
package com.application.zomato.restaurant.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.views.review.MerchantStoryView;
import com.zomato.model.Event;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.util.ResourceUtils;

import java.util.ArrayList;

public class EventAdapter extends ArrayAdapter<Event>
{
    public ArrayList<Event> events;
    /**
     * This is not a layout id: it reaches bind and getShareUrl as the restaurant id, while the row
     * layout is fixed.
     */
    private int resId;
    private Context context;
    private String title;
    private String subtitle;
    private MerchantStoryView.CallClickListener listener;

    public EventAdapter(Context context, int resId, String title, String subtitle, ArrayList<Event> items, MerchantStoryView.CallClickListener listener)
    {
        // The layout given to the superclass is never inflated by it, because getView inflates its
        // own; items is also kept in events, so both refer to the same list.
        super(context, R.layout.feed_event_snippet, items);
        this.context = context;
        this.events = items;
        this.resId = resId;
        this.title = title;
        this.subtitle = subtitle;
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Counts the events field, so reassigning that field changes the count without the
        // superclass knowing.
        return events.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        EventViewHolder holder;
        if (convertView != null)
        {
            // Recycled rows carry the holder that the EventViewHolder constructor stored as their
            // tag.
            holder = (EventViewHolder) convertView.getTag();

        }
        else
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.feed_event_snippet, parent, false);
            holder = new EventViewHolder(context, convertView);
        }

        // Padding and background are applied on every bind, recycled rows included, so a change
        // made elsewhere to a reused row does not carry over.
        convertView.findViewById(R.id.event_content_layout).setPadding((int) ResourceUtils.getDimension2(R.dimen.padding_side), (int) ResourceUtils.getDimension2(R.dimen.padding_medium), (int) ResourceUtils.getDimension2(R.dimen.padding_side), (int) ResourceUtils.getDimension2(R.dimen.padding_medium));
        convertView.setBackgroundColor(ResourceUtils.getColor2(R.color.color_white));

        final Event event = events.get(position);
        // title and subtitle reach bind as the name and address; the holder shows the action bar
        // only when both are non-empty.
        holder.bind(position, event, resId, title, subtitle, createShareListener(), listener);

        // Visibility is set after binding, because bind leaves the views of a null event as they
        // were.
        if (event == null)
        {
            convertView.setVisibility(View.GONE);
        }
        else
        {
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * A new listener is built for every row bind; it reads resId when tapped.
     */
    public MerchantStoryView.ShareListener createShareListener()
    {
        return new MerchantStoryView.ShareListener()
        {
            @Override
            public void onShare()
            {
                EventTracker.trackEvent(context, "Share", "Event", null);
                AnalyticsTracker.track(AnalyticsEventBuilder.build("share","event"), AppUtils.getShareUrl(resId), "");
            }
        };
    }
}
