// Stand-in for the support-chat SDK's unread-count callback (com.freshdesk.hotline.UnreadCountCallback).
package com.freshdesk.hotline;

public interface UnreadCountCallback {
    void onResult(HotlineCallbackStatus status, int count);
}
