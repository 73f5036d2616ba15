/*
 * Notifies a listener of updated user details with their membership.
 */
package com.application.zomato.main;

import com.zomato.model.RedMembership;

public interface UserUpdateListener {
    void onUserUpdated(RedMembership membership);
}
