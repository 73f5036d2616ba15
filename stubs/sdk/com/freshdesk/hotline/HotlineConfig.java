// Stand-in for the support-chat SDK's setup values (com.freshdesk.hotline.HotlineConfig).
package com.freshdesk.hotline;

/**
 * Values are only kept; with no chat service here, none of them changes what Hotline does.
 */
public class HotlineConfig {

    final String appId;
    final String appKey;
    String domain;
    boolean pictureMessagingEnabled;
    boolean cameraCaptureEnabled;
    boolean voiceMessagingEnabled;
    boolean agentAvatarEnabled;

    public HotlineConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public HotlineConfig setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public HotlineConfig setPictureMessagingEnabled(boolean enabled) {
        this.pictureMessagingEnabled = enabled;
        return this;
    }

    public HotlineConfig setCameraCaptureEnabled(boolean enabled) {
        this.cameraCaptureEnabled = enabled;
        return this;
    }

    public HotlineConfig setVoiceMessagingEnabled(boolean enabled) {
        this.voiceMessagingEnabled = enabled;
        return this;
    }

    public HotlineConfig setAgentAvatarEnabled(boolean enabled) {
        this.agentAvatarEnabled = enabled;
        return this;
    }
}
