/*
 * Declares a single no-argument refresh operation for reloadable objects.
 */
package com.application.zomato.user;

public interface Refreshable {

    public void refresh();

}
