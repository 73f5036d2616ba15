package com.application.zomato.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.application.zomato.R;
import com.application.zomato.activities.fragments.BaseFragment;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.listeners.AppListener;
import com.application.zomato.listeners.UserActionListener;
import com.application.zomato.model.FeedGroup;
import com.application.zomato.model.FeedItem;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.UserData;
import com.application.zomato.upload.UploadListener;
import com.zomato.data.user.Expertise;
import com.zomato.commons.data.Visit;
import com.zomato.model.Photo;
import com.zomato.model.Review2;
import com.zomato.model.ReviewComment;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.EventParams;
import com.zomato.ui.android.util.CustomFontSpan;
import com.zomato.ui.android.util.FontLoader;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UserPageFragment extends BaseFragment
    implements ActivityCompat.OnRequestPermissionsResultCallback,
        View.OnClickListener, AppListener, UserActionListener, UploadListener,
        Refreshable, EventParams.Builder.Callback
{
    private final String followSource;
    private final String reviewSource;
    private final String rateSource;
    private final String wishlistSource;
    private final String tag;
    private final String photoLikeSource;
    private final String photoAddedSource;
    private final String wishlistSourceTag;

    private AppCompatActivity activity;
    LayoutInflater inflater;

    public ViewGroup container;

    private JourneyFeedAdapter activityAdapter;
    private ViewGroup statsContainer;

    private FeedGroup pendingItem;

    public UserData user;
    public int userId;
    private UserData cachedProfile;
    private int loggedInUserId;

    private boolean allowEdit;
    private ViewPager viewPager;
    protected String cacheKey;
    protected String lastName;
    protected String beenThereLabel;

    boolean loaded;

    ColorStateList activeTabColor;
    ColorStateList inactiveTabColor;

    private int collapsedOffset;
    private boolean isFirstLoad;
    private int screenWidth;

    private SharedPreferences prefs;
    private View rootView;
    private boolean isImageLoading;

    private ScheduledExecutorService scheduler;

    View leaderboardFooter;
    View headerView2;
    UploadListener uploadListener;
    UploadListener extraUploadListener;

    /**
     * Writes a UserData into RequestCache on a background executor. params[0] must be the key
     * String and params[1] the UserData. A wrong type or any cache error is swallowed, so the
     * write can silently not happen.
     */
    private class CacheUserDataTask extends AsyncTask<Object, Void, Void>
    {
        private String key;
        @Override
        protected Void doInBackground(Object... params)
        {
            try
            {
                key = (String) params[0];
                UserData toCache = (UserData) params[1];
                RequestCache.putInCache(key, toCache, "UserData", 86400);
            }
            catch (Exception e)
            {
                // caching failures are ignored
            }
            return null;
        }
    }

    public interface ActionCallback
    {
        void onResult2(String endpoint, String result2);
    }

    // Applies the result of a finished upload to the shown profile and its feed.
    @Override
    public void onUploadFinished(int uploadType, int endpointId, int commentId, Object args, int requestId, boolean isSuccess, String userFollowing)
    {
        try
        {
            AppUtils.logDebug("uploadaction", "uploadfinished mType "
                + uploadType);
            // Upload callbacks can arrive after the fragment has left its activity. Without this
            // check the activity and view lookups below would fail. refreshCurrentList at the end
            // still runs either way.
            if (isAdded())
            {
                try
                {
                    // The success path applies the server's result to counts, the cache and feed
                    // entries. The failure path below only clears in-progress flags and redraws.
                    if (isSuccess)
                    {
                        boolean reloadList = false;

                        // The list swap and every counter and cache change in this switch apply
                        // only when the upload targeted the user whose profile is shown.
                        if (userId == endpointId)
                        {
                            if (uploadType == 200)
                            {
                                if (activityAdapter != null && activityAdapter.items != null)
                                {
                                    for (FeedGroup item : activityAdapter.items)
                                    {
                                        // A row is swapped for pendingItem only if its action is
                                        // the empty string and its footer id equals requestId.
                                        // Type 200 matches on the footer; types 100 and 101 match
                                        // on the header's requestId.
                                        if (item.getAction().equals("")
                                            && item.footer != null && item.footer.getId() == requestId)
                                        {
                                            activityAdapter.remove(item);
                                            // pendingItem goes back to the top at most once, even
                                            // when several finished uploads reach this point.
                                            if (!activityAdapter.items.contains(pendingItem))
                                            {
                                                activityAdapter.items.add(0, pendingItem);
                                            }
                                            activityAdapter.notifyDataSetChanged();
                                            reloadList = true;
                                            // items.add has just changed the list this for-each
                                            // walks. Stopping here keeps the iterator from
                                            // throwing ConcurrentModificationException on its next
                                            // step.
                                            break;
                                        }
                                    }
                                }
                            }
                            else if ((uploadType == 100 || uploadType == 101)
                                && activityAdapter != null && activityAdapter.items != null)
                            {
                                for (FeedGroup item : activityAdapter.items)
                                {
                                    if (item.getAction().equals("")
                                        && item.header != null && item.header.requestId == requestId)
                                    {
                                        activityAdapter.remove(item);
                                        if (!activityAdapter.items.contains(pendingItem))
                                        {
                                            activityAdapter.items.add(0, pendingItem);
                                        }
                                        activityAdapter.notifyDataSetChanged();
                                        reloadList = true;
                                        // Same reason as above: the list was changed during
                                        // iteration, so the loop must end at the first match.
                                        break;
                                    }
                                }
                            }

                            switch (uploadType)
                            {
                                case 100:
                                {
                                    Review2 newReview = (Review2) args;

                                    // Counters change only when the shown profile is the logged-in
                                    // user's own. On another user's page, these upload types leave
                                    // the user object and cache untouched.
                                    if (this.user != null
                                        && this.user.getId() == loggedInUserId
                                        && newReview != null)
                                    {
                                        this.user.setReviewsCount(
                                            this.user.getReviewsCount() + 1);

                                        int photoCount = this.user.getPhotosCount();
                                        // The photo counter grows by the photos attached to the
                                        // new review. For example, 10 existing photos plus a
                                        // review with 3 gives 13.
                                        photoCount = newReview.getPhotoCount() + photoCount;

                                        this.user.setPhotosCount(photoCount);
                                        updateTabCounts();
                                        // This key must stay identical to every other cache write
                                        // in this method so they all replace the same entry. It
                                        // combines the device id, the shown and logged-in user
                                        // ids, and the shared query string.
                                        String cacheResultKey = ApiClient
                                            .getDeviceId() + "userdetails.json/" + this.userId
                                                + "?browser_id=" + this.loggedInUserId
                                                + "&type=info&&"
                                                + ApiParams.toQueryString();

                                        // Written on the calling thread, unlike the writes that go
                                        // through CacheUserDataTask.
                                        RequestCache.putInCache(
                                            cacheResultKey,
                                            this.user, "UserData",
                                            86400);
                                    }
                                    break;
                                }
                                case 101:
                                    if (this.user != null
                                        && this.user.getId() == loggedInUserId)
                                    {
                                        reloadList = true;
                                    }
                                    break;
                                case 102:
                                    if (this.user != null
                                        && this.user.getId() == loggedInUserId)
                                    {
                                        // For this type userFollowing holds a photo count as text.
                                        // A non-numeric or null value throws, and the catch below
                                        // logs it. Everything after this point is then skipped,
                                        // including the reload.
                                        int photoCount = Integer.parseInt(userFollowing);

                                        this.user.setReviewsCount(Math.max(
                                            this.user.getReviewsCount() - 1, 0));
                                        // Both counters floor at zero. For example, 2 photos minus
                                        // 5 removed gives 0, not -3.
                                        photoCount = Math.max(this.user.getPhotosCount() - photoCount, 0);
                                        this.user.setPhotosCount(photoCount);
                                        updateTabCounts();

                                        // headerView2 is hidden once the review counter reaches
                                        // zero.
                                        if (this.user.getReviewsCount() == 0)
                                        {
                                            headerView2.setVisibility(View.GONE);
                                        }

                                        if (activityAdapter != null
                                            && activityAdapter.items != null
                                                && !activityAdapter.items.isEmpty())
                                        {
                                            boolean needsNotify = false;

                                            ArrayList<FeedGroup> items = activityAdapter.items;
                                            int i;
                                            int j;

                                            // Walks the list from the end so that
                                            // items.remove(group) only shifts entries already
                                            // visited. With a forward index, the group right after
                                            // each removed one would be skipped.
                                            for (i = items.size() - 1; i >= 0; --i)
                                            {
                                                FeedGroup group = items.get(i);

                                                for (j = 0; j < group.getSubjects().size(); j++)
                                                {
                                                    FeedItem item = (FeedItem) group.getSubjects().get(j);
                                                    Review2 rev = item.getReview();
                                                    if (rev != null)
                                                    {
                                                        if (rev.getId() == requestId)
                                                        {
                                                            break;
                                                        }
                                                    }
                                                }

                                                // Each inner loop breaks on a match and leaves j at
                                                // the matching index. Running to the end leaves j at
                                                // the size. So j below the subject count means this
                                                // group mentions the deleted review.
                                                if (j < group.getSubjectCount())
                                                {
                                                    items.remove(group);
                                                    needsNotify = true;
                                                    // The group is already gone, so the object scan is
                                                    // skipped. Index i - 1 is still valid because only
                                                    // entries after i moved.
                                                    continue;
                                                }

                                                for (j = 0; j < group.getObjects().size(); j++)
                                                {
                                                    FeedItem item = (FeedItem) group.getObjects().get(j);
                                                    Review2 rev = item.getReview();
                                                    if (rev != null)
                                                    {
                                                        if (rev.getId() == requestId)
                                                        {
                                                            break;
                                                        }
                                                    }
                                                }

                                                if (j < group.getObjectCount())
                                                {
                                                    items.remove(group);
                                                    needsNotify = true;
                                                }
                                            }

                                            if (needsNotify && activityAdapter != null)
                                            {
                                                activityAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        else
                                        {
                                            reloadList = true;
                                        }

                                        Object[] params =
                                            {
                                                ApiClient.getDeviceId()
                                                    + "userdetails.json/" + this.userId
                                                    + "?browser_id=" + this.loggedInUserId
                                                    + "&type=info&&"
                                                    + ApiParams.toQueryString(),
                                                this.user
                                            };
                                        new CacheUserDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                                    }
                                    break;
                                case 200:
                                    if (this.user != null
                                        && this.user.getId() == loggedInUserId)
                                    {
                                        // For this type args must be an ArrayList of Photo. The
                                        // cast is unchecked, so a wrong element type only fails
                                        // inside the loop, where the catch logs it.
                                        ArrayList<Photo> photos = (ArrayList<Photo>) args;
                                        for (Photo photo : photos)
                                        {
                                            ArrayList<Photo> userPhotos = this.user.getPhotos();
                                            // Each photo is inserted at the front, so a batch ends
                                            // up reversed. For example, adding [a, b] to an
                                            // existing [x] gives [b, a, x].
                                            userPhotos.add(0, photo);
                                            this.user.setPhotos(userPhotos);
                                        }
                                        // The counter grows by the batch size. For example, 7
                                        // photos plus a batch of 3 gives 10.
                                        this.user.setPhotosCount(this.user.getPhotosCount()
                                            + photos.size());
                                        updateTabCounts();
                                        String cacheResultKey = ApiClient
                                            .getDeviceId() + "userdetails.json/" + this.userId
                                                + "?browser_id=" + this.loggedInUserId
                                                + "&type=info&&"
                                                + ApiParams.toQueryString();

                                        RequestCache.putInCache(
                                            cacheResultKey,
                                            this.user, "UserData",
                                            86400);
                                    }
                                    break;
                                case 201:
                                    reloadList = true;
                                    break;
                                case 202:
                                    if (this.user != null
                                        && this.user.getId() == loggedInUserId)
                                    {
                                        // Floors at zero, so a deletion with a zero counter leaves
                                        // it at 0.
                                        this.user
                                            .setPhotosCount(Math.max(this.user
                                                    .getPhotosCount() - 1, 0));
                                        updateTabCounts();

                                        // leaderboardFooter is hidden once the photo counter
                                        // reaches zero.
                                        if (this.user.getPhotosCount() == 0)
                                        {
                                            leaderboardFooter.setVisibility(View.GONE);
                                        }

                                        if (activityAdapter != null
                                            && activityAdapter.items != null
                                                && !activityAdapter.items.isEmpty())
                                        {
                                            ArrayList<FeedGroup> items = activityAdapter.items;
                                            int i;
                                            int j;

                                            // Goes backwards for the same reason as the review
                                            // deletion: removing a group must not shift entries
                                            // not yet checked.
                                            for (i = items.size() - 1; i >= 0; --i)
                                            {
                                                FeedGroup group = items.get(i);

                                                for (j = 0; j < group.getSubjects().size(); j++)
                                                {
                                                    FeedItem item = (FeedItem) group.getSubjects().get(j);
                                                    Photo photo = item.getPhoto();
                                                    if (photo != null)
                                                    {
                                                        // For this type userFollowing carries the deleted
                                                        // photo's id as a string, compared with equals.
                                                        if (photo.getId().equals(userFollowing))
                                                        {
                                                            break;
                                                        }
                                                    }
                                                }

                                                if (j < group.getSubjectCount())
                                                {
                                                    items.remove(group);
                                                    continue;
                                                }

                                                // A group with several objects is not dropped for
                                                // one photo. Only single-object groups, handled
                                                // after this block, are removed outright.
                                                if (group.getObjectCount() != 1)
                                                {
                                                    for (j = 0; j < group.getObjects().size(); j++)
                                                    {
                                                        FeedItem item = (FeedItem) group.getObjects().get(j);
                                                        Photo photo = item.getPhoto();
                                                        if (photo != null)
                                                        {
                                                            if (photo.getId().equals(userFollowing))
                                                            {
                                                                break;
                                                            }
                                                        }
                                                    }

                                                    // A match inside a multi-object group asks for a
                                                    // full reload instead. The break leaves the outer
                                                    // for loop, so the remaining groups are not scanned.
                                                    if (j < group.getObjectCount())
                                                    {
                                                        reloadList = true;
                                                        break;
                                                    }
                                                    continue;
                                                }

                                                // A single-object group is removed only when its one
                                                // photo has the deleted id.
                                                if (group.getObjects().get(0) != null)
                                                {
                                                    FeedItem item = (FeedItem) group.getObjects()
                                                        .get(0);
                                                    Photo photo = item.getPhoto();
                                                    if (photo != null)
                                                    {
                                                        if (photo.getId()
                                                            .equals(userFollowing))
                                                        {
                                                            items.remove(group);
                                                        }
                                                    }
                                                }
                                            }

                                            // Notifies even when no group was removed, as long as
                                            // the list was non-empty.
                                            activityAdapter.notifyDataSetChanged();
                                        }
                                        else
                                        {
                                            reloadList = true;
                                        }
                                        String cacheResultKey = ApiClient
                                            .getDeviceId() + "userdetails.json/" + this.userId
                                                + "?browser_id=" + this.loggedInUserId
                                                + "&type=info&&"
                                                + ApiParams.toQueryString();
                                        RequestCache.putInCache(
                                            cacheResultKey,
                                            this.user, "UserData",
                                            86400);
                                    }
                                    break;
                                case 400:
                                    break;
                                case 401:
                                    break;
                                case 600:
                                    if (this.user != null
                                        && this.user.getId() == loggedInUserId)
                                    {
                                        String cacheResultKey;
                                        // args must be a Restaurant2 for this type. The visit it
                                        // carries goes to the front of the user's list, which is
                                        // changed in place and set back.
                                        Visit newVisit = ((Restaurant2) args)
                                            .getVisit();
                                        ArrayList<Visit> visits = this.user
                                            .getVisits();
                                        visits.add(0, newVisit);
                                        this.user.setVisits(visits);
                                        this.user.setVisitCount(this.user
                                            .getVisitCount() + 1);

                                        cacheResultKey = ApiClient
                                            .getDeviceId() + "userdetails.json/" + this.userId
                                            + "?browser_id=" + this.loggedInUserId
                                            + "&type=info&&"
                                            + ApiParams.toQueryString();
                                        Object[] params =
                                            {cacheResultKey, this.user};
                                        new CacheUserDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                                    }
                                    break;
                                case 601:
                                    if (this.user != null
                                        && this.user.getId() == loggedInUserId)
                                    {
                                        Visit delVisit = ((Restaurant2) args)
                                            .getVisit();
                                        ArrayList<Visit> visits = this.user
                                            .getVisits();
                                        // List.remove(Object) drops the first element equal to
                                        // delVisit by Visit.equals. The counter still decrements,
                                        // floored at zero, even if nothing matched.
                                        visits.remove(delVisit);
                                        this.user.setVisitCount(Math.max(this.user
                                            .getVisitCount() - 1, 0));
                                        this.user.setVisits(visits);

                                        String cacheResultKey = ApiClient
                                            .getDeviceId() + "userdetails.json/" + this.userId
                                            + "?browser_id=" + this.loggedInUserId
                                            + "&type=info&&"
                                            + ApiParams.toQueryString();
                                        Object[] params =
                                            {cacheResultKey, this.user};
                                        new CacheUserDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                                    }
                                    break;
                                case 700:
                                    if (this.user != null
                                        && this.user.getId() == loggedInUserId)
                                    {
                                        String cacheResultKey;
                                        Visit bt = ((Restaurant2) args).getVisit();
                                        ArrayList<Visit> beenThere = this.user
                                            .getBeenThere();
                                        beenThere.add(0, bt);

                                        this.user.setBeenThere(beenThere);
                                        this.user
                                            .setBeenThereCount(this.user
                                                    .getBeenThereCount() + 1);

                                        cacheResultKey = ApiClient
                                            .getDeviceId() + "userdetails.json/" + this.userId
                                            + "?browser_id=" + this.loggedInUserId
                                            + "&type=info&&"
                                            + ApiParams.toQueryString();
                                        Object[] params =
                                            {cacheResultKey, this.user};

                                        // The stat views are looked up afresh each time, and
                                        // either may be absent, so both are null-checked.
                                        TextView labelTv = (TextView)statsContainer
                                            .findViewById(R.id.user_stat_text_beenthere);
                                        TextView countTv = (TextView)statsContainer
                                            .findViewById(R.id.user_stat_count_beenthere);

                                        if (labelTv != null)
                                        {
                                            // The label is lowercased using the device's default
                                            // locale.
                                            labelTv.setText(this.activity.getResources()
                                                .getString(R.string.text_beenthere)
                                                .toLowerCase(Locale.getDefault()));
                                        }
                                        if (countTv != null)
                                        {
                                            countTv.setText(Integer.toString(this.user.getBeenThereCount()));
                                        }

                                        // The in-memory user and the views are already updated;
                                        // only the cache write happens in the background.
                                        new CacheUserDataTask()
                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                                        reloadList = true;
                                    }
                                    break;
                                case 701:
                                    if (this.user != null
                                        && this.user.getId() == loggedInUserId)
                                    {
                                        String cacheResultKey;
                                        Visit bt = ((Restaurant2) args)
                                            .getVisit();

                                        // The counter floors at zero. The visit is then removed by
                                        // Visit.equals, as with visits above.
                                        this.user.setBeenThereCount(Math
                                            .max(this.user.getBeenThereCount() - 1,
                                                    0));
                                        ArrayList<Visit> beenThere = this.user
                                            .getBeenThere();
                                        beenThere.remove(bt);
                                        this.user.setBeenThere(beenThere);

                                        TextView labelTv = (TextView)statsContainer
                                            .findViewById(R.id.user_stat_text_beenthere);
                                        TextView countTv = (TextView)statsContainer
                                            .findViewById(R.id.user_stat_count_beenthere);

                                        if (labelTv != null)
                                        {
                                            labelTv.setText(this.activity.getResources()
                                                .getString(R.string.text_beenthere)
                                                .toLowerCase(Locale.getDefault()));
                                        }
                                        if (countTv != null)
                                        {
                                            countTv.setText(Integer.toString(this.user.getBeenThereCount()));
                                        }

                                        cacheResultKey = ApiClient
                                            .getDeviceId() + "userdetails.json/" + this.userId
                                            + "?browser_id=" + this.loggedInUserId
                                            + "&type=info&&"
                                            + ApiParams.toQueryString();
                                        Object[] params =
                                            {cacheResultKey, this.user};
                                        new CacheUserDataTask()
                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                                        reloadList = true;
                                    }
                                    break;
                                case 800:
                                    break;
                                case 801:
                                    break;
                                case 802:
                                    break;
                                case 900:
                                    break;
                                case 901:
                                    break;
                                case 902:
                                    break;
                                case 1001:
                                {
                                    if (this.user != null)
                                    {
                                        // For this type args must be an Intent carrying the edited
                                        // profile fields as string extras.
                                        Intent data = (Intent) args;

                                        String name =
                                            data.getStringExtra("name");
                                        String number =
                                            data.getStringExtra("phone");
                                        String bio =
                                            data.getStringExtra("bio");
                                        String city =
                                            data.getStringExtra("city");
                                        String vanityUrl =
                                            data.getStringExtra("vanity_url");
                                        String cityId =
                                            data.getStringExtra("city_id");

                                        bio = StringUtils.htmlToPlainText(bio);

                                        // The vanity URL replaces the title only when it is
                                        // non-empty. An editable profile uses the styled title
                                        // view; any other profile uses the action bar title.
                                        if (vanityUrl != null && !vanityUrl.equals("")
                                            && vanityUrl.length() > 0)
                                        {
                                            this.user.setVanityUrl(vanityUrl);

                                            if (this.allowEdit)
                                            {
                                                AppUtils.setStyledTitle(vanityUrl,
                                                    this.activity,
                                                    (TextView) this.activity.findViewById(R.id.title));
                                            }
                                            else
                                            {
                                                AppUtils.setActionBarTitle(vanityUrl,
                                                    this.activity);
                                            }
                                        }

                                        // These setters run before the city id parse below. A
                                        // missing or non-numeric city_id therefore leaves name,
                                        // city, phone and bio changed, but skips the view and
                                        // cache updates that follow.
                                        this.user.setName(name);
                                        this.user.setCity(city);
                                        this.user.setPhone(number);
                                        this.user.setBio(bio);
                                        // Integer.parseInt throws on a null or non-numeric
                                        // city_id, and the catch below logs it.
                                        this.user.setCityId(Integer.parseInt(cityId));

                                        if (!this.allowEdit)
                                        {
                                            this.activity.getSupportActionBar();
                                            SpannableString str = new SpannableString(name);
                                            int color = this.activity.getResources().getColor(ZTextView.DEFAULT_TEXT_COLOR);
                                            float textSize = this.activity.getResources()
                                                .getDimension(R.dimen.size13);
                                            CustomFontSpan titleSpan = new CustomFontSpan(
                                                FontLoader.loadTypeface(
                                                    this.activity.getApplicationContext(),
                                                    FontLoader.FontStyle.Bold),
                                                color, textSize);

                                            str.setSpan(titleSpan, 0, str.length(),
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }

                                        TextView tempNameView = (TextView) rootView.findViewById(R.id.infoview_user_name);
                                        tempNameView.setText(name);

                                        TextView tempLocationView = (TextView) rootView.findViewById(R.id.user_location);
                                        // A null city throws here. A city of one character is
                                        // hidden, the same as an empty one.
                                        if (city.length() > 1)
                                        {
                                            tempLocationView.setVisibility(View.VISIBLE);
                                            tempLocationView.setText(city);
                                        }
                                        else
                                        {
                                            tempLocationView.setVisibility(View.GONE);
                                        }

                                        TextView tempBioView = (TextView) rootView.findViewById(R.id.user_bio);
                                        // bio has already been converted from HTML to plain text
                                        // above. Null or empty hides the view.
                                        if (bio != null && bio.length() > 0)
                                        {
                                            tempBioView.setVisibility(View.VISIBLE);
                                            tempBioView.setText(bio);
                                        }
                                        else
                                        {
                                            tempBioView.setVisibility(View.GONE);
                                        }

                                        String cacheResultKey = ApiClient
                                            .getDeviceId() + "userdetails.json/" + this.userId
                                            + "?browser_id=" + this.loggedInUserId
                                            + "&type=info&&"
                                            + ApiParams.toQueryString();
                                        RequestCache.putInCache(cacheResultKey,
                                            this.user, "UserData", 86400);
                                    }
                                }
                                break;
                                case 1002:
                                {
                                    if (this.user != null)
                                    {
                                        // For this type args must be an Intent holding the new
                                        // image URLs and the thumbExists flag.
                                        Intent data = (Intent) args;
                                        String thumbUrl = data.getStringExtra("thumbUrl");
                                        String largeUrl = data.getStringExtra("largeUrl");
                                        boolean isThumbExists = data.getBooleanExtra("thumbExists", false);

                                        this.user.setThumbExists(isThumbExists);
                                        this.user.setThumbImage(thumbUrl);
                                        this.user.setLargeImage(largeUrl);

                                        isImageLoading = false;
                                        ImageView imageView = (ImageView) rootView
                                            .findViewById(R.id.infoview_user_image);

                                        // Update the user image in every feed entry as well.
                                        if (this.user.getFeed() != null && this.user.getFeed().getGroups() != null)
                                        {
                                            // Every feed group is taken to have at least one
                                            // actor. The first actor's user receives the new image
                                            // fields, so entries drawn from that user show the new
                                            // picture.
                                            for (FeedGroup currentGroup : this.user.getFeed().getGroups())
                                            {
                                                UserData currentFollowUserData =
                                                    ((FeedItem) currentGroup.getActors().get(0)).getUser();
                                                currentFollowUserData.setThumbImage(thumbUrl);
                                                currentFollowUserData.setLargeImage(largeUrl);
                                                currentFollowUserData.setThumbExists(isThumbExists);
                                            }
                                        }

                                        if (imageView != null)
                                        {
                                            // The image is requested square, at a quarter of the
                                            // screen width. For example, a 1080 px screen gives
                                            // 270 x 270.
                                            loadImage(largeUrl,
                                                imageView,
                                                "userlarge",
                                                screenWidth / 4, screenWidth / 4,
                                                false);
                                        }

                                        String cacheResultKey = ApiClient
                                            .getDeviceId() + "userdetails.json/" + this.userId
                                            + "?browser_id=" + this.loggedInUserId
                                            + "&type=info&&"
                                            + ApiParams.toQueryString();
                                        RequestCache.putInCache(
                                            cacheResultKey,
                                            this.user, "UserData",
                                            86400);

                                        // commit writes synchronously on this thread, so the
                                        // stored thumbUrl is in place before the method continues.
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("thumbUrl",
                                            thumbUrl);
                                        editor.commit();
                                    }
                                }
                                break;
                                case 2303:
                                    if (this.user != null && this.user.getId() == loggedInUserId)
                                    {
                                        // The decrement floors at zero.
                                        int collectionsCount = this.user.getCollectionsCount() - 1;
                                        if (collectionsCount < 0)
                                        {
                                            collectionsCount = 0;
                                        }
                                        this.user.setCollectionsCount(collectionsCount);
                                        TextView countTv = (TextView)statsContainer
                                            .findViewById(R.id.user_stat_count_collections);

                                        countTv.setText(""+collectionsCount);

                                        // The singular label is used only for exactly 1; both 0
                                        // and 2 or more use the plural.
                                        if (collectionsCount == 1)
                                        {
                                            TextView text = (TextView)statsContainer
                                                .findViewById(R.id.user_stat_text_collections);
                                            text.setText(activity.getResources()
                                                .getString(R.string.Collection_singular)
                                                .toLowerCase(Locale.getDefault()));
                                        }
                                        else
                                        {
                                            TextView text = (TextView)statsContainer
                                                .findViewById(R.id.user_stat_text_collections);
                                            text.setText(activity.getResources()
                                                .getString(R.string.Collections)
                                                .toLowerCase(Locale.getDefault()));
                                        }
                                    }
                                    break;
                                case 2305:
                                {
                                    if (this.user != null && this.user.getId() == loggedInUserId)
                                    {
                                        int collectionsCount = this.user.getCollectionsCount() + 1;
                                        this.user.setCollectionsCount(collectionsCount);
                                        TextView countTv = (TextView) statsContainer
                                            .findViewById(R.id.user_stat_count_collections);
                                        countTv.setText("" + collectionsCount);

                                        // Same label rule as above: singular only at exactly 1.
                                        if (collectionsCount == 1)
                                        {
                                            TextView text = (TextView) statsContainer
                                                .findViewById(R.id.user_stat_text_collections);
                                            text.setText(activity.getResources()
                                                .getString(R.string.Collection_singular)
                                                .toLowerCase(Locale.getDefault()));
                                        }
                                        else
                                        {
                                            TextView text = (TextView) statsContainer
                                                .findViewById(R.id.user_stat_text_collections);
                                            text.setText(activity.getResources().getString(R.string.Collections)
                                                .toLowerCase(Locale.getDefault()));
                                        }
                                    }
                                }
                                break;
                                default:
                                    break;
                            }
                        }

                        // Starts as an empty list, so every loop below does nothing when the user,
                        // the feed or its groups are missing.
                        ArrayList<FeedGroup> groups = new ArrayList<FeedGroup>();
                        if (this.user != null && this.user.getFeed() != null
                            && this.user.getFeed().getGroups() != null)
                        {
                            groups = this.user.getFeed().getGroups();
                        }
                        boolean needsNotify = false;

                        // This switch runs for every successful upload, whatever endpointId is. It
                        // only changes feed entries whose ids match the ones the upload carries.
                        switch (uploadType)
                        {
                            case 103:
                            case 104:
                            {
                                Review2 updatedReview = (Review2) args;
                                if (groups != null && groups.size() > 0)
                                {
                                    for (FeedGroup group : groups)
                                    {
                                        // Only REVIEW and WISHLIST_SOURCE groups are checked,
                                        // using the review in their first object. commentId
                                        // carries the review id for these types.
                                        if ((group.getAction().equals("REVIEW")
                                            || group.getAction().equals("WISHLIST_SOURCE"))
                                            && group.getObjects().get(0) != null)
                                        {
                                            Review2 review = ((FeedItem) group.getObjects().get(0)).getReview();
                                            if (review != null && review.getId() == commentId)
                                            {
                                                review.setActionRunning(false);
                                                review.setLikeCount(updatedReview.getLikeCount());
                                                review.setLikeStatus(updatedReview.getLikeStatus());
                                                needsNotify = true;
                                            }
                                        }
                                    }
                                    // The notify is held back while isFirstLoad is set. The
                                    // matching objects are still changed in place.
                                    if (needsNotify && activityAdapter != null && !isFirstLoad)
                                    {
                                        activityAdapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            }
                            case 150:
                            case 151:
                                if (groups != null && !groups.isEmpty())
                                {
                                    for (FeedGroup group : groups)
                                    {
                                        if (group.getAction().equals(AppUtils.subzoneExpertType))
                                        {
                                            Expertise follow = ((FeedItem) group.getObjects().get(0))
                                                .getSubzone();
                                            if (follow != null && follow.getId().equals(userFollowing))
                                            {
                                                // For these types args is an Object array: index 2
                                                // holds the Boolean follow state and index 3 the
                                                // Integer follower count.
                                                Object [] expertiseList = (Object []) args;
                                                follow.setFollowed(((Boolean)expertiseList[2]).booleanValue());
                                                follow.setFollowerCount(((Integer)expertiseList[3]).intValue());
                                                needsNotify = true;
                                            }
                                        }
                                    }

                                    if (needsNotify && activityAdapter != null && !isFirstLoad)
                                    {
                                        activityAdapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            case 203:
                            case 204:
                            {
                                Photo updatedPhoto = (Photo) args;
                                String photoId = updatedPhoto.getId();
                                if (groups != null && groups.size() > 0)
                                {
                                    for (FeedGroup group : groups)
                                    {
                                        // Routing by action: REVIEW groups keep their photos
                                        // inside the review, subzone expert groups inside the
                                        // subzone, and PHOTO_ADDED and WISHLIST_SOURCE groups
                                        // directly on each object. Any other action is skipped.
                                        if (!group.getAction().equals("PHOTO_ADDED")
                                            && !group.getAction().equals("WISHLIST_SOURCE"))
                                        {
                                            if (group.getAction().equals("REVIEW"))
                                            {
                                                for (int i = 0; i < ((FeedItem) group.getObjects().get(0)).getReview().getPhotos().size(); i++)
                                                {
                                                    Photo photo = (Photo) ((FeedItem) group.getObjects().get(0)).getReview().getPhotos().get(i);
                                                    if (photo != null && photo.getId().equals(photoId))
                                                    {
                                                        photo.setActionRunning(false);
                                                        photo.setLikeStatus(updatedPhoto.getLikeStatus());
                                                        photo.setLikeCount(updatedPhoto.getLikeCount());
                                                        needsNotify = true;
                                                    }
                                                }
                                                continue;
                                            }
                                            if (group.getAction().equals(AppUtils.subzoneExpertType))
                                            {
                                                for (int i = 0; i < ((FeedItem) group.getObjects().get(0)).getSubzone().getPhotos().size(); i++)
                                                {
                                                    Photo photo = (Photo) ((FeedItem) group.getObjects().get(0)).getSubzone().getPhotos().get(i);
                                                    if (photo != null && photo.getId().equals(photoId))
                                                    {
                                                        photo.setActionRunning(false);
                                                        photo.setLikeStatus(updatedPhoto.getLikeStatus());
                                                        photo.setLikeCount(updatedPhoto.getLikeCount());
                                                        needsNotify = true;
                                                    }
                                                }
                                            }
                                            continue;
                                        }
                                        for (int i = 0; i < group.getObjects().size(); i++)
                                        {
                                            Photo photo = ((FeedItem) group.getObjects().get(i)).getPhoto();
                                            if (photo != null && photo.getId().equals(photoId))
                                            {
                                                photo.setActionRunning(false);
                                                photo.setLikeStatus(updatedPhoto.getLikeStatus());
                                                photo.setLikeCount(updatedPhoto.getLikeCount());
                                                needsNotify = true;
                                            }
                                        }
                                    }
                                    if (needsNotify && activityAdapter != null && !isFirstLoad)
                                    {
                                        activityAdapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            }
                            case 300:
                            {
                                // When the shown user is the endpoint, only this profile's
                                // follower count changes. When the shown user is the one in
                                // commentId, follow status is cleared and FollowTask is started.
                                if (endpointId == userId)
                                {
                                    if (this.user != null)
                                    {
                                        this.user.setFollowerCount(this.user
                                            .getFollowerCount() + 1);
                                    }
                                }
                                else if (userId == commentId && this.user != null)
                                {
                                    this.user.setFollowStatus(false);
                                    new FollowTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                }
                                // args is the UserData after the change. Matching FOLLOW subjects,
                                // compared with UserData.equals, are replaced with it.
                                UserData followUser = (UserData) args;

                                if (groups != null && groups.size() > 0)
                                {
                                    for (FeedGroup group : groups)
                                    {
                                        if (group.getAction().equals("FOLLOW"))
                                        {
                                            for (FeedItem item : group
                                                .getSubjects())
                                            {
                                                if (item.getUser().equals(
                                                    followUser))
                                                {
                                                    item.setUser(followUser);
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            case 301:
                            {
                                if (endpointId == userId)
                                {
                                    if (this.user != null)
                                    {
                                        this.user.setFollowerCount(this.user
                                            .getFollowerCount() - 1);
                                    }
                                }
                                else if (userId == commentId && this.user != null)
                                {
                                    new FollowTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                }

                                // Same replacement as for a follow: FOLLOW subjects equal to args
                                // are swapped for it.
                                UserData unfollow = (UserData) args;

                                if (groups != null && groups.size() > 0)
                                {
                                    for (FeedGroup group : groups)
                                    {
                                        if (group.getAction().equals("FOLLOW"))
                                        {
                                            for (FeedItem item : group
                                                .getSubjects())
                                            {
                                                if (item.getUser().equals(
                                                    unfollow))
                                                {
                                                    item.setUser(unfollow);
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            case 600:
                            case 601:
                            {
                                // 600 marks the restaurant as wishlisted, 601 removes it
                                boolean wishlisted = uploadType == 600;
                                Restaurant2 wish = (Restaurant2) args;

                                if (groups != null && groups.size() > 0)
                                {
                                    for (FeedGroup group : groups)
                                    {
                                        // Routing by action: PHOTO_ADDED, REVIEW and
                                        // WISHLIST_SOURCE groups use their first subject's
                                        // restaurant. PHOTO_COMMENT and PHOTO_LIKE use the
                                        // restaurant of that subject's photo. RATE, WISHLIST,
                                        // FAVORITE, VISITED and CHECKIN check every subject.
                                        // Anything else is skipped.
                                        if (!group.getAction().equals("PHOTO_ADDED")
                                            && !group.getAction().equals("REVIEW")
                                            && !group.getAction().equals("WISHLIST_SOURCE"))
                                        {
                                            if (!group.getAction().equals("PHOTO_COMMENT")
                                                && !group.getAction().equals("PHOTO_LIKE"))
                                            {
                                                if (!group.getAction().equals("RATE")
                                                    && !group.getAction().equals("WISHLIST")
                                                    && !group.getAction().equals("FAVORITE")
                                                    && !group.getAction().equals("VISITED")
                                                    && !group.getAction().equals("CHECKIN"))
                                                {
                                                    continue;
                                                }
                                                for (FeedItem item : group.getSubjects())
                                                {
                                                    Restaurant2 r = item.getRestaurant();
                                                    if (r.equals(wish))
                                                    {
                                                        r.setWishlistRunning(false);
                                                        r.setWishlistStatus(wishlisted ? "true" : "false");
                                                        needsNotify = true;
                                                    }
                                                }
                                                continue;
                                            }
                                            // This restaurant is the commons model type, which
                                            // takes a boolean wishlist flag instead of the
                                            // "true"/"false" string used on the app's Restaurant2.
                                            com.zomato.commons.model.Restaurant2 r = ((FeedItem) group.getSubjects().get(0))
                                                .getPhoto().getRestaurant();
                                            if (r != null && r.equals(wish))
                                            {
                                                r.setWishlistRunning(false);
                                                r.setWishlistFlag(wishlisted);
                                                needsNotify = true;
                                            }
                                            continue;
                                        }
                                        if (group.getSubjects() != null && group.getSubjects().size() > 0)
                                        {
                                            Restaurant2 r = ((FeedItem) group.getSubjects().get(0))
                                                .getRestaurant();
                                            if (r != null && r.equals(wish))
                                            {
                                                r.setWishlistRunning(false);
                                                r.setWishlistStatus(wishlisted ? "true" : "false");
                                                needsNotify = true;
                                            }
                                        }
                                    }
                                    if (needsNotify && activityAdapter != null && !isFirstLoad)
                                    {
                                        activityAdapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            }
                            case 850:
                                if (groups != null && !groups.isEmpty())
                                {
                                    for (FeedGroup group : groups)
                                    {
                                        if (group.getAction().equals(AppUtils.subzoneExpertType))
                                        {
                                            Expertise comment = ((FeedItem) group.getObjects().get(0))
                                                .getSubzone();
                                            // For this type userFollowing carries the subzone id.
                                            // args must be a ReviewComment, otherwise nothing is
                                            // added, though needsNotify is still set below.
                                            if (comment != null && comment.getId().equals(userFollowing)
                                                && args != null && args instanceof ReviewComment)
                                            {
                                                // Declared final so the anonymous ArrayList subclass
                                                // below can capture it.
                                                final ReviewComment commentResult = (ReviewComment) args;
                                                comment.setCommentCount(comment.getCommentCount() + 1);
                                                if (comment.getComments() != null
                                                    && !comment.getComments().isEmpty())
                                                {
                                                    ArrayList<ReviewComment> subzoneComments = comment.getComments();
                                                    subzoneComments.add(commentResult);
                                                    comment.setComments(subzoneComments);
                                                }
                                                else
                                                {
                                                    // Double-brace initialisation: an anonymous
                                                    // ArrayList subclass whose instance initializer adds
                                                    // the first comment.
                                                    comment.setComments(new ArrayList<ReviewComment>() {{
                                                        add(commentResult);
                                                    }});
                                                }
                                            }
                                            // Set for every subzone expertise group, matched or
                                            // not. Any such group in the feed therefore triggers a
                                            // notify.
                                            needsNotify = true;
                                        }
                                    }

                                    if (needsNotify && activityAdapter != null && !isFirstLoad)
                                    {
                                        activityAdapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            case 852:
                                if (groups != null && !groups.isEmpty())
                                {
                                    for (FeedGroup group : groups)
                                    {
                                        if (group.getAction().equals(AppUtils.subzoneExpertType))
                                        {
                                            Expertise uncomment = ((FeedItem) group.getObjects().get(0))
                                                .getSubzone();
                                            if (uncomment != null && uncomment.getId().equals(userFollowing))
                                            {
                                                if (uncomment.getCommentCount() > 0
                                                    && uncomment.getComments() != null
                                                    && !uncomment.getComments().isEmpty())
                                                {
                                                    ArrayList<ReviewComment> commentList =
                                                        uncomment.getComments();
                                                    if (isSuccess)
                                                    {
                                                        ReviewComment iRevCom = new ReviewComment();
                                                        iRevCom.setId(commentId);
                                                        // indexOf uses equals, and the probe ReviewComment
                                                        // carries only the deleted comment's id. The lookup
                                                        // works only if ReviewComment.equals compares that
                                                        // id.
                                                        int index = commentList.indexOf(iRevCom);
                                                        if (index == -1)
                                                        {
                                                            // This leaves the whole method. Neither the adapter
                                                            // notify nor refreshCurrentList at the end runs when
                                                            // the comment id is not in the list.
                                                            return;
                                                        }
                                                        commentList.remove(index);
                                                        uncomment.setComments(commentList);
                                                        uncomment.setCommentCount(Math.max(uncomment
                                                            .getCommentCount() - 1, 0));
                                                    }
                                                }
                                                needsNotify = true;
                                            }
                                        }
                                    }

                                    if (needsNotify && activityAdapter != null && !isFirstLoad)
                                    {
                                        activityAdapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                        // Reload the first tab's list shortly after the change has been applied.
                        if (reloadList
                            && ((!allowEdit && loaded) || allowEdit))
                        {
                            Runnable mTask = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (UserPageFragment.this.isAdded())
                                    {
                                        UserPageFragment.this.activity.runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                try
                                                {
                                                    // Reloads only the pager's child at index 0, using
                                                    // the list id of tab 0. A missing child or list
                                                    // throws, and the catch logs it instead of crashing.
                                                    ListView listView = (ListView) UserPageFragment.this.viewPager
                                                        .getChildAt(0)
                                                        .findViewById(UserPageFragment.this.getListIdForTab(0));
                                                    // isAdded is checked again on the UI thread because
                                                    // the fragment can detach between the scheduler hop
                                                    // and this run.
                                                    if (listView != null && UserPageFragment.this.isAdded())
                                                    {
                                                        UserPageFragment.this.reloadList(listView);
                                                    }
                                                }
                                                catch (Exception e)
                                                {
                                                    CrashReporter.logException(e);
                                                }
                                            }
                                        });
                                    }
                                }
                            };

                            // The task runs on the scheduler's thread after 500 ms. The fragment
                            // can detach during that delay, so the task checks isAdded and moves
                            // to the UI thread before touching any view.
                            scheduler.schedule(mTask, 500L, TimeUnit.MILLISECONDS);
                        }
                    }
                    else
                    {
                        // On failure no counters change. Only rows whose in-progress flag was set
                        // are cleared and redrawn.
                        if (endpointId == userId
                            && (uploadType == 200 || uploadType == 100 || uploadType == 101)
                            && activityAdapter != null)
                        {
                            activityAdapter.notifyDataSetChanged();
                        }

                        if (this.user != null && this.user.getFeed() != null
                            && this.user.getFeed().getGroups() != null)
                        {
                            ArrayList<FeedGroup> groups = this.user.getFeed().getGroups();
                            boolean needsNotify = false;

                            switch (uploadType)
                            {
                                case 103:
                                case 104:
                                    // On failure only the in-progress flag on the matching review
                                    // is cleared; like counts stay as they were.
                                    if (groups != null && groups.size() > 0)
                                    {
                                        for (FeedGroup group : groups)
                                        {
                                            if ((group.getAction().equals("REVIEW")
                                                || group.getAction().equals("WISHLIST_SOURCE"))
                                                && group.getObjects().get(0) != null)
                                            {
                                                Review2 review = ((FeedItem) group.getObjects().get(0)).getReview();
                                                if (review != null && review.getId() == commentId)
                                                {
                                                    review.setActionRunning(false);
                                                    needsNotify = true;
                                                }
                                            }
                                        }
                                        if (needsNotify && activityAdapter != null)
                                        {
                                            activityAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;
                                case 150:
                                case 151:
                                    // Nothing on the subzone is changed here; a match only
                                    // triggers a redraw.
                                    if (groups != null && !groups.isEmpty())
                                    {
                                        for (FeedGroup group : groups)
                                        {
                                            if (group.getAction().equals(AppUtils.subzoneExpertType))
                                            {
                                                Expertise subzone = ((FeedItem) group.getObjects().get(0))
                                                    .getSubzone();
                                                if (subzone != null && subzone.getId().equals(userFollowing))
                                                {
                                                    needsNotify = true;
                                                }
                                            }
                                        }
                                        if (needsNotify && activityAdapter != null)
                                        {
                                            activityAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;
                                case 203:
                                case 204:
                                    if (groups != null && groups.size() > 0)
                                    {
                                        for (FeedGroup group : groups)
                                        {
                                            if (!group.getAction().equals("PHOTO_ADDED")
                                                && !group.getAction().equals("WISHLIST_SOURCE"))
                                            {
                                                if (group.getAction().equals("REVIEW"))
                                                {
                                                    for (int i = 0; i < ((FeedItem) group.getObjects().get(0)).getReview().getPhotos().size(); i++)
                                                    {
                                                        Photo photo = (Photo) ((FeedItem) group.getObjects().get(0)).getReview().getPhotos().get(i);
                                                        // On failure the photo id arrives in userFollowing
                                                        // rather than in args.
                                                        if (photo != null && photo.getId().equals(userFollowing))
                                                        {
                                                            photo.setActionRunning(false);
                                                            needsNotify = true;
                                                        }
                                                    }
                                                }
                                                continue;
                                            }
                                            for (int i = 0; i < group.getObjects().size(); i++)
                                            {
                                                Photo photo = ((FeedItem) group.getObjects().get(i)).getPhoto();
                                                if (photo != null && photo.getId().equals(userFollowing))
                                                {
                                                    photo.setActionRunning(false);
                                                    needsNotify = true;
                                                }
                                            }
                                        }
                                        if (needsNotify && activityAdapter != null)
                                        {
                                            activityAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;
                                case 300:
                                case 301:
                                {
                                    // args is not used on failure. A stub holding only the id from
                                    // commentId is matched through equals, so the match depends on
                                    // UserData.equals comparing ids.
                                    UserData followUser = new UserData();
                                    followUser.setId(commentId);
                                    if (groups != null && groups.size() > 0)
                                    {
                                        for (FeedGroup group : groups)
                                        {
                                            if (group.getAction().equals("FOLLOW"))
                                            {
                                                for (FeedItem item : group.getSubjects())
                                                {
                                                    UserData subjectUser = item.getUser();
                                                    if (subjectUser.equals(followUser))
                                                    {
                                                        subjectUser.setFollowStatus(false);
                                                        needsNotify = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (needsNotify && activityAdapter != null)
                                    {
                                        activityAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                                case 600:
                                case 601:
                                {
                                    // The same stub approach as above: a Restaurant2 holding only
                                    // the id from commentId, matched through Restaurant2.equals.
                                    Restaurant2 wish = new Restaurant2();
                                    wish.setId(commentId);
                                    if (groups != null && groups.size() > 0)
                                    {
                                        for (FeedGroup group : groups)
                                        {
                                            if (!group.getAction().equals("PHOTO_ADDED")
                                                && !group.getAction().equals("REVIEW")
                                                && !group.getAction().equals("WISHLIST_SOURCE"))
                                            {
                                                if (!group.getAction().equals("PHOTO_COMMENT")
                                                    && !group.getAction().equals("PHOTO_LIKE"))
                                                {
                                                    if (!group.getAction().equals("RATE")
                                                        && !group.getAction().equals("WISHLIST")
                                                        && !group.getAction().equals("FAVORITE")
                                                        && !group.getAction().equals("VISITED"))
                                                    {
                                                        continue;
                                                    }
                                                    for (FeedItem item : group.getSubjects())
                                                    {
                                                        Restaurant2 r = item.getRestaurant();
                                                        if (r.equals(wish))
                                                        {
                                                            r.setWishlistRunning(false);
                                                            needsNotify = true;
                                                        }
                                                    }
                                                    continue;
                                                }
                                                com.zomato.commons.model.Restaurant2 r = ((FeedItem) group.getSubjects().get(0))
                                                    .getPhoto().getRestaurant();
                                                if (r != null && r.equals(wish))
                                                {
                                                    r.setWishlistRunning(false);
                                                    needsNotify = true;
                                                }
                                                continue;
                                            }
                                            if (group.getSubjects() != null && group.getSubjects().size() > 0
                                                && group.getSubjects().get(0) != null)
                                            {
                                                Restaurant2 r = ((FeedItem) group.getSubjects().get(0))
                                                    .getRestaurant();
                                                if (r != null && r.equals(wish))
                                                {
                                                    r.setWishlistRunning(false);
                                                    needsNotify = true;
                                                }
                                            }
                                        }
                                        if (needsNotify && activityAdapter != null)
                                        {
                                            activityAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // A failure while applying an update is logged and swallowed. Changes already
                    // made to the user, the feed or the views stay in place.
                    CrashReporter.logException(e);
                }
            }
        }
        catch (Exception ex)
        {
            // The outer catch also covers the debug log and the isAdded call before the inner try.
            CrashReporter.logException(ex);
        }

        // Runs on every path out of the try blocks, including when the fragment is not added or an
        // exception was logged. Only the return in the comment-removal case skips it.
        refreshCurrentList();
    }
}
