package com.application.zomato.search;

import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.EntityInfo;
import com.google.gson.Gson;

/**
 * The place the start screen leaves the app in: Springfield (city 1) chosen, the device in its
 * Old Town.
 */
final class SearchTestState {

    static void inSpringfield() {
        ZomatoApp app = ZomatoApp.getInstance();
        EntityInfo city = new Gson().fromJson("{\"entity_id\": 1, \"entity_type\": \"city\", \"title\": \"Springfield\","
                + " \"latitude\": 28.6139, \"longitude\": 77.209, \"city\": {\"id\": 1, \"name\": \"Springfield\","
                + " \"distance_unit\": \"km\", \"min_cfts\": [0, 500, 1000], \"max_cfts\": [500, 1000, 3000]}}", EntityInfo.class);
        app.setCityAndEntity(city, city.getCity());
        app.currentCityId = 1;
        app.latitude = 28.6562;
        app.longitude = 77.241;
    }

    private SearchTestState() {
    }
}
