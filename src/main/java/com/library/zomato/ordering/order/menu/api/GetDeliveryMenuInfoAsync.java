/*
 * Loads a restaurant's delivery menu on a background thread and hands it, with an order to
 * restore, to a subclass. startAsync copies optional settings from a Bundle and starts the task on
 * the thread-pool executor. onPreExecute calls asyncStarted; doInBackground builds the menu URL
 * from those settings, requests the menu, optionally reads the cached saved cart and clones the
 * menu. onPostExecute then picks between the passed-in order and the saved cart before calling
 * asyncFinished. Both the background and completion steps skip their work when the activity is
 * finishing.
 */
package com.library.zomato.ordering.order.menu.api;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.SavedCart;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

/**
 * This Async task is used to fetch the Menu Info of a RES ID
 * for deliveryMenuInfo+ repeat order it has to check for saved cart
 */
public abstract class GetDeliveryMenuInfoAsync extends AsyncTask<Void, Void, Void> {

  /**
   * Sent as the mode parameter; a Bundle value replaces this default.
   */
  private String mPreferredMode = "delivery";
  private String mType;
  private Context mContext;
  private Activity mActivity;
  private int resId;
  private int mDeliverySubzoneId;
  /**
   * The network request is skipped if this already holds a non-empty menu list.
   */
  private ZMenuInfo deliveryMenuInfo = new ZMenuInfo();
  /**
   * Copy of the fetched menu kept for subclasses; if cloning fails it keeps its previous value.
   */
  protected ZMenuInfo clonedDeliveryMenuInfo = new ZMenuInfo();
  private boolean checkForSavedCart;
  private Order availableOrder;
  private SavedCart mSavedCart;
  private UserAddress userSelectedAddress;
  private boolean isPreAddress = false;
  /**
   * Zero means no event; only positive ids are sent.
   */
  private int mPreOrderEventId = 0;
  private String queryParams = "";

  public GetDeliveryMenuInfoAsync(Activity activity) {
    mActivity = activity;
    mContext = activity.getApplicationContext();
  }

  /**
   * Each key is read only if present, so absent keys keep the field defaults. With a null Bundle
   * nothing is read and the task never starts. A failure to execute, such as starting an
   * already-run task, is logged rather than thrown.
   */
  public void startAsync(Bundle extras) {
    if (extras != null) {
      if (extras.containsKey("resId")) {
        resId = extras.getInt("resId", 0);
      }
      if (extras.containsKey("mPreferredMode")) {
        mPreferredMode = extras.getString("mPreferredMode", "delivery");
      }
      if (extras.containsKey("mType")) {
        mType = extras.getString("mType");
      }

      if (extras.containsKey("isPreAddress")) {
        isPreAddress = extras.getBoolean("isPreAddress");
      }

      if (extras.containsKey("userSelectedAddress")) {
        userSelectedAddress = (UserAddress) extras.getSerializable("userSelectedAddress");
      }

      if (extras.containsKey("mDeliverySubzoneId")) {
        mDeliverySubzoneId = extras.getInt("mDeliverySubzoneId");
      }

      if (extras.containsKey("checkForSavedCart")) {
        checkForSavedCart = extras.getBoolean("checkForSavedCart");
      }

      if (extras.containsKey("availableOrder")) {
        availableOrder = (Order) extras.getSerializable("availableOrder");
      }

      if (extras.containsKey("event_id")) {
        mPreOrderEventId = extras.getInt("event_id");
      }

      if (extras.containsKey(ZUtil.QUERY_PARAMS)) {
        queryParams = extras.getString(ZUtil.QUERY_PARAMS);
      }
      try {
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } catch (Throwable e) {
        CrashReporter.logException(e);
      }
    }
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    asyncStarted();
  }

  @Override
  protected Void doInBackground(Void... params) {
    // With resId below 1 or a finishing activity nothing is fetched, so asyncFinished later
    // receives the initial menu object.
    if (resId >= 1 && !mActivity.isFinishing()) {

      // queryParams is appended as given, so it must start with an ampersand. Example: resId 42,
      // default mode, mType express gives
      // .../order/menu.json/42?include_payment_methods=0<params>&type=all<query>&mode=delivery&type=express&active_express_items=1.
      String url = ApiClient.getBaseUrl() + "order/menu.json/" + resId +
          "?include_payment_methods=0" + ApiParams.getParams() +
          "&type=all" + queryParams;

      if (mPreferredMode != null && mPreferredMode.length() > 0) {
        url += "&mode=" + mPreferredMode;
      }
      if (mType != null && mType.length() > 0) {
        url += "&type=" + mType;
      }
      if (mType != null && mType.equals("express")) {
        url += "&active_express_items=1";
      }

      //Pass SubZone ID only in Delivery flow and not for Pre address flow
      if (!isPreAddress) {
        // An address with a positive id takes precedence; the subzone id is sent only when there
        // is no such address.
        if (userSelectedAddress != null && userSelectedAddress.getId() > 0) {
          url += "&address_id=" + userSelectedAddress.getId();
        } else if (mDeliverySubzoneId > 0) {
          url += "&delivery_subzone_id=" + mDeliverySubzoneId;
        }
      }

      if(mPreOrderEventId > 0) {
        url += "&event_id=" + mPreOrderEventId;
      }

      ZUtil.ZLog("url",url);
      if(null == deliveryMenuInfo || null == deliveryMenuInfo.getMenus() || deliveryMenuInfo.getMenus().isEmpty()) {
        deliveryMenuInfo = (ZMenuInfo) RequestWrapper.RequestHttp(url, "DELIVERY_INFO", 86400);
      }

      if (checkForSavedCart) {
        mSavedCart = ZUtil.getSavedCartFromCache();
      }

      if (deliveryMenuInfo != null) {

        try {
          // Gives subclasses a separate top-level object from the one passed to asyncFinished.
          clonedDeliveryMenuInfo = (ZMenuInfo) deliveryMenuInfo.clone();
        } catch (Exception e) {
          CrashReporter.logException(e);
        }
      }
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void resultDishes) {
    super.onPostExecute(resultDishes);

    if (!mActivity.isFinishing()) {
      // mSavedCart is set only when checkForSavedCart was true. It replaces the given order only
      // if it belongs to the same restaurant, has at least one dish, is under an hour old
      // (3,600,000 ms), and the type is not express. Example: saved 30 minutes ago for resId 42
      // with two dishes, so it is used; saved 61 minutes ago, so the given order stays.
      if ((mType == null || !mType.equals("express"))
          && mSavedCart != null && mSavedCart.getRestaurant() != null
          && mSavedCart.getRestaurant().getId() == resId
          && mSavedCart.getOrder() != null && mSavedCart.getOrder().getDishes() != null
          && mSavedCart.getOrder().getDishes().size() > 0
          && System.currentTimeMillis() - mSavedCart.getTimestamp() < 3600000L) {
        availableOrder = mSavedCart.getOrder();
      }
      asyncFinished(deliveryMenuInfo, availableOrder);
    }
  }

  protected abstract void asyncStarted();

  /**
   * The menu may be null if the request returned nothing, and the order may be null when neither
   * the Bundle nor a saved cart supplied one.
   */
  protected abstract void asyncFinished(ZMenuInfo deliveryMenuInfo, Order order);
}
