/*
 * Turns the ordering server's JSON replies into model objects, either chosen by a string key in
 * parse or through one method per reply. Most paths take the outer "response" member, bind it with
 * a Gson that reads only @Expose fields, and then copy container lists into the plain lists the
 * models also hold. Orders found along the way fill their derived item lists. RequestWrapper sends
 * fetched and stored text through the same key-based parse, so a key yields the same type either
 * way.
 */
package com.library.zomato.ordering.api;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.library.zomato.ordering.data.AppConfig;
import com.library.zomato.ordering.data.CalculateCart;
import com.library.zomato.ordering.data.DhGsonResponseObject;
import com.library.zomato.ordering.data.FilterCategoryResponse;
import com.library.zomato.ordering.data.GsonGenericAccessUuidResponse;
import com.library.zomato.ordering.data.GsonGenericReorderResponse;
import com.library.zomato.ordering.data.GsonGenericResponseObject;
import com.library.zomato.ordering.data.GsonGenericUnreadNotificationsResponseObject;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.RestaurantSuggestionResponse;
import com.library.zomato.ordering.data.User;
import com.library.zomato.ordering.data.ZMenu;
import com.library.zomato.ordering.data.ZMenuCategory;
import com.library.zomato.ordering.data.ZMenuGroup;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.data.ZGeo;
import com.library.zomato.ordering.data.ZMenuItem;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.data.ZTabsCollection;
import com.library.zomato.ordering.order.placedorderflow.models.RefundPaymentResponse;
import com.library.zomato.ordering.treats.TreatsPlanInfo;
import com.library.zomato.ordering.treats.TreatsPurchaseResponse;
import com.zomato.data.models.DeliverySubzone;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads the ordering server's JSON replies into the data classes. Most replies carry their object
 * under "response"; the lists that arrive wrapped in containers are unwrapped here, so the screens
 * read plain lists.
 */
public class OrderGsonParser {

    /**
     * The server's replies: only the fields marked @Expose. The models keep a plain list beside
     * each list of containers the server sends under the same name (items, groups, ...), so the
     * plain ones must stay out.
     */
    private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /** The server's replies, read as {@link #parse} reads them. */
    public static Gson replyGson() {
        return gson;
    }

