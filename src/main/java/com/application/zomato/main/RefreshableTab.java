/*
 * Implemented by tabs that can reload their content when asked.
 */
package com.application.zomato.main;

public interface RefreshableTab {
    void refresh();
}
