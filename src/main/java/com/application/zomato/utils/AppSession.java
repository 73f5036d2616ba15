package com.application.zomato.utils;

import com.zomato.model.RedMembership;

import java.util.Observable;

/**
 * The app-wide session state that the drawer's views observe: the user's membership, published to
 * the observers whenever it is set.
 */
public class AppSession extends Observable {

    private static final AppSession instance = new AppSession();

    private RedMembership redMembership;
    private boolean active;

    public static AppSession getInstance() {
        return instance;
    }

    public void setRedMembership(RedMembership redMembership) {
        this.redMembership = redMembership;
        setChanged();
        notifyObservers(redMembership);
    }

    /**
     * True while a session flow holds the screen (Home then leaves the back key to it).
     */
    public boolean isActive() {
        return active;
    }
}
