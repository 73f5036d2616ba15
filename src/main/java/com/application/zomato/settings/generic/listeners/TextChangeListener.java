/*
 * Callback fired as a text field changes, with the bound setting and its new full text.
 */
package com.application.zomato.settings.generic.listeners;

import com.application.zomato.settings.generic.model.MultiFieldSetting;

public interface TextChangeListener extends BaseListener{

    public void onTextChanged(MultiFieldSetting item, String val);

}
