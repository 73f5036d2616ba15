/*
 * Keeps an aero bar in step with the activity's lifecycle: the activity registers with the
 * AeroBarManager singleton in onCreate and unregisters in onDestroy, shows the bar without
 * animation on resume and dismisses it on pause, and shows it again with true whenever the manager
 * notifies it.
 */
package com.zomato.ui.android.baseClasses;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zomato.ui.android.aerobar.AeroBarHelper;
import com.zomato.ui.android.aerobar.AeroBarManager;
import com.zomato.ui.android.aerobar.ChangeObserver;

/**
 * This class consists of the default aerobar implementation.
 */

public class ZToolBarActivityWithAeroBar extends ZToolBarActivity implements ChangeObserver {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AeroBarManager.getInstance().addObserver((ChangeObserver) this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    AeroBarManager.getInstance().removeObserver(this);
  }
  @Override
  protected void onResume() {
    super.onResume();
    AeroBarHelper.showAeroBarWithoutAnimation(this);
  }

  @Override
  public void notifyObservable() {
    AeroBarHelper.showAeroBar(this, true);
  }

  @Override
  protected void onPause() {
    super.onPause();
    AeroBarHelper.dismissAeroBarView(this);
  }

}
