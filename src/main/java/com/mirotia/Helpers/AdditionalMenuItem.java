/*
 * Holds the data for one menu entry as a plain mutable object: display text, a target class, an
 * icon resource id, an extra string, and two flags marking which lists the entry belongs to. The
 * constructor sets all seven fields at once, and the accessors read or replace them with no
 * checks, so nulls pass through unchanged.
 */
package com.mirotia.Helpers;

/***
 * Simple menu item object for menus and the drawer
 */
public class AdditionalMenuItem {

    String title;
    String subTitle;
    /**
     * Raw Class type, so any class is accepted and stored as given.
     */
    Class intentClass;
    int iconId;
    String intentInfo;
    /**
     * The two placement flags are independent; an item can be marked for both places, either one,
     * or neither.
     */
    boolean inAdditionalActivity;
    boolean inDrawer;

    /**
     * Arguments follow field order; the two trailing booleans are easy to swap at a call site
     * without any compiler error.
     */
    public AdditionalMenuItem(String title, String subTitle, Class intentClass, int iconId, String intentInfo, boolean inAdditionalActivity, boolean inDrawer) {
        this.title = title;
        this.subTitle = subTitle;
        this.intentClass = intentClass;
        this.iconId = iconId;
        this.intentInfo = intentInfo;
        this.inAdditionalActivity = inAdditionalActivity;
        this.inDrawer = inDrawer;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public Class getIntentClass() {
        return intentClass;
    }

    public void setIntentClass(Class intentClass) {
        this.intentClass = intentClass;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getIntentInfo() {
        return intentInfo;
    }

    public void setIntentInfo(String intentInfo) {
        this.intentInfo = intentInfo;
    }

    public boolean isInAdditionalActivity() {
        return inAdditionalActivity;
    }

    public void setInAdditionalActivity(boolean inAdditionalActivity) {
        this.inAdditionalActivity = inAdditionalActivity;
    }

    public boolean isInDrawer() {
        return inDrawer;
    }

    public void setInDrawer(boolean inDrawer) {
        this.inDrawer = inDrawer;
    }
}
