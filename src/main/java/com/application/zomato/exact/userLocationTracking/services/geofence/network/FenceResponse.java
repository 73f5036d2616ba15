/*
 * Gson shape of the fences response, where the list sits under response.fences; getFences unwraps
 * that nesting.
 */
package com.application.zomato.exact.userLocationTracking.services.geofence.network;

import com.application.zomato.exact.userLocationTracking.services.geofence.models.FenceData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FenceResponse {
    @Expose
    @SerializedName("response")
    ResponseBody response;

    public ArrayList<FenceData> getFences() {
        // Throws NullPointerException if the JSON had no response object, and returns null if it
        // had no fences list.
        return response.fences;
    }

    public static class ResponseBody {
        @Expose
        @SerializedName("fences")
        private ArrayList<FenceData> fences;
    }
}
