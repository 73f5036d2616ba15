package com.zomato.library.payments.common;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Which service the payment screens currently work for ("DELIVERY" for orders, "RED" for the
 * membership). Screens set it before opening the payment flow; the app type is the first service
 * the app registered.
 */
public class ServiceTypeManager {

    private static final ServiceTypeManager instance = new ServiceTypeManager();

    private final Set<String> services = new LinkedHashSet<>();
    private String serviceType = "";
    private Context context;

    public static ServiceTypeManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
        services.add(serviceType);
    }

    public String getAppType() {
        return services.isEmpty() ? serviceType : services.iterator().next();
    }

    public int getServiceCount() {
        return services.size();
    }
}
