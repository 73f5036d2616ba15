/*
 * Retrofit declaration of the popular-searches GET request. The entity id, entity type and city id
 * become query parameters, and the map's entries are appended to them; callers get back a Call to
 * enqueue.
 */
package com.application.zomato.search.trending.network;

import com.application.zomato.search.trending.model.TrendingSearchResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface TrendingSearchService {

    @GET("get_popular_searches.json?")
    Call<TrendingSearchResponse> getPopularSearches(
            @Query("entity_id") int id,
            @Query("entity_type") String type,
            @Query("city_id") int cityId,
            @QueryMap Map<String, String> queryMap);

}
