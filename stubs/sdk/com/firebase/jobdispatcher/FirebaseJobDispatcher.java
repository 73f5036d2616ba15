// Stand-in for the job dispatcher (com.firebase.jobdispatcher.FirebaseJobDispatcher): hands on to
// the platform's JobScheduler through its driver.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    /** Cancels every job this app scheduled. */
    public void cancelAll() {
        driver.scheduler().cancelAll();
    }
}
