package com.application.zomato.search.trending.network;

import com.application.zomato.search.trending.model.TrendingSearchResponse;

import d.b.f;
import d.b.t;
import d.b.u;
import d.b_2;

import java.util.Map;

public interface TrendingSearchService {

    /**
     * Entity and city ids are sent as query parameters alongside whatever default params arrive in
     * queryMap.
     */
    @f(a = "get_popular_searches.json?")
    b_2<TrendingSearchResponse> getPopularSearches(
            @t(a = "entity_id") int id,
            @t(a = "entity_type") String type,
            @t(a = "city_id") int cityId,
            @u Map<String, String> queryMap);

}
