package com.application.zomato.app.listeners;

import android.os.Bundle;

/**
 * Told how connecting a social account ended: Twitter connected, or Facebook's result (status 1
 * on success, facebookConnectFlag / postToFacebookFlag "1" or "0", or the server's message).
 */
public interface SocialConnectListener {

    void onTwitterConnected();

    void onFacebookResult(Bundle bundle);
}
