package com.zomato.commons.network.utils;

import android.content.Context;

import com.zomato.commons.network.params.ApiParams;

public class NetworkUtils {

    /** True when the device has a connected network. */
    public static boolean isNetworkAvailable(Context context) {
        return ApiParams.isNetworkAvailable(context);
    }
}
