package com.application.zomato.exact.userLocationTracking.collection.api;

import com.application.zomato.exact.userLocationTracking.collection.restaurantSearch.SearchResponse;
import d.b.f;
import d.b.t;
import d.b_2;

public interface RestaurantSearchApi {

    @f(a = "restaurant_suggestions_v2.json")
    b_2<SearchResponse> search(@t(a = "q") String query, @t(a = "lat") double latitude, @t(a = "lon") double longitude);

}
