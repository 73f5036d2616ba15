// Stand-in for the car-display SDK's service lookup (com.bosch.myspin.serversdk.util.ServiceIntentResolver):
// makes an implicit service intent explicit for the one installed launcher app that serves it.
package com.bosch.myspin.serversdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class ServiceIntentResolver {

    public static class NoLauncherException extends Exception {
        NoLauncherException(String message) {
            super(message);
        }
    }

    public static class MultipleLaunchersException extends Exception {
        MultipleLaunchersException(String message) {
            super(message);
        }
    }

    private ServiceIntentResolver() {
    }

    public static Intent resolveServiceIntent(Context context, Intent intent)
            throws MultipleLaunchersException, NoLauncherException {
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            throw new NoLauncherException("No service for " + intent.getAction());
        }
        if (services.size() > 1) {
            throw new MultipleLaunchersException(services.size() + " services for " + intent.getAction());
        }
        ResolveInfo service = services.get(0);
        Intent explicit = new Intent(intent);
        explicit.setComponent(new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name));
        return explicit;
    }
}
