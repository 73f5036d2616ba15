/*
 * Holds one menu as Gson reads it: an id, a name, a description, a cart category id and its
 * categories. Each category arrives wrapped in a ZMenuCategory.Container. Only the categories list
 * has a setter, and clone replaces that list with the list returned by ZUtil.deepCopy. Container
 * is the wrapper that ZMenuInfo holds for each menu, and it reads the menu from a "menu" key.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.library.zomato.ordering.utils.ZUtil;
import java.io.Serializable;
import java.util.ArrayList;

public class ZMenu implements Serializable, Cloneable {
    @Expose
    @SerializedName("id")
    int id;

    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("description")
    String description;

    @Expose
    @SerializedName("cart_category_id")
    int cartCategoryId;

    /**
     * Holds the JSON "categories" key in its wrapped form. The field has an initializer, so it is
     * empty rather than null when the key is absent.
     */
    @Expose
    @SerializedName("categories")
    ArrayList<ZMenuCategory.Container> categoryContainers = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCartCategoryId() {
        return cartCategoryId;
    }

    public void setCartCategoryId(int cartCategoryId) {
        this.cartCategoryId = cartCategoryId;
    }

    public ArrayList<ZMenuCategory.Container> getCategoryContainers() {
        return categoryContainers;
    }

    /** Unwrapped from the category containers after parsing. */
    ArrayList<ZMenuCategory> categories = new ArrayList<>();

    public ArrayList<ZMenuCategory> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<ZMenuCategory> categories) {
        this.categories = categories;
    }

    /**
     * Object.clone copies field references, so the copy shares categoryContainers with the
     * original. Only categories is swapped out.
     */
    @Override
    public Object clone() {
        Object clone;
        try {
            ZMenu zMenu = (ZMenu) super.clone();
            clone = zMenu;
            // This runs on the copy after super.clone. Until this step the copy's categories is
            // the same list object as the original's.
            zMenu.setCategories(ZUtil.deepCopy(zMenu.getCategories()));
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            clone = new Object();
        }
        return clone;
    }

    /**
     * Its menu starts as a fresh ZMenu, so getMenu is non-null when the "menu" key is missing.
     */
    public static class Container implements Serializable {
        @Expose
        @SerializedName("menu")
        ZMenu menu = new ZMenu();

        public ZMenu getMenu() {
            return menu;
        }
    }
}
