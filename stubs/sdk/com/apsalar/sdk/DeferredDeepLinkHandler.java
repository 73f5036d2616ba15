// Stand-in for the install-attribution SDK's deferred link callback (com.apsalar.sdk.DeferredDeepLinkHandler).
package com.apsalar.sdk;

public interface DeferredDeepLinkHandler {
    void handleLink(String deeplinkUrl);
}
