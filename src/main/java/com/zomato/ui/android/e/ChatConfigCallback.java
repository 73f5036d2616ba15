/*
 * Notified when a chat config request is sent and when its reply has been applied.
 */
package com.zomato.ui.android.e;

public interface ChatConfigCallback {
    public void onAPICallStarted(ChatType chatType);
    public void onAPICallFinished(ChatType chatType);
}
