package com.application.zomato.settings.generic.listeners;

/**
 * Base Listener to be used with GenericListFragment and SettingsAdapter
 */

public interface BaseListener {
}
