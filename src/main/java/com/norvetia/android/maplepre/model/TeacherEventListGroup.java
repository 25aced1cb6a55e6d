package com.norvetia.android.maplepre.model;

// The header of an event in the event list
public class TeacherEventListGroup {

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
