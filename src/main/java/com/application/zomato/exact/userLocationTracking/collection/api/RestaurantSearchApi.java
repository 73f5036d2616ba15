/*
 * Retrofit interface for a GET to restaurant_suggestions_v2.json, sending the search text and
 * coordinates as the q, lat and lon query parameters.
 */
package com.application.zomato.exact.userLocationTracking.collection.api;

import com.application.zomato.exact.userLocationTracking.collection.restaurantSearch.SearchResponse;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RestaurantSearchApi {

    @GET("restaurant_suggestions_v2.json")
    Call<SearchResponse> search(@Query("q") String query, @Query("lat") double latitude, @Query("lon") double longitude);

}
