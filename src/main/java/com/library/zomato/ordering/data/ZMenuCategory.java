/*
 * Describes one menu category: an id, a name, the items Gson reads from the "items" key as
 * ZMenuItem.Container wrappers, a separate unannotated ZMenuItem list, and reference items. clone
 * produces a copy that gets its own item list from ZUtil.deepCopy but shares the other lists. The
 * nested Container wraps one category under the "category" key.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.library.zomato.ordering.utils.ZUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A simple container class for menu category
 */
public class ZMenuCategory implements Serializable,Cloneable
{
    @Expose
    @SerializedName("id")
    int id;

    @Expose
    @SerializedName("name")
    String name ="";

    /**
     * JSON items arrive wrapped in containers; the plain items list below has no JSON binding and
     * changes only through setItems or through callers changing the returned list.
     */
    @Expose
    @SerializedName("items")
    ArrayList<ZMenuItem.Container> itemContainers;

    ArrayList<ZMenuItem> items;

    @SerializedName("reference_items")
    @Expose
    ArrayList<ReferenceMenuItem> referenceMenuItems;

    /* ***************************************************************************************************************
    ****************************************** CONSTRUCTORS ******************************************
    *************************************************************************************************************** */
    public ZMenuCategory(){
        // All three lists start empty, so a category built with this constructor returns non-null
        // lists from its getters.
        itemContainers = new ArrayList<ZMenuItem.Container>();
        items = new ArrayList<ZMenuItem>();
        referenceMenuItems = new ArrayList<ReferenceMenuItem>();
    }

    /* ***************************************************************************************************************
      ******************************************* CLONING ********************************************
     *************************************************************************************************************** */
    @Override
    public Object clone(){
        Object clone;
        try{
            // super.clone copies fields shallowly, so the clone would share every list with the
            // original; only items is then swapped for the ZUtil.deepCopy result, while
            // itemContainers and referenceMenuItems stay shared.
            ZMenuCategory zMenuCategory = (ZMenuCategory) super.clone();
            clone = zMenuCategory;
            zMenuCategory.setItems(ZUtil.deepCopy(zMenuCategory.getItems()));
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
            // When cloning fails, the result is a plain Object rather than a ZMenuCategory.
            clone = new Object();
        }
        return clone;
    }

    /* ***************************************************************************************************************
    ****************************************** GETTERS & SETTERS ******************************************
    *************************************************************************************************************** */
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

    /**
     * itemContainers and referenceMenuItems have no setters here, so callers change them only
     * through the returned lists.
     */
    public ArrayList<ZMenuItem.Container> getItemContainers() {
        return itemContainers;
    }

    public ArrayList<ZMenuItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ZMenuItem> items) {
        this.items = items;
    }

    public ArrayList<ReferenceMenuItem> getReferenceMenuItems() {
        return referenceMenuItems;
    }
/* ***************************************************************************************************************
   **************************************** Sub class DEFINITIONS *******************************************
   *************************************************************************************************************** */



    public static class Container implements Serializable,Cloneable{
        @SerializedName("category")
        @Expose
        private ZMenuCategory menuCategory;

        public Container(){
            // Starts with an empty category, so getMenuCategory returns non-null until a caller
            // sets null.
            menuCategory = new ZMenuCategory();
        }

        public ZMenuCategory getMenuCategory() {
            return menuCategory;
        }

        public void setMenuCategory(ZMenuCategory menuCategory) {
            this.menuCategory = menuCategory;
        }

        @Override
        public Object clone() {
            Object container;
            try{
                // Shallow copy: the cloned Container shares the same ZMenuCategory instance, so an
                // independent copy needs that category's own clone.
                container = (Container)super.clone();
            }catch (CloneNotSupportedException e){
                e.printStackTrace();
                container = new Object();
            }
            return container;
        }
    }




}
