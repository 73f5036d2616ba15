/*
 * A single-method callback interface whose implementers decide what notifyObservable does.
 */
package com.zomato.ui.android.aerobar;

public interface ChangeObserver {
    public void notifyObservable();
}
