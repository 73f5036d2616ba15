/*
 * Adds a result dialog to ListFragmentActivity. Callers show progress, then success or failure,
 * and after a short delay the subclass's onSuccessDelayed or onFailureDelayed runs. Each report
 * creates a one-shot scheduler thread for that delay. Dialog calls are skipped once the activity
 * is finishing or destroyed.
 */
package com.application.zomato.settings.generic.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.application.zomato.settings.generic.dialog.ResultDialog;
import com.zomato.logging.CrashReporter;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class ResultDialogListFragmentActivity extends ListFragmentActivity {

    private ResultDialog resultDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultDialog = new ResultDialog(this);
    }

    public void showMessage(String msg) {
        resultDialog.setFailureSubtitleText(msg);
    }

    public void showSuccessAndScheduleCallback() {
        if(isActive()) {
            resultDialog.showSuccess();

            Runnable deferredAction = new Runnable() {
                @Override
                public void run() {
                    onSuccessDelayed();
                }
            };
            try {
                // Calling shutdown right after schedule still lets the scheduled task run after
                // the delay, and then the thread ends. The callback runs on that thread, not on
                // the UI thread.
                ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                scheduler.schedule(deferredAction, getSuccessDelay(), TimeUnit.MILLISECONDS);
                scheduler.shutdown();
            } catch (RejectedExecutionException e) {
                CrashReporter.logException(e);
                dismissResultDialog();
            }
        }
    }

    public void showProgress() {
        if(isActive()) {
            resultDialog.showLoading();
        }
    }

    public void showFailureAndScheduleCallback() {
        if(isActive()) {
            resultDialog.showFailure();

            Runnable deferredAction = new Runnable() {
                @Override
                public void run() {
                    onFailureDelayed();
                }
            };
            try {
                ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                scheduler.schedule(deferredAction, getFailureDelay(), TimeUnit.MILLISECONDS);
                scheduler.shutdown();
            } catch (RejectedExecutionException e) {
                CrashReporter.logException(e);
                dismissResultDialog();
            }
        }
    }

    public void dismissResultDialog() {
        if(isActive()) {
            resultDialog.close();
        }
    }

    /**
     * Delays are in milliseconds, 500 after success and 1000 after failure, and subclasses can
     * override them.
     */
    protected int getSuccessDelay() {
        return 500;
    }

    protected int getFailureDelay() {
        return 1000;
    }

    private boolean isActive() {
        return (!isDestroyed() && !(isFinishing()));
    }

    protected abstract void onSuccessDelayed();
    protected abstract void onFailureDelayed();
}
