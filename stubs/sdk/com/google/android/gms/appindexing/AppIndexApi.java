// Stand-in for the app-indexing service (com.google.android.gms.appindexing.AppIndexApi). There is
// no search index here: it keeps the actions in progress, started and ended by the app.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class AppIndexApi {

    private final List<Action> inProgress = new ArrayList<>();

    AppIndexApi() {
    }

    public synchronized void start(GoogleApiClient client, Action action) {
        inProgress.add(action);
    }

    public synchronized void end(GoogleApiClient client, Action action) {
        inProgress.remove(action);
    }
}
