/*
 * Keeps one Restaurant2 and one MenuData in static fields that any caller can set and read;
 * nothing here clears them, so each value stays until it is replaced.
 */
package com.application.zomato.app;

import com.application.zomato.model.MenuData;
import com.application.zomato.model.Restaurant2;

public class CurrentSession {
    private static Restaurant2 currentRestaurant;

    /**
     * The menu is stored under the name currentSession, so getCurrentSession and setCurrentSession
     * read and write this MenuData.
     */
    private static MenuData currentSession;

    public static Restaurant2 getCurrentRestaurant() {
        return currentRestaurant;
    }

    public static void setCurrentRestaurant(Restaurant2 currentRestaurant) {
        CurrentSession.currentRestaurant = currentRestaurant;
    }

    public static MenuData getCurrentSession() {
        return currentSession;
    }

    public static void setCurrentSession(MenuData currentSession) {
        CurrentSession.currentSession = currentSession;
    }
}
