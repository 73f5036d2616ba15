/*
 * Shows the restaurant menu from the current session in a vertical list and opens a menu photo
 * gallery when a menu image is tapped. An order-online button appears only when the restaurant has
 * online delivery and is delivering now. onCreate reads the optional source and trigger extras.
 * initData then loads the restaurant, builds the views and calls refreshMenu, which binds the
 * MenuData to a MenuAdapter or shows an error state. onStart and onStop connect and disconnect a
 * Google API client and start or end an App Indexing view action for the menu. Taps, gallery opens
 * and order entry are logged through AnalyticsTracker and Analytics.
 */
package com.application.zomato.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.CurrentSession;
import com.application.zomato.gallery.ZMenuGallery;
import com.application.zomato.model.MenuCategory;
import com.application.zomato.model.MenuData;
import com.application.zomato.model.MenuItem2;
import com.application.zomato.model.Restaurant2;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.library.zomato.ordering.common.OrderSDK;
import com.application.zomato.model.Dish;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.model.DeliveryOffer;
import com.zomato.model.Photo;
import com.zomato.ui.android.analytics.Analytics;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.Buttons.ZButton;
import com.zomato.ui.android.CollectionViews.ImageGridItem;
import com.zomato.ui.android.CollectionViews.ZImageGrid;
import com.zomato.ui.android.ProgressView.ZProgressView;
import com.zomato.ui.android.baseClasses.ZToolBarActivityWithAeroBar;
import com.zomato.ui.android.util.AppIndexMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Implements MenuAdapterListener, so the adapter built in setUpAdapter calls back into openGallery
 * when a menu photo is tapped.
 */
public class MenuSeeMoreActivity extends ZToolBarActivityWithAeroBar implements MenuAdapter.MenuAdapterListener {

    private RecyclerView menuRecyclerView;

    private Restaurant2 restaurant;

    private MenuData menuData;

    private View      orderOnlineButton;
    /**
     * Shared extra key for the order button text, used by both gallery intents.
     */
    private final String orderButtonTextKey = "order_button_text";

    /**
     * Built in initViews. refreshMenu depends on it, so it must exist before the first refresh.
     */
    private MenuStateViews menuStateViews;
    private AppIndexMapper.AppIndexData menuIndexData;
    private GoogleApiClient apiClient;

    /**
     * Both strings stay empty when the intent lacks the extra. In that case source.equals in
     * openGalleryForDishes has a non-null receiver.
     */
    private String source = "";
    private String triggerIdentifier = "";
    /**
     * Created empty in initViews. imageGridListener maps each entry to its Photo before opening
     * the gallery.
     */
    private ArrayList<ImageGridItem> menuItems;

    private int selectedPosition = Integer.MIN_VALUE +1;

    /**
     * Request code for a gallery started from the restaurant-page source. onActivityResult matches
     * it to close this screen as well.
     */
    private static final int RESULT_CODE_O2 = 909;

