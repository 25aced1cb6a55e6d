/*
 * Holds the title, date and author shown on a circular's header row as three strings set one by
 * one; the date is already text, so no date parsing happens here.
 */
package com.norvetia.android.maplepre.model;

// The header of a circular in the circular lists
public class TeacherCircularListGroup {

    private String title;
    private String date;
    private String addedBy;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAddedBy() {
        return addedBy;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }
}
