/*
 * Holds a syllabus header's title and date as two strings set after construction; the date is
 * display text, not a Date.
 */
package com.norvetia.android.maplepre.model;

// A group header of the syllabus list
public class SyllabusGroup {

    private String title;
    private String date;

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
}
