/*
 * Process-wide singleton that broadcasts a new user profile to its observers, such as
 * SettingsActivity; null profiles are dropped.
 */
package com.application.zomato.settings.state;

import com.application.zomato.model.UserData;

import java.util.Observable;

public class UserProfileObservable extends Observable {
    private static UserProfileObservable instance = new UserProfileObservable();

    private UserProfileObservable() {}

    public static UserProfileObservable getInstance() {
        return instance;
    }

    public void publishUserProfile(UserData userProfile) {
        if(userProfile != null) {
            // Without setChanged, notifyObservers would skip every observer.
            setChanged();
            notifyObservers(userProfile);
        }
    }
}
