/*
 * Static helpers for Red support: loading the banner image sized to the screen, computing its
 * height, and building chat conversation options filtered by a country tag. showBanner relies on
 * getBannerHeight so the bitmap keeps the banner's 960 by 513 proportions at full screen width.
 */
package com.application.zomato.red.support;

import android.graphics.Bitmap;

import com.application.zomato.R;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.CityInfo;
import com.freshdesk.hotline.ConversationOptions;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class RedSupportChat {
    public static void showBanner(final BannerCallback callback) {
        ZomatoApp app = ZomatoApp.getInstance();
        int width = UiUtils.getScreenWidth(app.getApplicationContext());
        final int height = getBannerHeight();
        ImageLoader.BitmapLoadListener listener = new ImageLoader.BitmapLoadListener() {
            @Override
            protected void onBitmapLoaded(final Bitmap bitmap, int loadType) {
                callback.onBannerLoaded(bitmap);
            }

            @Override
            protected void onBitmapFailed(int loadType) {
                // Failure is reported through the same callback with a null bitmap, so
                // implementers must handle null.
                callback.onBannerLoaded(null);
            }
        };
        listener.load(app.getApplicationContext(), R.drawable.red_banner, width, height, 0);
    }

    public static int getBannerHeight() {
        ZomatoApp app = ZomatoApp.getInstance();
        int screenWidth = UiUtils.getScreenWidth(app.getApplicationContext());
        float originalWidth = 960.0F;
        float originalHeight = 513.0F;
        // Height scales with width; a 1080-pixel screen gives 1080 times 513 divided by 960, which
        // is 577.125, truncated to 577.
        float height = (screenWidth * originalHeight) / originalWidth;
        return (int) height;
    }

    public static List<String> getChatTags() {
        ZomatoApp app = ZomatoApp.getInstance();
        CityInfo cityInfo = app.getCityDetails(app.cityId);
        // With no city details the country id is 0, which falls to the default tag.
        int countryId = cityInfo == null ? 0 : cityInfo.getCountryId();
        List<String> list = new ArrayList<>();
        // Only 164 selects red_portugal; 214 and every other id give red_uae, so the list always
        // holds exactly one tag.
        if (countryId == 214) {
            list.add("red_uae");
        } else if (countryId == 164) {
            list.add("red_portugal");
        } else {
            list.add("red_uae");
        }
        return list;
    }

    public static ConversationOptions getConversationOptions() {
        return new ConversationOptions().filterByTags(getChatTags(), ResourceUtils.getString(R.string.red_chat_tag));
    }
}
