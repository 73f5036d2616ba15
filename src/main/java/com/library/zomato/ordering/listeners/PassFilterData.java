package com.library.zomato.ordering.listeners;

import java.util.HashMap;

/**
 * What a search-filter screen hands back to the screen that opened it: the chosen filter values
 * and the delivery area the restaurants must deliver to.
 */
public interface PassFilterData {

    void passFilterData(HashMap<String, String> filterSelectedOptionsMap, int fetchDeliverableRestaurantsForSubzoneID);
}
