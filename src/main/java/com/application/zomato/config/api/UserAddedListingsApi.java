package com.application.zomato.config.api;

import com.application.zomato.activities.AddedPlacesActivity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * The places the signed-in user added to the app, with their moderation status.
 */
public interface UserAddedListingsApi {

    @GET("user_added_listings.json")
    Call<AddedPlacesActivity.PlacesResponse> fetchUserAddedListings(@QueryMap Map<String, String> params);
}
