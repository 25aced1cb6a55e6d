/*
 * Describes one dashboard tile by its numeric id, title and icon.
 */
package com.norvetia.android.maplepre.model;

import android.graphics.drawable.Drawable;

import com.fasterxml.jackson.annotation.JsonIgnore;

// One dashboard tile of the server's MobileAppDashboard list; id 0 marks a filler cell
public class DashboardMenuItemEntity {

    private int id;
    private String title;
    private Drawable icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * JsonIgnore keeps Jackson from reading or writing the icon, since a Drawable cannot come from
     * JSON; only id and title map, so the icon has to be supplied through setIcon.
     */
    @JsonIgnore
    public Drawable getIcon() {
        return icon;
    }

    @JsonIgnore
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
