/*
 * Coordinates the two tracking layers as a singleton. It listens to ActivityTracker for settle and
 * geofence signals and, on those signals, subscribes to ExactTracker and starts, pauses or resumes
 * its location transaction. It also stamps the matching data ExactTracker produces with the
 * current transaction group before handing it to MatchingManager. Its running state, both
 * subscription flags and the transaction group live in ExactPreferences.TrackingState rather than
 * in fields, so markStarted can re-register the listeners recorded there. Each set* helper writes
 * its flag before adding or removing the listener, which keeps flag and registration in step.
 */
package com.application.zomato.exact.userLocationTracking.tracking;

import android.support.annotation.NonNull;

import com.application.zomato.exact.userLocationTracking.preferences.ExactPreferences;
import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.BaseEvent;
import com.application.zomato.exact.userLocationTracking.events.types.TrackingEvent;
import com.application.zomato.exact.userLocationTracking.structure.TrackingComponent;
import com.application.zomato.exact.userLocationTracking.structure.ServiceType;
import com.application.zomato.exact.userLocationTracking.structure.TypedDispatcher;
import com.application.zomato.exact.userLocationTracking.tracking.approximation.ActivityTracker;
import com.application.zomato.exact.userLocationTracking.tracking.approximation.callbacks.ActivityListener;
import com.application.zomato.exact.userLocationTracking.tracking.exact.ExactTracker;
import com.application.zomato.exact.userLocationTracking.tracking.exact.listener.ExactListener;
import com.application.zomato.exact.userLocationTracking.tracking.dispatcher.TrackingStateDispatcher;
import com.application.zomato.exact.userLocationTracking.tracking.listener.TrackingStateCallback;
import com.application.zomato.exact.userLocationTracking.tracking.matching.MatchingManager;
import com.application.zomato.exact.userLocationTracking.tracking.matching.models.MatchingData;
import com.zomato.util.StringUtils;

import java.util.UUID;

public class TrackingManager extends TrackingComponent<TrackingStateCallback> implements ActivityListener, ExactListener {
    // single instance
    private static TrackingManager INSTANCE = new TrackingManager();

    public static TrackingManager getInstance() {
        return INSTANCE;
    }

    // initialization
    private TrackingManager() {
    }

    @Override
    protected void markStarted() {
        super.markStarted();
        // Re-registers only the listeners whose flags are set in preferences, restoring the
        // ActivityTracker and ExactTracker subscriptions when the component is marked started
        // again.
        if(ExactPreferences.TrackingState.isApproximationSubscribed()) {
            setExactTracking(true);
        }
        if (ExactPreferences.TrackingState.isExactSubscribed()) {
            setActivityTracking(true);
        }
    }

    @Override
    public boolean isEnabled() {
        return ExactPreferences.TrackingState.isTrackingRunning();
    }

    @Override
    protected void setActive(boolean active) {
        ExactPreferences.TrackingState.setTrackingRunning(active);
    }

    @Override
    protected TypedDispatcher<TrackingStateCallback> getDispatcher() {
        return TrackingStateDispatcher.getInstance();
    }

