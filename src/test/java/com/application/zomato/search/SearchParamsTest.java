/*
 * Parses a deep link's query into SearchParams and checks that the same filters come back out of
 * buildQueryString, each with a leading "&" and in the order they were parsed. It runs under
 * Robolectric so that the application instance exists.
 */
package com.application.zomato.search;

import com.application.zomato.app.ZomatoApp;
import com.application.zomato.search2.SearchParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchParamsTest {

    @Test
    public void aDeepLinksQueryBecomesTheSameFiltersInTheSearchUrl() {
        SearchParams params = new SearchParams();
        params.parseQuery("category=2&cuisine_id=5&zone_id=3&online_order=1", null);

        assertEquals(2, params.getCategory());
        assertEquals("[5]", params.getCuisineIds().toString());
        assertEquals("&category=2&cuisine_id=5&zone_id=3&online_order=1",
                params.buildQueryString((ZomatoApp) RuntimeEnvironment.getApplication()));
    }
}
