package com.application.zomato.app;

import android.os.AsyncTask;

import com.application.zomato.model.CityInfo;
import com.application.zomato.model.EntityInfo;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.network.ApiClient;

import java.util.ArrayList;

/**
 * Switches the app to a place given by its type and id (a city, or a locality of a city): loads
 * the city list, makes that place the chosen one and reports through onStart and onFinish. It
 * starts as soon as it is made.
 */
public abstract class CityTask extends AsyncTask<Void, Void, ArrayList<CityInfo>> {

    private final String entityType;
    private final int entityId;
    /** The tasks started, and the place chosen when this one started: only the latest task chooses, and not over a place chosen since (on the picker), as its list may come after it. */
    private static int tasks;
    private final int task = ++tasks;
    private final EntityInfo chosen = ZomatoApp.getInstance().getSelectedEntity();

    public CityTask(String entityType, int entityId) {
        this.entityType = entityType;
        this.entityId = entityId;
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        onStart();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ArrayList<CityInfo> doInBackground(Void... params) {
        return (ArrayList<CityInfo>) RequestCache.getCachedOrFetch(ApiClient.getBaseUrl() + "cities.json?" + ApiParams.getCommonParams(), "CITYDETAIL", 86400);
    }

    @Override
    protected void onPostExecute(ArrayList<CityInfo> cities) {
        ZomatoApp app = ZomatoApp.getInstance();
        if (cities != null) {
            app.setCities(cities);
            for (CityInfo city : cities) {
                EntityInfo entity = findEntity(city);
                if (entity != null && task == tasks && app.getSelectedEntity() == chosen) {
                    entity.setCity(city);
                    app.setCityAndEntity(entity, city);
                    break;
                }
            }
        }
        onFinish();
    }

    /**
     * The place in this city that the task is for, null when it is not in this city.
     */
    private EntityInfo findEntity(CityInfo city) {
        if ("city".equals(entityType) && city.getId() == entityId) {
            return place(city);
        }
        if (!"city".equals(entityType) && city.getLocalities() != null) {
            for (CityInfo locality : city.getLocalities()) {
                if (locality.getId() == entityId) {
                    return place(locality);
                }
            }
        }
        return null;
    }

    /** The place with its position from the city list, as the place picker hands one on. */
    private EntityInfo place(CityInfo place) {
        EntityInfo entity = new EntityInfo();
        entity.setEntity(place.getId());
        entity.setEntity(place.getName());
        entity.setLocation(place.getLatitude(), place.getLongitude());
        entity.setEntityType(entityType);
        return entity;
    }

    protected abstract void onStart();

    protected abstract void onFinish();
}
