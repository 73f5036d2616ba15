package com.library.zomato.ordering.utils;

import android.app.FragmentTransaction;

import com.zomato.logging.CrashReporter;

/**
 * Fragment transaction helpers.
 */
public class Fragments {

    /**
     * Commits the transaction; when the activity has already saved its state, which makes a plain
     * commit throw, the transaction is committed allowing the state loss instead.
     */
    public static void tryToCommit(FragmentTransaction transaction) {
        try {
            transaction.commit();
        } catch (IllegalStateException e) {
            CrashReporter.logException(e);
            transaction.commitAllowingStateLoss();
        }
    }
}
