/*
 * Models a group of menu items with a min and max, nested subgroups, a display label and a
 * selection flag; Gson reads items from JSON wrapped in ZMenuItem.Container. Copies come in three
 * forms. The copy constructor rebuilds both item lists and the subgroups from clones. clone swaps
 * items and subgroups for ZUtil.deepCopy results. copyData makes one group take over another's
 * lists by reference. Container wraps a group under the "group" key.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;

import java.io.Serializable;
import java.util.ArrayList;

public class ZMenuGroup implements Serializable,Cloneable
{

    @SerializedName("id")
    @Expose
    int id;

    @SerializedName("name")
    @Expose
    String name;

    /**
     * min and max are taken from JSON as they are and are not checked against each other or
     * against the item count here.
     */
    @SerializedName("min")
    @Expose
    int min;

    @SerializedName("max")
    @Expose
    int max;

    @SerializedName("items")
    @Expose
    ArrayList<ZMenuItem.Container> itemContainers;

    ArrayList<ZMenuItem> items;

    ArrayList<ZMenuGroup> subgroups;

    @SerializedName("label")
    @Expose
    String label;

    /**
     * A selection flag outside JSON; the copy constructor carries it over, and clone keeps it
     * through the field copy.
     */
    boolean isBeingSelected;

    @SerializedName("reference_items")
    @Expose
    ArrayList<ReferenceMenuItem> referenceMenuItems;


    public ZMenuGroup()
    {
        name = "";
        label = "";
        itemContainers = new ArrayList<ZMenuItem.Container>();
        items = new ArrayList<ZMenuItem>();
        subgroups = new ArrayList<ZMenuGroup>();
        isBeingSelected = false;
        referenceMenuItems = new ArrayList<ReferenceMenuItem>();
    }

    /**
     * Copies the scalar fields directly, clones the items and subgroups, and shares
     * referenceMenuItems; menuGroup and its items list must be non-null.
     */
    public ZMenuGroup(ZMenuGroup menuGroup){
        this.id = menuGroup.getId();
        this.name = menuGroup.getName();
        this.min = menuGroup.getMin();
        this.max = menuGroup.getMax();
        this.label = menuGroup.getLabel();
        itemContainers = new ArrayList<ZMenuItem.Container>();
        subgroups = new ArrayList<ZMenuGroup>();
        items = new ArrayList<ZMenuItem>();

        // Each source item is cloned twice: one copy goes into a new Container and the other into
        // items. As a result, the new group's two lists share no ZMenuItem with each other or with
        // the source. The new itemContainers is built from the source's items, not its
        // itemContainers.
        for(ZMenuItem item : menuGroup.getItems()){
            ZMenuItem.Container itemContainer = new ZMenuItem.Container();
            itemContainer.setMenuItem((ZMenuItem)item.clone());
            this.itemContainers.add(itemContainer);
            this.items.add((ZMenuItem)item.clone());
        }

        for(ZMenuGroup group : menuGroup.getSubgroups()){
            this.subgroups.add((ZMenuGroup)group.clone());
        }

        this.isBeingSelected = menuGroup.isBeingSelected;
        // Shared by reference, so changes to this list show in both groups.
        this.referenceMenuItems = menuGroup.getReferenceMenuItems();
    }


    public static class Container implements Serializable,Cloneable
    {

        @SerializedName("group")
        @Expose
        ZMenuGroup menuGroup;

        public Container()
        {
            // Starts with an empty group, so getMenuGroup returns non-null until a caller sets
            // null.
            menuGroup = new ZMenuGroup();
        }

        public void setMenuGroup(ZMenuGroup menuGroup) {
            this.menuGroup = menuGroup;
        }

        public ZMenuGroup getMenuGroup() {
            return menuGroup;
        }

        @Override
        public Object clone()
        {
            Object container;
            try
            {
                // Shallow copy: both Containers point at the same ZMenuGroup.
                container = (Container) super.clone();
            }
            catch (CloneNotSupportedException e)
            {
                CrashReporter.logException(e);
                container = new Object();
            }

            return container;
        }
    }

    public ArrayList<ZMenuItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ZMenuItem> items) {
        this.items = items;
    }

    public ArrayList<ZMenuItem.Container> getItemContainers() {
        return itemContainers;
    }

    public void setItemContainers(ArrayList<ZMenuItem.Container> itemContainers) {
        this.itemContainers = itemContainers;
    }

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

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public ArrayList<ZMenuGroup> getSubgroups() {

        // Replaces a null list, for example after setSubgroups(null), with an empty list stored on
        // the group, so callers can iterate without checking; getItems has no such guard.
        if(subgroups == null)
            subgroups = new ArrayList<ZMenuGroup>();
        return subgroups;
    }

    public void setSubgroups(ArrayList<ZMenuGroup> subgroups) {
        this.subgroups = subgroups;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isBeingSelected() {
        return isBeingSelected;
    }

    public void setBeingSelected(boolean isBeingSelected) {
        this.isBeingSelected = isBeingSelected;
    }

    public ArrayList<ReferenceMenuItem> getReferenceMenuItems() {
        return referenceMenuItems;
    }

    /**
     * Clears the items and subgroups of one group and replaces them with those of another.
     * @param to group that receives the data
     * @param from group whose items and subgroups are taken over
     */
    public static void copyData(ZMenuGroup to, ZMenuGroup from){

        // The clears act on to's current lists before they are swapped out, so any other holder of
        // those lists sees them emptied. Afterwards to and from share the same items and subgroups
        // lists, and itemContainers is left untouched.
        to.getItems().clear();
        to.setItems(from.getItems());

        to.getSubgroups().clear();
        to.setSubgroups(from.getSubgroups());
    }

    @Override
    public Object clone(){
        Object clone;
        try{
            // super.clone copies fields shallowly; items and subgroups are then replaced with
            // ZUtil.deepCopy results, while itemContainers and referenceMenuItems stay shared with
            // the original. getSubgroups turns a null list into an empty one before copying.
            ZMenuGroup zMenuGroup = (ZMenuGroup)super.clone();
            clone = zMenuGroup;
            zMenuGroup.setItems(ZUtil.deepCopy(zMenuGroup.getItems()));
            zMenuGroup.setSubgroups(ZUtil.deepCopy(zMenuGroup.getSubgroups()));
        }catch (CloneNotSupportedException e){
            CrashReporter.logException(e);
            clone = new Object();
        }

        return clone;
    }
}
