package com.application.zomato.collections.detail;

import com.application.zomato.model.AdItem;
import com.zomato.data.user.FollowableUser;

import java.util.ArrayList;

/**
 * What a collection's list reports to its screen: taps on a restaurant, a chain or the curator,
 * and the items it has just shown (for impressions).
 */
public interface CollectionClickListener {

    void onRestaurantClicked(AdItem item, int position);

    void onChainClicked(AdItem item, int position);

    void onUserClicked(FollowableUser user);

    void onAdsShown(ArrayList<AdItem> items, int firstPosition);
}
