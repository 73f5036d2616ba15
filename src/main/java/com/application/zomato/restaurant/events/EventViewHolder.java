/*
 * Binds one event to row views looked up once at construction: header, date, time, title,
 * description, disclaimer, up to four photo thumbnails and an action bar for share and call. The
 * constructor stores the holder as the row's tag so the adapter can reuse it. bind shows each text
 * only when it is present and sizes the thumbnails from the screen width. Each thumbnail opens a
 * gallery at its own index, and the action bar appears only for a known restaurant with a name and
 * address. A null event leaves every view as it was.
 */
package com.application.zomato.restaurant.events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.gallery.ZMenuGallery;
import com.application.zomato.views.review.MerchantStoryView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.logging.CrashReporter;
import com.zomato.model.Event;
import com.zomato.model.Photo;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class EventViewHolder
{
    private Context context;
    private ZTextView header;
    private ZTextView date;
    private ZTextView time;
    private RoundedImageView mainImage;
    private ZTextView overflowText;
    private FrameLayout imageContainer;
    private ZTextView title;
    private ZTextView description;
    private ZTextView disclaimer;
    private MerchantStoryView actionsView;
    /**
     * Set once in the constructor and used to size the thumbnails on every bind.
     */
    int screenWidth = 0;
    RoundedImageView image1, image2, image3;
    ProgressBar progressBar;

    /**
     * context must be an Activity, because the constructor casts it to read the display width; any
     * other Context throws ClassCastException.
     */
    public EventViewHolder(Context context, View view)
    {
        this.context = context;

        header = (ZTextView) view.findViewById(R.id.event_header);
        date = (ZTextView) view.findViewById(R.id.event_date);
        time = (ZTextView) view.findViewById(R.id.event_time);
        mainImage = (RoundedImageView) view.findViewById(R.id.event_imageview);
        overflowText = (ZTextView) view.findViewById(R.id.event_image_overflow);
        imageContainer = (FrameLayout) view.findViewById(R.id.event_image);
        title = (ZTextView) view.findViewById(R.id.event_title);
        description = (ZTextView) view.findViewById(R.id.event_description);
        disclaimer = (ZTextView) view.findViewById(R.id.event_disclaimer);
        image1 = (RoundedImageView) view.findViewById(R.id.event_imageview_first);
        image2 = (RoundedImageView) view.findViewById(R.id.event_imageview_second);
        image3 = (RoundedImageView) view.findViewById(R.id.event_imageview_third);
        progressBar = (ProgressBar) view.findViewById(R.id.event_image_progressbar);
        // The action bar is wrapped once here and rebound with the current restaurant data on each
        // bind.
        actionsView = new MerchantStoryView(view.findViewById(R.id.events_actions_layout));
        actionsView.setMargins(0, 0, 0, 0);

        // EventAdapter reads this tag back as the holder when it gets a recycled row, so the tag
        // must be set before the row is reused.
        view.setTag(this);

        // screen width, used to size the photo thumbnails
        screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * resName and address only decide whether the action bar shows and fill its content; position
     * is forwarded to it.
     */
    public void bind(final int position, Event event, final int resId, final String resName, final String address, final MerchantStoryView.ShareListener listener, final MerchantStoryView.CallClickListener callClickListener)
    {
        if (event != null)
        {
            // Date, time and title hide only when null or exactly empty, so text made of spaces
            // still shows; description and disclaimer below are trimmed first, so text that is
            // only whitespace hides them.
            if (event.getDate() != null && !event.getDate().equals(""))
            {
                date.setText(event.getDate());
                date.setVisibility(View.VISIBLE);
            }
            else
            {
                date.setVisibility(View.GONE);
            }

            // The header always shows the same string resource, whatever the event holds.
            header.setText(context.getResources().getString(R.string.event));
            header.setVisibility(View.VISIBLE);

            if (event.getTime() != null && !event.getTime().equals(""))
            {
                time.setText(event.getTime());
                time.setVisibility(View.VISIBLE);
            }
            else
            {
                time.setVisibility(View.GONE);
            }

            if (event.getTitle() != null && !event.getTitle().equals(""))
            {
                title.setVisibility(View.VISIBLE);
                title.setText(event.getTitle());
            }
            else
            {
                title.setVisibility(View.GONE);
            }

            if (event.getDescription() != null && !event.getDescription().trim().equals(""))
            {
                description.setText(event.getDescription().trim());
                description.setVisibility(View.VISIBLE);
            }
            else
            {
                description.setVisibility(View.GONE);
            }

            if (event.getDisclaimer() != null && event.getDisclaimer().trim().length() > 0)
            {
                disclaimer.setText(event.getDisclaimer().trim());
                disclaimer.setVisibility(View.VISIBLE);
            }
            else
            {
                disclaimer.setVisibility(View.GONE);
            }

            if (event.getPhotos() != null && !event.getPhotos().isEmpty())
            {
                // The gallery gets full image URLs, while the thumbnails below load the smaller
                // thumb URLs.
                ArrayList<String> imageUrls = new ArrayList<>();

                for (Photo photo : event.getPhotos())
                {
                    imageUrls.add(photo.getImageUrl());
                }

                // The click listeners capture this list, so each one opens the gallery with the
                // URLs from the bind that created it.
                final ArrayList<String> urls = (ArrayList<String>) imageUrls.clone();

                // Every slot starts hidden so that a recycled row that showed more photos before
                // keeps no stale thumbnails; the loop then reveals only the filled slots.
                image1.setVisibility(View.GONE);
                image2.setVisibility(View.GONE);
                image3.setVisibility(View.GONE);
                imageContainer.setVisibility(View.GONE);
                overflowText.setVisibility(View.GONE);

                for (int idx = 0; idx < event.getPhotos().size(); idx++)
                {
                    RoundedImageView view = null;
                    // Indexes 0 to 2 map to the three small thumbnails and index 3 to mainImage
                    // inside the container; later indexes get no view.
                    switch (idx)
                    {
                        case 0:
                            view = image1;
                            break;

                        case 1:
                            view = image2;
                            break;

                        case 2:
                            view = image3;
                            break;

                        case 3:
                            view = mainImage;
                            break;

                        default:
                            break;
                    }

                    // This check keeps the null view of index 4 and up from being used; those
                    // photos appear only in the overflow count.
                    if (idx < 4)
                    {
                        String url = event.getPhotos().get(idx).getThumbUrl();
                        if (!StringUtils.isBlank(url))
                        {
                            // Each thumbnail is a square a sixth of the screen width, so a 1080 px
                            // screen gives 180 by 180.
                            view.getLayoutParams().height = (screenWidth / 6);
                            view.getLayoutParams().width = (screenWidth / 6);
                            view.setCornerRadius(context.getResources().getDimensionPixelOffset(R.dimen.corner_radius_small));

                            // A load failure is reported rather than thrown, so the rest of the
                            // row still binds.
                            try
                            {
                                ImageLoader.load(view, progressBar, url);
                            }
                            catch (Exception e)
                            {
                                CrashReporter.logException(e);
                            }

                            // For the fourth slot the container, not the image, is revealed, and
                            // the overflow counts the remaining photos: 7 photos give "+3".
                            if (idx == 3)
                            {
                                imageContainer.setVisibility(View.VISIBLE);
                                if (event.getPhotos().size() > 4)
                                {
                                    int overflowCount = event.getPhotos().size() - 4;

                                    if (overflowText != null)
                                    {
                                        overflowText.setText("+" + overflowCount);
                                        overflowText.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            else
                            {
                                view.setVisibility(View.VISIBLE);
                            }

                            // A copy of the loop index, so the listener opens the gallery at the
                            // photo that was tapped.
                            final int finalIdx = idx;
                            view.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    openGallery(urls, finalIdx);
                                }
                            });
                        }
                        else if (idx == 3)
                        {
                            imageContainer.setVisibility(View.GONE);
                        }
                        else
                        {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            }
            else
            {
                // With no photos, every thumbnail slot, the container and the overflow text are
                // reset here.
                image1.setVisibility(View.GONE);
                image2.setVisibility(View.GONE);
                image3.setVisibility(View.GONE);
                imageContainer.setVisibility(View.GONE);
                mainImage.setVisibility(View.GONE);
                overflowText.setVisibility(View.GONE);
            }

            // Actions need a restaurant id plus both name and address, with or without photos.
            if (resId != 0 && !TextUtils.isEmpty(resName) && !TextUtils.isEmpty(address))
            {
                String shareUrl = AppUtils.getShareUrl(resId);

                // The share text fills the share_event resource with the name, the event title and
                // the restaurant's share URL.
                String shareText = AppUtils.getFormattedString(R.string.share_event, false, null, resName, event.getTitle(), shareUrl);
                actionsView.bind(position, resId, address, shareText, listener, callClickListener);
                actionsView.setVisibility(View.VISIBLE);
            }
            else
            {
                actionsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the URL list and the tapped index to the gallery activity, along with fixed type and
     * trigger extras; a null list starts nothing.
     */
    private void openGallery(ArrayList<String> photos, int position)
    {
        if (photos != null)
        {
            // copyOf with String[].class turns the Object array from toArray into a String array,
            // which works because every element is a String.
            String[] urls = Arrays.copyOf(photos.toArray(), photos.toArray().length, String[].class);
            Intent intent = new Intent(context, ZMenuGallery.class);
            intent.putExtra("photos", urls);
            intent.putExtra("position", position);
            intent.putExtra("type", "menu");
            intent.putExtra("trigger_identifier", "shopfront");

            context.startActivity(intent);
        }
    }
}
