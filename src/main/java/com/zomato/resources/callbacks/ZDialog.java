package com.zomato.resources.callbacks;

/**
 * Hands the item a user picked in a list or dialog back to its caller.
 */
public interface ZDialog {

    void call(Object object);
}
