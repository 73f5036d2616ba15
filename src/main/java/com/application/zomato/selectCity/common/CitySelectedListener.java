/*
 * Callback for passing a chosen EntityInfo back to its receiver.
 */
package com.application.zomato.selectCity.common;

import com.application.zomato.model.EntityInfo;

public interface CitySelectedListener {
    void onCitySelected(EntityInfo cityEntityInfo);
}
