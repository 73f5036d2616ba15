package com.zomato.resources.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One push notification as the parsers read it: an order-tab update for the ordering screens, or one
 * of the app's own notifications (feed, follow, action buttons, silent configuration pushes).
 */
public class TabNotification implements Serializable {

    private String url;
    private String type;
    private String tabType;
    private String tab;
    private String action;
    private String actionUrl;
    private String groupId;
    private String target;
    private String image;
    private String imageUrl;
    private String title;
    private String summary;
    private String status;
    private String resId;
    private String timestamp;
    private String notificationType;
    private String category;
    private String channel;
    private String deepLink;
    private String text;
    private String eventType;
    private String message;
    private String name;
    private String templateText;
    private String entityId;
    private String entityType;
    private String objectName;
    private String photoId;
    private String subjectId;
    private String subjectName;
    private String thumb;
    private int userId;
    private boolean following;
    private boolean unread;
    private boolean notToBeGrouped;
    private boolean persistent;
    private ArrayList actions = new ArrayList();
    private PushPayload payload;

    /** The order link: set by the app's own tab updates, or the push's target as the push parsers read it. */
    public String getUrl() {
        return url != null ? url : target;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTabType() {
        return tabType;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionUrl() {
        return actionUrl != null ? actionUrl : getUrl();
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /** The push's picture: the parsers read it under "image". */
    public String getImageUrl() {
        return imageUrl != null ? imageUrl : image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getCategory() {
        return category;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getEventType() {
        return eventType;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getTemplateText() {
        return templateText;
    }

    public void setTemplateText(String templateText) {
        this.templateText = templateText;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setNotToBeGrouped(boolean notToBeGrouped) {
        this.notToBeGrouped = notToBeGrouped;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public ArrayList getActions() {
        return actions;
    }

    public void setActionButtons(ArrayList actionButtons) {
        this.actions = actionButtons;
    }

    public void setPayload(PushPayload payload) {
        this.payload = payload;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setEntityId(int entityId) {
        this.entityId = String.valueOf(entityId);
    }

    /** The silent-push payload (its type and data), when the push carried one. */
    public PushPayload getSilentPushData() {
        return payload;
    }

    /** An order-tab notification is one with a tab type. */
    public boolean isTabNotification() {
        return tabType != null && tabType.trim().length() > 0;
    }

    public static class PushPayload implements Serializable {
        private String type;
        private Object data;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Object getData() {
            return data;
        }

        /** The configuration that a configuration push carries is its data. */
        public void setConfiguration(Object configuration) {
            this.data = configuration;
        }
    }
}