    /**
     * Objects the app itself writes and reads back or sends (an order, a saved cart, a stored
     * tab): the plain lists, without the lists of containers that only the server's replies fill.
     */
    public static Gson localGson() {
        // Builds a new Gson on each call; unlike the reply Gson it ignores @Expose and handles
        // every field except the container lists.
        return new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes field) {
                // Matches on the declared type's text, so a field typed
                // ArrayList<ZMenuItem.Container> (written with $Container) is skipped, as is a
                // plain field of any nested class named Container.
                return field.getDeclaredType().toString().contains("$Container");
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                // No whole class is excluded, only fields.
                return false;
            }
        }).create();
    }

    private static Reader reader(InputStream in) {
        // Decodes as UTF-8 whatever the device's default charset is.
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    /** The object under "response" when the reply has one, else the reply itself. */
    private static JsonElement response(Reader in) {
        // Example: {"response":{"id":5}} yields {"id":5}; a top-level array, or an object without
        // "response", is returned whole.
        JsonElement root = new JsonParser().parse(in);
        if (root.isJsonObject() && root.getAsJsonObject().has("response")) {
            return root.getAsJsonObject().get("response");
        }
        return root;
    }

    /**
     * Parses a reply stored or fetched under a RequestWrapper key into the object that key stands
     * for. Unknown keys give null.
     */
    public static Object parse(String key, Reader in) {
        // A null key throws NullPointerException from the switch itself rather than reaching
        // default.
        switch (key) {
            case "app_config":
                // Binds the whole reply, not its "response" member; the outer container class is
                // bound to the root and yields the config.
                return gson.fromJson(in, AppConfig.OuterContainer.class).getAppConfigObject();
            case "ACTIVE_TABS_COLLECTION":
                ZTabsCollection tabs = gson.fromJson(response(in), ZTabsCollection.class);
                // A reply without tabs is returned as parsed; each tab present gets its order's
                // item lists filled.
                if (tabs != null && tabs.getOrderingTabs() != null) {
                    for (ZTab tab : tabs.getOrderingTabs()) {
                        populate(tab);
                    }
                }
                return tabs;
            case "DELIVERY_INFO":
                return unwrapMenu(gson.fromJson(response(in), ZMenuInfo.class));
            case "FILTER_CATEGORY":
                // FilterCategoryResponse takes the filter data out of the parsed response itself,
                // so the caller receives that result rather than the response.
                return FilterCategoryResponse.getFiltersData(gson.fromJson(response(in), FilterCategoryResponse.class));
            case "ORDERING_SUGGESTIONS":
                return unwrapRestaurants(gson.fromJson(response(in), RestaurantSuggestionResponse.class));
            case "PAYMENT_REFUND":
                // Like app_config, bound at the root through its container class.
                return gson.fromJson(in, RefundPaymentResponse.RefundPaymentResponseContainer.class).getResponseModel();
            case "TAB_INFO":
                return populate(gson.fromJson(response(in), ZTab.class));
            case "UserData":
                return gson.fromJson(response(in), User.class);
            case "GEO":
                return gson.fromJson(response(in), ZGeo.class);
            case "DELIVERY_SUBZONES":
                return unwrapSubzones(gson.fromJson(response(in), SubzonesResponse.class));
            default:
                return null;
        }
    }

    private static class SubzonesResponse {
        @Expose
        @SerializedName("delivery_subzones")
        ArrayList<DeliverySubzone.Container> containers;
    }

    private static ArrayList<DeliverySubzone> unwrapSubzones(SubzonesResponse response) {
        // Returns an empty list, never null, when the reply or its list is missing.
        ArrayList<DeliverySubzone> subzones = new ArrayList<>();
        if (response != null && response.containers != null) {
            for (DeliverySubzone.Container container : response.containers) {
                subzones.add(container.getDeliverySubzone());
            }
        }
        return subzones;
    }

    public static Object parse(String key, String json) {
        // Wraps the text so stored JSON strings go through the same key switch as streamed
        // replies.
        return parse(key, new StringReader(json));
    }

    /** The page's restaurants, taken out of their containers, form its one category (none when it has none). */
    private static RestaurantSuggestionResponse unwrapRestaurants(RestaurantSuggestionResponse response) {
        if (response == null) {
            return null;
        }
        // Every restaurant from the containers goes into this one category, in the order received.
        RestaurantSuggestionResponse.RestaurantCategory category = new RestaurantSuggestionResponse.RestaurantCategory();
        if (response.getRestaurantContainers() != null) {
            for (Restaurant.Container container : response.getRestaurantContainers()) {
                category.addRestaurant(container.getRestaurant());
            }
        }
        // Replaces any categories bound from the reply, so afterwards the response holds at most
        // this one category.
        response.setCategories(new ArrayList<RestaurantSuggestionResponse.RestaurantCategory>());
        if (!category.getRestaurants().isEmpty()) {
            response.addCategory(category);
        }
        return response;
    }

    /** Fills the menus, categories, items and groups from their containers, all the way down. */
    private static ZMenuInfo unwrapMenu(ZMenuInfo menuInfo) {
        if (menuInfo == null) {
            return null;
        }
        ArrayList<ZMenu> menus = new ArrayList<>();
        // Each menu, and each of its categories, is taken from its container and then given the
        // plain lists built here.
        for (ZMenu.Container menuContainer : menuInfo.getMenuContainers()) {
            ZMenu menu = menuContainer.getMenu();
            ArrayList<ZMenuCategory> categories = new ArrayList<>();
            for (ZMenuCategory.Container categoryContainer : menu.getCategoryContainers()) {
                ZMenuCategory category = categoryContainer.getMenuCategory();
                // Items go through unwrapItems, which also descends into each item's groups.
                category.setItems(unwrapItems(category.getItemContainers()));
                categories.add(category);
            }
            menu.setCategories(categories);
            menus.add(menu);
        }
        menuInfo.setMenus(menus);
        return menuInfo;
    }

    private static ArrayList<ZMenuItem> unwrapItems(ArrayList<ZMenuItem.Container> containers) {
        ArrayList<ZMenuItem> items = new ArrayList<>();
        // A category or group without items gets an empty list, not null.
        if (containers == null) {
            return items;
        }
        for (ZMenuItem.Container container : containers) {
            ZMenuItem item = container.getMenuItem();
            // Each unwrapped item's total price starts equal to its base price.
            item.setTotalPrice(item.getPrice());
            ArrayList<ZMenuGroup> groups = new ArrayList<>();
            for (ZMenuGroup.Container groupContainer : item.getGroupContainers()) {
                ZMenuGroup group = groupContainer.getMenuGroup();
                // Recurses: a group's items may hold groups of their own, and each level is
                // unwrapped the same way to any depth.
                group.setItems(unwrapItems(group.getItemContainers()));
                groups.add(group);
            }
            item.setGroups(groups);
            items.add(item);
        }
        return items;
    }

    public static GsonGenericResponseObject parsePostGsonResponse(InputStream in) {
        // These simple replies are bound from their "response" member, or from the root when there
        // is none, with no further unwrapping.
        return gson.fromJson(response(reader(in)), GsonGenericResponseObject.class);
    }

    public static DhGsonResponseObject parseDhGsonResponseObject(InputStream in) {
        return gson.fromJson(response(reader(in)), DhGsonResponseObject.class);
    }

    public static GsonGenericAccessUuidResponse parseAccessUUIdResponse(InputStream in) {
        return gson.fromJson(response(reader(in)), GsonGenericAccessUuidResponse.class);
    }

    public static GsonGenericReorderResponse parseReorderResponse(InputStream in) {
        // As with the tabs collection, the reordered tab's order gets its item lists filled before
        // the caller sees it.
        GsonGenericReorderResponse reorder = gson.fromJson(response(reader(in)), GsonGenericReorderResponse.class);
        if (reorder != null) {
            populate(reorder.getTab());
        }
        return reorder;
    }

    /** A tab's order with its items sorted into dishes, subtotal, taxes, total, ... */
    public static ZTab populate(ZTab tab) {
        // Null tabs and tabs without an order pass through untouched; the tab is returned so calls
        // can be chained, as in TAB_INFO.
        if (tab != null && tab.getOrder() != null) {
            tab.getOrder().populateItemLists();
        }
        return tab;
    }

    public static GsonGenericUnreadNotificationsResponseObject parseUnreadNotificationsResponse(InputStream in) {
        return gson.fromJson(response(reader(in)), GsonGenericUnreadNotificationsResponseObject.class);
    }

    public static ZTabsCollection parseTabsCollection(InputStream in) {
        // Delegates to the key-based parse so streamed and cached tab collections are populated
        // the same way.
        return (ZTabsCollection) parse("ACTIVE_TABS_COLLECTION", reader(in));
    }

    public static CalculateCart parseCalculateCart(InputStream in) {
        // Bound at the root through its container; the cart's order then fills its item lists, as
        // a tab's order does.
        CalculateCart cart = gson.fromJson(reader(in), CalculateCart.Container.class).getCart();
        if (cart != null && cart.getOrder() != null) {
            cart.getOrder().populateItemLists();
        }
        return cart;
    }

    public static TreatsPlanInfo parseTreatsPlanInfo(InputStream in) {
        // Bound at the root through its data container; a plan that is present then builds its
        // bill items.
        TreatsPlanInfo info = gson.fromJson(reader(in), TreatsPlanInfo.TreatsPlanInfoDataContainer.class).getResponse();
        if (info != null) {
            info.populateBillItems();
        }
        return info;
    }

    public static TreatsPurchaseResponse parseTreatsPurchaseOrder(InputStream in) {
        // Bound at the root through its container, with no further processing.
        return gson.fromJson(reader(in), TreatsPurchaseResponse.Container.class).getTreatsPurchaseResponse();
    }
}