    public MenuSeeMoreActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_new);

        // Built here, connected in onStart and disconnected in onStop.
        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("source")) {
                source = intent.getStringExtra("source");
            }

            if (intent.hasExtra("trigger_identifier")) {
                triggerIdentifier = intent.getStringExtra("trigger_identifier");
            }
        }
        initData();
        setUpActionBar2();
    }

    private void setUpActionBar2() {
        setUpActionBar(ResourceUtils.getString(R.string.title_activity_menus));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (apiClient != null) {
            apiClient.connect();
            // The client is connected first so the start call has a client to report through.
            updateAppIndex(true);
        }
    }

    @Override
    protected void onStop() {
        if (apiClient != null) {
            // The view action is ended before disconnecting, while the client is still in use.
            updateAppIndex(false);
            apiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Does nothing when the restaurant had no menu index data or the mapper returns no action. Any
     * Throwable is sent to CrashReporter instead of escaping the lifecycle callback.
     */
    private void updateAppIndex(boolean start) {
        try {
            if (menuIndexData != null) {
                Action viewAction = AppIndexMapper.toViewAction(menuIndexData);
                if (null != viewAction) {
                    if (start) {
                        AppIndex.AppIndexApi.start(apiClient, viewAction);
                    } else {
                        AppIndex.AppIndexApi.end(apiClient, viewAction);
                    }
                }
            }
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }

    /**
     * Order matters here. The restaurant must be read before initViews, which decides the order
     * button from it. initViews must run before refreshMenu, which uses menuStateViews and the
     * RecyclerView.
     */
    private void initData() {
        restaurant = CurrentSession.getCurrentRestaurant();
        if (restaurant != null) {
            menuIndexData = restaurant.getMenuIndexData();
        }
        initViews();
        refreshMenu();
    }

    private void initViews() {
        // MenuStateViews looks up its views with findViewById when constructed, so it has to come
        // after setContentView.
        menuStateViews = new MenuStateViews();
        menuItems = new ArrayList<>();
        menuRecyclerView = (RecyclerView) findViewById(R.id.menu_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        menuRecyclerView.setLayoutManager(linearLayoutManager);

        orderOnlineButton = findViewById(R.id.order_online_button);

        if (restaurant != null) {
            // Both flags must be true to show the button; otherwise it is hidden. With a null
            // restaurant the layout's own visibility is kept.
            if (restaurant.isHasOnlineDelivery() && restaurant.isDeliveringNow()) {
                orderOnlineButton.setVisibility(View.VISIBLE);
                ((ZButton)orderOnlineButton).setText(AppUtils.orDefaultOrderLabel(restaurant.getOrderButtonTitle()));
                orderOnlineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                                    int id = restaurant.getId();
                                    // An id of 0 makes the tap do nothing: no tracking and no
                                    // ordering flow.
                                    if (id != 0) {
                                        AnalyticsTracker.trackEvent(AnalyticsEventBuilder.create("O2Menu", String.valueOf(id)), "", "");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("Source", "RestaurantPage");
                                        bundle.putInt("res_id", id);
                                        bundle.putInt("vendor_id", restaurant.getVendorId());
                                        bundle.putInt("subzone_id", restaurant.getSubzoneId());
                                        bundle.putString("Flow", "RestaurantalAllMenus");

                                        // The bundle passes the restaurant, vendor and subzone ids
                                        // along with fixed source and flow labels to the ordering
                                        // SDK.
                                        OrderSDK.startOnlineOrdering(id, restaurant.getIsPreAddress(), MenuSeeMoreActivity.this, bundle);

                                        // O2 tracking
                                        trackTap("opened_o2_menu", triggerIdentifier);
                                        trackConversion("O2FlowEntered");
                                    }

                    }
                });
            } else {
                orderOnlineButton.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Every tap event here is logged under the "menus_page" screen with the "button_tap" type.
     * Only the action and trigger vary.
     */
    private void trackTap(String action, String triggerIdentifier) {
        AnalyticsTracker.trackAction(action, "menus_page", triggerIdentifier, "", "button_tap");
    }

    /**
     * Fades in the progress view, then reads MenuData from CurrentSession. With data it binds the
     * adapter and hides progress. With null, hideStateIfLoaded does nothing because menuData is
     * null, and showError fills the label and fades in the error view.
     */
    public void refreshMenu() {
        menuStateViews.showProgress();
        menuData = CurrentSession.getCurrentSession();
        if (menuData != null) {
            setUpAdapter(menuData);
            menuStateViews.progressView.setVisibility(View.GONE);
        }
        else {
            menuStateViews.hideStateIfLoaded();
            menuStateViews.showError(ResourceUtils.getString(R.string.error_generic));
        }
    }

    /**
     * The first call creates the MenuAdapter, using the restaurant name or "" when there is no
     * restaurant. Later calls keep the same adapter and hand it the menuData field through
     * setMenuData.
     */
    private void setUpAdapter(MenuData item) {
        RecyclerView.Adapter adapter = menuRecyclerView.getAdapter();
        if (adapter == null) {
            MenuAdapter menuAdapter = new MenuAdapter(this, menuData, restaurant != null ? restaurant.getName() : "");
            menuRecyclerView.setAdapter(menuAdapter);
        } else {
            ((MenuAdapter) menuRecyclerView.getAdapter()).setMenuData(menuData);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button acts like back and reports the item as handled. Every other id goes
        // to the superclass.
        boolean shouldPreventSuperCall = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                shouldPreventSuperCall = true;
                break;
        }
        return shouldPreventSuperCall || super.onOptionsItemSelected(item);
    }

    /**
     * Opens ZMenuGallery for the photos the adapter passes in, starting at position. Order-related
     * extras are added only while the restaurant delivers online now. The gallery is started
     * without a result request, so it never reaches onActivityResult's finish path.
     */
    @Override
    public void openGallery(String[] photos, int position, String[] title) {
        Intent photoviewer = new Intent(this, ZMenuGallery.class);
        if (restaurant != null && restaurant.isHasOnlineDelivery() && restaurant.isDeliveringNow()) {
            if (restaurant != null && restaurant.getMenuIndexData() != null) {
                photoviewer.putExtra("EXTRA_APPINDEX_DATA", restaurant.getMenuIndexData());
            }
            photoviewer.putExtra("order_online", restaurant.getOnlineOrderData());
            photoviewer.putExtra(orderButtonTextKey, restaurant.getOrderButtonText());
            photoviewer.putExtra("is_pre_address", restaurant.getIsPreAddress());
            photoviewer.putExtra("vendor_id", restaurant.getVendorId());
            photoviewer.putExtra("subzone_id", restaurant.getSubzoneId());
            photoviewer.putExtra("res_id", restaurant.getId());
            photoviewer.putExtra("trigger_identifier", "shopfront");

            // Only the first offer whose type is "DELIVERY" is passed. For example, with offers
            // typed [DINING, DELIVERY, DELIVERY], index 1 is sent and the loop stops.
            if (restaurant.getOffers() != null && restaurant.getOffers().size() > 0) {
                for (int i = 0; i < restaurant.getOffers().size(); i++) {
                    if (restaurant.getOffers().get(i).getType().equals("DELIVERY")) {
                        photoviewer.putExtra("delivery_offer", restaurant.getOffers().get(i));
                        break;
                    }
                }
            }
        }

        // Menu red data is attached only when it exists and its show flag is set.
        if (restaurant != null && restaurant.getMenuRedData() != null && restaurant.getMenuRedData().isShowMenuFlag()) {
            photoviewer.putExtra("menu_red_data", restaurant.getMenuRedData());
        }

        if (restaurant != null) {
            photoviewer.putExtra("res_id", restaurant.getId());
            photoviewer.putExtra("res_phone", restaurant.getPhone());
        }
        photoviewer.putExtra("photos", photos);
        photoviewer.putExtra("position", position);
        photoviewer.putExtra("type", "menu");
        photoviewer.putExtra("title", title);
        photoviewer.putExtra("source", "SOURCE_RESTAURANT_PAGE");
        startActivity(photoviewer);

        // The tapped position is sent as the event value.
        trackMenuPhoto("menu_overlay", position);
        trackTap("opened_menu", triggerIdentifier);
    }

    //track menu page
    private void trackMenuPhoto(String action, int menuCategory) {
        AnalyticsTracker.send(AnalyticsEventBuilder.builder().setCategory("menu_res").
                setAction(action).
                setLabel(restaurant != null ? String.valueOf(restaurant.getId()) : "").
                setValue(menuCategory == -1 ? "" : String.valueOf(menuCategory)).build());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the gallery started with RESULT_CODE_O2 closes this
        // screen, passing RESULT_OK to the caller.
        if (requestCode == RESULT_CODE_O2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Turns menuItems into Photo objects and opens the dish gallery with type 2 at the tapped
     * index.
     */
    private ZImageGrid.ImageGridListener imageGridListener = new ZImageGrid.ImageGridListener() {
        @Override
        public void onImageClicked(int position, View view, ImageView imageView) {
            ArrayList<Photo> photoz = new ArrayList<>();
            for (ImageGridItem f : menuItems) {
                photoz.add(f.getPhoto());
            }

            openGalleryForDishes(photoz, position, view, 2, imageView);
        }

        @Override
        public void onItemClicked(int position, View view) {

        }
    };

    /**
     * Flattens every category's items, in order, into parallel lists of image URL and category
     * name. For example, category A with two items and B with one gives images [a1, a2, b1] and
     * titles [A, A, B]. position indexes into this flat list. menuData must be non-null here.
     */
    public void openGalleryForDishes(ArrayList<Photo> photos, int position, View view, int type, ImageView imageView) {
        int totalCount = 0;
        List<String> photoImages = new ArrayList<>();
        List<String> photoTitles = new ArrayList<>();
        List<MenuItem2> photoNames = new ArrayList<>();
        for (MenuCategory menuCategory : menuData.getMenuClassified()) {
            totalCount += menuCategory.getItems().size();
            for (MenuItem2 menuItem : menuCategory.getItems()) {
                photoNames.add(menuItem);
                photoImages.add(menuItem.getImageUrl());
                photoTitles.add(menuCategory.getName());
            }

        }
        // Turns the Object[] from toArray into a String[] so the gallery receives string-array
        // extras.
        String[] tex = Arrays.copyOf(photoImages.toArray(), photoImages.toArray().length, String[].class);
        String[] tit = Arrays.copyOf(photoTitles.toArray(), photoTitles.toArray().length, String[].class);
        Intent photoviewer = new Intent(this, ZMenuGallery.class);
        if (restaurant != null && restaurant.isHasOnlineDelivery() && restaurant.isDeliveringNow()) {

            photoviewer.putExtra("order_online", restaurant.getOnlineOrderData());
            photoviewer.putExtra(orderButtonTextKey, restaurant.getOrderButtonText());
            photoviewer.putExtra("is_pre_address", restaurant.getIsPreAddress());

            photoviewer.putExtra("res_id", restaurant.getId());
            photoviewer.putExtra("trigger_identifier", triggerIdentifier);
            photoviewer.putExtra("subzone_id", restaurant.getSubzoneId());

            if (restaurant.getOffers() != null && restaurant.getOffers().size() > 0) {
                for (int i = 0; i < restaurant.getOffers().size(); i++) {
                    if (restaurant.getOffers().get(i).getType().equals("DELIVERY")) {
                        photoviewer.putExtra("delivery_offer", restaurant.getOffers().get(i));
                        break;
                    }
                }
            }
            // Only the first recommended dish is sent, together with the snippet button text, and
            // only when the list is non-empty.
            if (restaurant != null && restaurant.getOnlineOrderData() != null && restaurant.getOnlineOrderData().getMenuRecommendedDishes() != null && restaurant.getOnlineOrderData().getMenuRecommendedDishes().size() > 0) {
                photoviewer.putExtra("menu_recommended_dishes", restaurant.getOnlineOrderData().getMenuRecommendedDishes().get(0));
                photoviewer.putExtra("snippet_button_text", restaurant.getOnlineOrderData().getSnippetButtonText());
            }
        }

        // This line reads restaurant without a null check, so this method needs a non-null
        // restaurant when it gets here.
        if (restaurant.getMenuRedData() != null && restaurant.getMenuRedData().isShowMenuFlag()) {
            photoviewer.putExtra("menu_red_data", restaurant.getMenuRedData());
        }
        photoviewer.putExtra("photos", tex);
        photoviewer.putExtra("position", position);
        photoviewer.putExtra("type", "menu");

        if (restaurant != null) {
            photoviewer.putExtra("res_id", restaurant.getId());
            photoviewer.putExtra("res_phone", restaurant.getPhone());
        }
        photoviewer.putExtra("title", tit);
        photoviewer.putExtra("source", source);

        // From the restaurant page the gallery is started for a result, so a successful order
        // there also closes this screen.
        if (source.equals("SOURCE_RESTAURANT_PAGE")) {
            startActivityForResult(photoviewer, RESULT_CODE_O2);
        } else {
            startActivity(photoviewer);
        }

        //track tap
        trackTap("opened_menu", triggerIdentifier);
        trackConversion("MenuViewed");
    }

    /**
     * Builds the conversion params: the restaurant params when present, the Type, the
     * InternalReferrer only for a non-blank trigger, and a fixed Page. It logs them as the
     * "S&Dconversion" screen.
     */
    private void trackConversion(String type) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        if (restaurant != null) {
            params.putAll(Analytics.getRestaurantParams(restaurant));
        }
        params.put("Type", type);
        if (!StringUtils.isBlank(triggerIdentifier)) {
            params.put("InternalReferrer", triggerIdentifier);
        }
        params.put("Page", "RestaurantMenu");
        Analytics.logScreen("S&Dconversion", params);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Wraps the error and progress views. Field initializers run before the constructor body, so
     * errorHouseView is already found when it is made transparent.
     */
    private class MenuStateViews {
        private MenuStateViews() {
            errorHouseView.setAlpha(0.0f);
        }

        /**
         * Fades out both views only when the loaded menu has at least one category. Otherwise it
         * leaves them as they are.
         */
        public void hideStateIfLoaded() {
            if (menuData != null && menuData.getMenuClassified().size() > 0) {
                errorHouseView.animate().alpha(0.0f).setDuration(200).start();
                progressView.animate().alpha(0.0f).setDuration(200).start();
            }
        }

        public void showProgress() {
            progressView.animate().alpha(1.0f).setDuration(100).start();
            errorHouseView.animate().alpha(0.0f).setDuration(200).start();
        }

        /**
         * With a menu already on screen the error is a Toast and the content stays visible.
         * Without one, the message goes into the error label and the error view fades in.
         */
        public void showError(String message) {
            progressView.animate().alpha(0.0f).setDuration(200).start();
            if (menuData != null && menuData.getMenuClassified().size() > 0) {
                Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
            }
            else {
                errorLabel.setText(message);
                errorHouseView.animate().alpha(1.0f).setDuration(300).start();
            }
        }

        /**
         * Resolved from the activity layout when MenuStateViews is constructed.
         */
        private View errorHouseView = findViewById(R.id.menus_error_house);
        private TextView errorLabel = (TextView) findViewById(R.id.menus_error_label);
        private ZProgressView progressView = (ZProgressView) findViewById(R.id.menus_progress_view);
    }

}
