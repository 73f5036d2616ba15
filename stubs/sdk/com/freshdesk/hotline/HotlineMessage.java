// Stand-in for the support-chat SDK's outgoing message (com.freshdesk.hotline.HotlineMessage):
// a text sent into the conversation that has the given tag.
package com.freshdesk.hotline;

public class HotlineMessage {

    String tag;
    String message;

    public HotlineMessage setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public HotlineMessage setMessage(String message) {
        this.message = message;
        return this;
    }
}
