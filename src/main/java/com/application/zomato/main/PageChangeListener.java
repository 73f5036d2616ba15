/*
 * Notifies a listener of the newly selected page position.
 */
package com.application.zomato.main;

public interface PageChangeListener {
    void onPageChanged(int position);
}
