/*
 * Turns a dish's option groups into one flat multi-choice list, keeping each row's group and
 * option in parallel lists and its tick in a boolean array. On OK, addSelection counts the ticks
 * in each group against that group's min and max. It then builds a selection item, marks the
 * ticked options on it, adds their prices to its total and hands it to the host activity. When the
 * save succeeds, the original dish's quantity goes up by one and the parent menu fragment
 * refreshes.
 */
package com.library.zomato.ordering.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.ZMenuGroup;
import com.library.zomato.ordering.data.ZMenuItem;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuFragmentCallbacks;
import com.zomato.library.payments.common.CurrencyFormatter;

import java.util.ArrayList;

/**
 * Lets the user choose the options of a customisable dish (its groups' items, each group between
 * its min and max), then adds the dish with those options to the order through the menu activity.
 */
public class ItemSelectionDialogFragment extends DialogFragment {

    private ZMenuItem item;
    /**
     * choiceGroups, choices and checked share one index per row, in display order: row i is option
     * choices[i] of group choiceGroups[i], ticked when checked[i] is true.
     */
    private final ArrayList<ZMenuGroup> choiceGroups = new ArrayList<>();
    private final ArrayList<ZMenuItem> choices = new ArrayList<>();
    private boolean[] checked;

    public static ItemSelectionDialogFragment newInstance(ZMenuItem item, String currency, boolean isCurrencySuffix) {
        ItemSelectionDialogFragment fragment = new ItemSelectionDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        bundle.putString("currency", currency);
        bundle.putBoolean("isCurrencySuffix", isCurrencySuffix);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        item = (ZMenuItem) arguments.getSerializable("item");
        String currency = arguments.getString("currency", "");
        boolean isCurrencySuffix = arguments.getBoolean("isCurrencySuffix", false);

        ArrayList<String> labels = new ArrayList<>();
        if (item.getGroups() != null) {
            for (ZMenuGroup group : item.getGroups()) {
                // A group without options adds no rows, but addSelection still checks its min
                // against a count of zero.
                if (group.getItems() == null) {
                    continue;
                }
                for (ZMenuItem option : group.getItems()) {
                    choiceGroups.add(group);
                    choices.add(option);
                    String label = group.getName() + ": " + option.getName();
                    // Example: an option "Large" in group "Size" with price 40 reads "Size: Large
                    // (+" plus 40 formatted by CurrencyFormatter plus ")"; free options get no
                    // suffix.
                    if (option.getPrice() > 0) {
                        label += " (+" + CurrencyFormatter.format(currency, option.getPrice(), isCurrencySuffix) + ")";
                    }
                    labels.add(label);
                }
            }
        }
        checked = new boolean[choices.size()];
        for (int i = 0; i < choices.size(); i++) {
            // Rows start ticked where the option is a default; the builder shows these states and
            // the listener keeps the array in step with the user's taps.
            checked[i] = choices.get(i).isDefault();
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(item.getName())
                .setMultiChoiceItems(labels.toArray(new String[0]), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is the row index, so it lines up with the parallel lists.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addSelection();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }

    /** Adds the dish when every group has between its min and max options chosen. */
    private void addSelection() {
        if (item.getGroups() != null) {
            for (ZMenuGroup group : item.getGroups()) {
                int count = 0;
                for (int i = 0; i < choices.size(); i++) {
                    // Groups are compared by reference, which works because choiceGroups holds the
                    // very objects from item.getGroups().
                    if (choiceGroups.get(i) == group && checked[i]) {
                        count++;
                    }
                }
                // A max of 0 means no upper limit. Example: with min 1 and max 2, three ticks fail
                // on the max and none fail on the min. The toast names the first failing group,
                // nothing is added, and the dialog still closes because the OK button dismisses
                // it.
                if (count < group.getMin() || (group.getMax() > 0 && count > group.getMax())) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.ordersdk_choose_options_for, group.getName()),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // Options are found on selection by group and option id rather than taken from choices,
        // which holds the original item's objects.
        ZMenuItem selection = new ZMenuItem(item, 0, true);
        selection.setIsSelected(true);
        for (int i = 0; i < choices.size(); i++) {
            ZMenuItem option = findOption(selection, choiceGroups.get(i), choices.get(i));
            if (option != null) {
                option.setIsSelected(checked[i]);
                if (checked[i]) {
                    // Example: a starting total of 200 with ticked options at 30 and 20 ends at
                    // 250.
                    selection.setTotalPrice(selection.getTotalPrice() + option.getPrice());
                }
            }
        }

        if (getActivity() instanceof DeliveryMenuActivityCallbacks) {
            DeliveryMenuActivityCallbacks callbacks = (DeliveryMenuActivityCallbacks) getActivity();
            // The count and refresh happen only when the activity reports the save succeeded; a
            // host without these callbacks gets nothing added.
            if (callbacks.saveItemInOrder(selection, true)) {
                // The quantity goes up on the original item, the one the menu shows, not on
                // selection.
                item.setQuantity(item.getQuantity() + 1);
                callbacks.setQuantityOfSameItems(item);
                Fragment parent = getParentFragment();
                if (parent instanceof DeliveryMenuFragmentCallbacks) {
                    ((DeliveryMenuFragmentCallbacks) parent).refreshList();
                }
            }
        }
    }

    /** The copy's option matching the original group and option ids. */
    private static ZMenuItem findOption(ZMenuItem selection, ZMenuGroup group, ZMenuItem option) {
        // Returns null when nothing matches, and the loop above then skips that row, so neither
        // its tick nor its price reaches the selection.
        if (selection.getGroups() == null) {
            return null;
        }
        for (ZMenuGroup copyGroup : selection.getGroups()) {
            // Groups match by id first, then options by id within that group, so the same option
            // id in another group is never picked.
            if (copyGroup.getId() == group.getId() && copyGroup.getItems() != null) {
                for (ZMenuItem copyOption : copyGroup.getItems()) {
                    if (copyOption.getId() == option.getId()) {
                        return copyOption;
                    }
                }
            }
        }
        return null;
    }
}
