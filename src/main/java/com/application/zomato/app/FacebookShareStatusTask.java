package com.application.zomato.app;

import android.content.Context;

/** Sharing the user's ratings to Facebook on or off. */
public abstract class FacebookShareStatusTask extends ShareStatusTask {

    public FacebookShareStatusTask(Context context) {
        super(context, "facebook");
    }
}
