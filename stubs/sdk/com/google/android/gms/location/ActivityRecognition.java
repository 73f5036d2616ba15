// Stand-in for the activity recognition entry point (com.google.android.gms.location.ActivityRecognition).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class ActivityRecognition {

    public static final Api<Api.ApiOptions.NotRequiredOptions> API = new Api<>("ActivityRecognition.API");

    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();
}
