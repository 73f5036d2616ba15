/*
 * Gives a toolbar activity a result dialog for progress, success and failure, with a subclass
 * callback after a delay. The delay is 500 ms after success and 1000 ms after failure unless
 * overridden. Each report starts its own single-thread scheduler, schedules the callback once and
 * shuts that scheduler down.
 */
package com.application.zomato.settings.generic.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.application.zomato.settings.generic.dialog.ResultDialog;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class ResultDialogZToolbarActivity extends ZToolBarActivity {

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
        resultDialog.showSuccess();

        Runnable deferredAction = new Runnable() {
            @Override
            public void run() {
                onSuccessDelayed();
            }
        };
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(deferredAction, getSuccessDelay(), TimeUnit.MILLISECONDS);
        // shutdown does not cancel the pending task; it still runs after the delay on the
        // scheduler's thread, not the UI thread, and the thread then ends.
        scheduler.shutdown();
    }

    public void showProgress() {
        resultDialog.showLoading();
    }

    public void showFailureAndScheduleCallback() {
        resultDialog.showFailure();

        Runnable deferredAction = new Runnable() {
            @Override
            public void run() {
                onFailureDelayed();
            }
        };
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(deferredAction, getFailureDelay(), TimeUnit.MILLISECONDS);
        scheduler.shutdown();
    }

    public void dismissResultDialog() {
        resultDialog.close();
    }

    protected int getSuccessDelay() {
        return 500;
    }

    protected int getFailureDelay() {
        return 1000;
    }

    protected abstract void onSuccessDelayed();
    protected abstract void onFailureDelayed();
}
