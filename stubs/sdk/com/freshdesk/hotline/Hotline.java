// Stand-in for the support-chat SDK (com.freshdesk.hotline.Hotline). There is no chat service here:
// it keeps its setup and the messages the app sends, has no chat screen to show, and no agent ever
// answers, so the unread count is always 0. Push messages are never its own.
package com.freshdesk.hotline;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Hotline {

    private static Hotline instance;

    private HotlineConfig config;
    private HotlineNotificationConfig notificationConfig;
    private String gcmToken;
    private final List<String[]> linkPatterns = new ArrayList<>();
    private final List<HotlineMessage> sentMessages = new ArrayList<>();
    private String bannerMessage;
    private ConversationOptions shownOptions;

    public static synchronized Hotline getInstance(Context context) {
        if (instance == null) {
            instance = new Hotline();
        }
        return instance;
    }

    public void init(HotlineConfig config) {
        this.config = config;
    }

    public void setNotificationConfig(HotlineNotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    public void linkifyWithPattern(String regex, String scheme) {
        linkPatterns.add(new String[]{regex, scheme});
    }

    public void updateGcmRegistrationToken(String token) {
        this.gcmToken = token;
    }

    public void getUnreadCountAsync(UnreadCountCallback callback) {
        getUnreadCountAsync(callback, null);
    }

    /**
     * The tags are ignored here; the real SDK counts unread messages only in the conversations
     * with those tags.
     */
    public void getUnreadCountAsync(final UnreadCountCallback callback, List<String> tags) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(HotlineCallbackStatus.STATUS_SUCCESS, 0);
            }
        });
    }

    public static boolean isHotlineNotification(Intent intent) {
        return false;
    }

    public void handleGcmMessage(Intent intent) {
    }

    /**
     * The real SDK opens its conversation screen here; this stub only records the options and
     * starts no activity.
     */
    public static void showConversations(Context context, ConversationOptions options) {
        getInstance(context).shownOptions = options;
    }

    public static void sendMessage(Context context, HotlineMessage message) {
        Hotline hotline = getInstance(context);
        synchronized (hotline) {
            hotline.sentMessages.add(message);
        }
    }

    public static void setConversationBannerMessage(Context context, String message) {
        getInstance(context).bannerMessage = message;
    }

    public static void clearUserData(Context context) {
        Hotline hotline = getInstance(context);
        synchronized (hotline) {
            hotline.sentMessages.clear();
            hotline.gcmToken = null;
            hotline.bannerMessage = null;
        }
    }
}
