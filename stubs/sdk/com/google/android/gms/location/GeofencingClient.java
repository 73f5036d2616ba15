// Stand-in for the geofencing service (com.google.android.gms.location.GeofencingClient).
// It watches every fix that the platform's LocationManager gets (the passive provider) and, per
// PendingIntent the app registered, tells enter, exit and dwell (after the fence's loitering delay)
// by sending that PendingIntent with the transition and the fences' request ids filled in
// (read back by GeofencingEvent.fromIntent). Fences expire after their expiration duration.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {

    /** One monitor per registered PendingIntent, shared by all clients as the device service is. */
    private static final Map<PendingIntent, Monitor> monitors = new HashMap<>();

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * This stub always returns an already finished successful Task. The real client's Task
     * completes later and can fail, for example past the 100-fence limit or when location is
     * unavailable.
     */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (monitors) {
            Monitor monitor = monitors.get(pendingIntent);
            if (monitor == null) {
                monitor = new Monitor(context, pendingIntent);
                monitor.start();
                monitors.put(pendingIntent, monitor);
            }
            monitor.add(request);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (monitors) {
            Monitor monitor = monitors.remove(pendingIntent);
            if (monitor != null) {
                monitor.stop();
            }
        }
        return Tasks.forResult(null);
    }

    private static final class Fence {
        final Geofence geofence;
        final int initialTrigger;
        final long expiresAt;
        Boolean inside;
        Runnable pendingDwell;

        Fence(Geofence geofence, int initialTrigger) {
            this.geofence = geofence;
            this.initialTrigger = initialTrigger;
            this.expiresAt = geofence.expirationDuration < 0 ? Long.MAX_VALUE
                    : SystemClock.elapsedRealtime() + geofence.expirationDuration;
        }

        boolean wants(int transition) {
            return (geofence.transitionTypes & transition) != 0;
        }
    }

    private static final class Monitor implements LocationListener {
        private final Context context;
        private final PendingIntent pendingIntent;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Map<String, Fence> fences = new LinkedHashMap<>();
        private Location lastLocation;

        Monitor(Context context, PendingIntent pendingIntent) {
            this.context = context;
            this.pendingIntent = pendingIntent;
        }

        private LocationManager locationManager() {
            return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        void start() {
            lastLocation = locationManager().getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            locationManager().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, this, Looper.getMainLooper());
        }

        void stop() {
            locationManager().removeUpdates(this);
            for (Fence fence : fences.values()) {
                if (fence.pendingDwell != null) {
                    handler.removeCallbacks(fence.pendingDwell);
                }
            }
            fences.clear();
        }

        void add(GeofencingRequest request) {
            for (Geofence geofence : request.geofences) {
                Fence old = fences.remove(geofence.requestId);
                if (old != null && old.pendingDwell != null) {
                    handler.removeCallbacks(old.pendingDwell);
                }
                fences.put(geofence.requestId, new Fence(geofence, request.initialTrigger));
            }
            if (lastLocation != null) {
                check(lastLocation);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            check(location);
        }

        private void check(Location location) {
            List<String> entered = new ArrayList<>();
            List<String> exited = new ArrayList<>();
            long now = SystemClock.elapsedRealtime();
            for (Iterator<Fence> it = fences.values().iterator(); it.hasNext(); ) {
                Fence fence = it.next();
                // Expired fences are dropped only when a fix arrives. The real service stops
                // tracking a fence once its duration runs out.
                if (now >= fence.expiresAt) {
                    if (fence.pendingDwell != null) {
                        handler.removeCallbacks(fence.pendingDwell);
                    }
                    it.remove();
                    continue;
                }
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        fence.geofence.latitude, fence.geofence.longitude, distance);
                boolean inside = distance[0] <= fence.geofence.radius;
                Boolean was = fence.inside;
                fence.inside = inside;
                if (was != null && was == inside) {
                    continue;
                }
                // The first fix after a fence is added tells only what the request's initial
                // trigger asks for; later changes are full transitions.
                int allowed = was == null ? fence.initialTrigger : ~0;
                if (inside) {
                    if (fence.wants(Geofence.GEOFENCE_TRANSITION_ENTER) && (allowed & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                        entered.add(fence.geofence.requestId);
                    }
                    if (fence.wants(Geofence.GEOFENCE_TRANSITION_DWELL) && (allowed & Geofence.GEOFENCE_TRANSITION_DWELL) != 0) {
                        scheduleDwell(fence);
                    }
                } else {
                    if (fence.pendingDwell != null) {
                        handler.removeCallbacks(fence.pendingDwell);
                        fence.pendingDwell = null;
                    }
                    // An exit is sent only for a fence the device was first seen inside, so a
                    // request's initial exit trigger has no effect here. The real service honours
                    // that trigger by sending an exit for a fence added while outside it.
                    if (was != null && fence.wants(Geofence.GEOFENCE_TRANSITION_EXIT)) {
                        exited.add(fence.geofence.requestId);
                    }
                }
            }
            send(Geofence.GEOFENCE_TRANSITION_ENTER, entered);
            send(Geofence.GEOFENCE_TRANSITION_EXIT, exited);
        }

        private void scheduleDwell(final Fence fence) {
            fence.pendingDwell = new Runnable() {
                @Override
                public void run() {
                    fence.pendingDwell = null;
                    if (fences.get(fence.geofence.requestId) == fence && Boolean.TRUE.equals(fence.inside)) {
                        List<String> ids = new ArrayList<>();
                        ids.add(fence.geofence.requestId);
                        send(Geofence.GEOFENCE_TRANSITION_DWELL, ids);
                    }
                }
            };
            handler.postDelayed(fence.pendingDwell, Math.max(0, fence.geofence.loiteringDelay));
        }

        private void send(int transition, List<String> requestIds) {
            if (requestIds.isEmpty()) {
                return;
            }
            Intent fillIn = new Intent();
            fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            fillIn.putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, requestIds.toArray(new String[0]));
            try {
                pendingIntent.send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                synchronized (monitors) {
                    monitors.remove(pendingIntent);
                }
                stop();
            }
        }
    }
}
