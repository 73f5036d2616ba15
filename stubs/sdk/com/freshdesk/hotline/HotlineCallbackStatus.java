// Stand-in for the support-chat SDK's callback status (com.freshdesk.hotline.HotlineCallbackStatus).
package com.freshdesk.hotline;

public enum HotlineCallbackStatus {
    STATUS_SUCCESS
}
