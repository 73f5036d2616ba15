package com.application.zomato.app;

import android.content.Context;

/** Sharing the user's ratings to Twitter on or off. */
public abstract class TwitterShareStatusTask extends ShareStatusTask {

    public TwitterShareStatusTask(Context context) {
        super(context, "twitter");
    }
}
