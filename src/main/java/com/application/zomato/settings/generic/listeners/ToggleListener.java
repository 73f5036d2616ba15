/*
 * Callback fired after a toggle row flips, with the already updated setting and its new checked
 * state.
 */
package com.application.zomato.settings.generic.listeners;

import com.application.zomato.settings.generic.model.BooleanSetting;

/**
 * Listener for ToggleIcon
 */

public interface ToggleListener extends BaseListener {

    void onToggle(BooleanSetting item, boolean checked);

}