    @Override
    @NonNull
    protected BaseEvent createEvent(String msg, String extra) {
        return new TrackingEvent(msg, extra);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh start drops any leftover ExactTracker subscription and listens only to
        // ActivityTracker; ExactTracker is joined later by onUserSettled or onInsideGeofence.
        if (ExactPreferences.TrackingState.isExactSubscribed()) {
            setActivityTracking(false);
        }
        setExactTracking(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each listener is removed only when its flag says it was added.
        if (ExactPreferences.TrackingState.isApproximationSubscribed()) {
            setExactTracking(false);
        }
        if (ExactPreferences.TrackingState.isExactSubscribed()) {
            setActivityTracking(false);
        }
    }

    @Override
    public void dispatchMatchingData(MatchingData matchingData) {
        if(matchingData == null) {
            return;
        }
        String tranGroup = ExactPreferences.TrackingState.getTransactionGroup();
        // A missing group is logged but does not block submission; the data goes on with whatever
        // blank or null group was stored.
        if(StringUtils.isBlank((CharSequence) tranGroup)) {
            EventLogger.logEvent(new TrackingEvent("TransactionGroupUnavailable", "tid = "+matchingData.getTransactionId() + " atid = " + matchingData.getAggressiveTrackingId()));
        }
        matchingData.setTransactionGroup(tranGroup);
        EventLogger.logEvent(new TrackingEvent("MatchingDataGenerated", "tgroup = "+matchingData.getTransactionGroup() + " tid = "+matchingData.getTransactionId() + " atid = " + matchingData.getAggressiveTrackingId()));

        MatchingManager.getInstance().submit(matchingData);
    }

    /**
     * Toggles the subscription to ActivityTracker, recording it under the approximation flag.
     */
    private void setExactTracking(boolean val) {
        ExactPreferences.TrackingState.setApproximationSubscribed(val);
        if(val) {
            ActivityTracker.getInstance().addListener(this);
        } else {
            ActivityTracker.getInstance().removeListener(this);
        }
    }

    /**
     * Toggles the subscription to ExactTracker, recording it under the exact flag.
     */
    private void setActivityTracking(boolean val) {
        ExactPreferences.TrackingState.setExactSubscribed(val);
        if (val) {
            ExactTracker.getInstance().addListener(this);
        } else {
            ExactTracker.getInstance().removeListener(this);
        }
    }


    // activity listener
    @Override
    public void onUserSettled() {
        // startTransaction returns early if an aggressive id already exists, so repeated settle
        // signals keep one transaction.
        ExactTracker.getInstance().startTransaction();
        setActivityTracking(true);
    }

    @Override
    public void onUserUnsettled() {
        // Pausing stops aggressive location but leaves the aggressive id in place. The
        // ExactTracker subscription is kept only while the dormant location mode flag is set.
        if(ExactTracker.getInstance().hasTransaction()) {
            ExactTracker.getInstance().pauseTransaction();
        }
        if(!hasTransaction()) {
            setActivityTracking(false);
        }
    }

    @Override
    public void onInsideGeofence() {
        // A new group id is made on every geofence entry, so matching data from separate visits
        // carries separate groups.
        String groupName = createTransactionGroupId();
        ExactPreferences.TrackingState.setTransactionGroup(groupName);
        // With the dormant mode flag set, entry resumes ExactTracker in dormant location mode and
        // re-subscribes to it.
        if(hasTransaction()) {
            ExactTracker.getInstance().resumeTransaction();
            setActivityTracking(true);
        }
    }

    @Override
    public void onOutsideGeofence() {
        ExactPreferences.TrackingState.clearTransactionGroup();
        setActivityTracking(false);
    }

    @Override
    public void onStart(ServiceType type) {
        switch (type) {
            default:
                return;
        }
    }

    @Override
    public void onStop(ServiceType type) {
        // An APPROXIMATION stop stops this whole manager, while an EXACT stop only drops the
        // ExactTracker subscription; other types are ignored.
        switch (type) {
            case APPROXIMATION:
                stop();
                break;
            case EXACT:
                setActivityTracking(false);
                break;
        }
    }

    @Override
    public void onFinish(ServiceType type) {
        // Same split as onStop, but ends this manager with finish().
        switch (type) {
            case APPROXIMATION:
                finish();
                break;
            case EXACT:
                setActivityTracking(false);
                break;
        }
    }


    private boolean hasTransaction() {
        // Reads the dormant location mode flag, not ExactTracker's aggressive id, so the two
        // transaction checks in onUserUnsettled can disagree.
        return ExactPreferences.TrackingState.shouldUseDormantLocationMode();
    }

    private String createTransactionGroupId() {
        // The result has the form TRANSACTION-GROUP_<random UUID>_<epoch millis>.
        return "TRANSACTION-GROUP_" + String.valueOf(UUID.randomUUID().toString() + "_" + System.currentTimeMillis());
    }
}
