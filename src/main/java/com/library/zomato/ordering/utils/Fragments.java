package com.library.zomato.ordering.utils;

import android.app.FragmentTransaction;

/**
 * Fragment transaction helpers.
 */
public class Fragments {

    /**
     * Commits the transaction, also when the activity has already saved its state (its screen is
     * in the background when a loader is opened or closed by an answer that arrives late): a plain
     * commit would throw then, and a transaction can be committed only once, so it is committed
     * allowing the state loss, which is a plain commit while the state is not saved.
     */
    public static void tryToCommit(FragmentTransaction transaction) {
        transaction.commitAllowingStateLoss();
    }
}
