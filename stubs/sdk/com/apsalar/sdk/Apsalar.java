// Stand-in for the install-attribution SDK (com.apsalar.sdk.Apsalar). There is no attribution
// service here, so no install ever comes with a deferred link: the handler is kept and never called.
package com.apsalar.sdk;

import android.content.Context;

public class Apsalar {

    private static int deferredDeepLinkTimeoutSeconds;
    private static DeferredDeepLinkHandler deferredDeepLinkHandler;

    public static void setDeferredDeepLinkTimeout(Context context, int seconds) {
        deferredDeepLinkTimeoutSeconds = seconds;
    }

    public static void registerDeferredDeepLinkHandler(Context context, DeferredDeepLinkHandler handler) {
        deferredDeepLinkHandler = handler;
    }
}
