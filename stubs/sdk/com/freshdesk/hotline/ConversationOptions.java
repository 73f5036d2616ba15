// Stand-in for the support-chat SDK's conversation filter (com.freshdesk.hotline.ConversationOptions):
// which conversations (by tag) the chat screen shows, and its title.
package com.freshdesk.hotline;

import java.util.ArrayList;
import java.util.List;

public class ConversationOptions {

    final List<String> tags = new ArrayList<>();
    String title;

    public ConversationOptions filterByTags(List<String> tags, String title) {
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
        this.title = title;
        return this;
    }
}
