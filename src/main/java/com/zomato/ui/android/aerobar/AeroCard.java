/*
 * Mutable, serializable model of one aerobar card. The manager uses its key to merge duplicates
 * and its type, fixed at construction, to remove groups of cards. Most members are plain getters
 * and setters; the position field is written by the manager when the card is pushed.
 */
package com.zomato.ui.android.aerobar;

import java.io.Serializable;

public class AeroCard implements Serializable {

    /**
     * The manager's addCards skips cards whose key is null or blank, and a card with an equal key
     * replaces the earlier one there.
     */
    private String key;
    private String label;
    private String identifier;
    private String tag;
    private String subtitle;
    /**
     * No setter exists, so the value passed to the constructor stays the card's type for its whole
     * life.
     */
    private int type = 0;
    private int priority;
    private boolean selected = false;
    /**
     * Set by the manager to the stack size at push time; it is not updated when cards below this
     * one are removed.
     */
    private int position;
    private boolean pending = false;
    private AeroCardListener listener;
    private boolean visible;
    /**
     * isVisible treats only the value 1 as visible; setFlagged writes 1 or 0.
     */
    private int flag;
    private boolean dismissable;
    private boolean enabled;
    private String primaryText;
    private String secondaryText;
    private String tertiaryText;
    private String quaternaryText;

    /**
     * Type is the only required value; all other fields start at Java defaults (null, 0 or false).
     */
    public AeroCard(int type) {
        this.type = type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public AeroCardListener getListener() {
        return listener;
    }

    public void setListener(AeroCardListener listener) {
        this.listener = listener;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isVisible() {
        // True only when flag equals 1, so setFlag(2) reads as not visible.
        return flag == 1;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setFlagged(boolean visible) {
        this.flag = visible ? 1 : 0;
    }

    public boolean isDismissable() {
        return dismissable;
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public String getTertiaryText() {
        return tertiaryText;
    }

    public void setTertiaryText(String tertiaryText) {
        this.tertiaryText = tertiaryText;
    }

    public String getQuaternaryText() {
        return quaternaryText;
    }

    public void setQuaternaryText(String quaternaryText) {
        this.quaternaryText = quaternaryText;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
