/*
 * Shows the privacy rows and maps the switch whose value is 1 to and from a HiddenState. On setup,
 * the switch is checked from the stored preferences. On each toggle, the collected state is
 * compared with them. The host activity, if it implements PrivacyListener, then hides the submit
 * button when they are equal and shows it when they differ. The activity also submits the state
 * from collectPreferences to the server.
 */
package com.application.zomato.settings.privacy.fragments;

import android.os.Bundle;

import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.model.HiddenState;
import com.application.zomato.settings.generic.fragments.GenericListFragment;
import com.application.zomato.settings.generic.listeners.BaseListener;
import com.application.zomato.settings.generic.listeners.ToggleListener;
import com.application.zomato.settings.generic.model.BooleanSetting;
import com.application.zomato.settings.privacy.PrivacyListener;

import java.util.List;

public class PrivacyFragment extends GenericListFragment implements ToggleListener {

    /**
     * Null when there is no arguments bundle at all; a new HiddenState when the bundle lacks the
     * key.
     */
    HiddenState preferences;

    public static PrivacyFragment newInstance(Bundle args) {
        PrivacyFragment privacyFragment = new PrivacyFragment();
        privacyFragment.setArguments(args);
        return privacyFragment;
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        // Runs after the base class has set up the adapter. notifyDataSetChanged then redraws the
        // rows with the checked state just applied.
        applyPreferences();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected BaseListener createItemListener() {
        return this;
    }

    @Override
    protected void readArguments() {
        super.readArguments();

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("PRIVACY_PREFERENCES")) {
                preferences = args.getParcelable("PRIVACY_PREFERENCES");
            } else {
                preferences = new HiddenState();
            }
        }
    }

    @Override
    public void onToggle(BooleanSetting setting, boolean isChecked) {
        // onHide and onShow are only reached when the host implements PrivacyListener; otherwise
        // toggling has no effect on the button.
        if (context instanceof PrivacyListener) {

            // hasChanged is true when the current state equals the stored one, so equal state
            // hides the button and a difference shows it.
            boolean isDifferent = hasChanged();
            if (isDifferent) {
                ((PrivacyListener) context).onHide();
            } else {
                ((PrivacyListener) context).onShow();
            }
        }
    }

    public void applyPreferences() {
        List<BrandPageItem> items = adapter.items;
        if (preferences != null && items != null) {

            for (BrandPageItem item : items) {
                if (item instanceof BooleanSetting) {
                    BooleanSetting setting = (BooleanSetting) item;

                    // Only the switch built with value 1 in PrivacyItems is linked to the hidden
                    // flag; other values are ignored.
                    switch (setting.getValue()) {
                        case 1:
                            ((BooleanSetting) item).setChecked(preferences.isHidden());
                            break;
                    }
                }
            }
        }
    }

    public boolean hasChanged() {
        // Relies on HiddenState.equals. When preferences is null, the outcome depends on how
        // HiddenState.equals handles a null argument.
        return this.collectPreferences().equals(this.preferences);
    }

    public HiddenState collectPreferences() {
        List<BrandPageItem> items = adapter.items;

        // If no switch with value 1 is found, the new HiddenState is returned untouched.
        HiddenState state = new HiddenState();
        if (items != null) {

            for (BrandPageItem item : items) {
                if (item != null && item instanceof BooleanSetting) {
                    BooleanSetting setting = (BooleanSetting) item;

                    switch (setting.getValue()) {
                        case 1:
                            state.setHidden(((BooleanSetting) item).getChecked() ? 1 : 0);
                            break;
                    }
                }
            }
        }
        return state;
    }
}
