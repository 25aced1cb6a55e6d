package com.norvetia.android.maplepre.model;

// The header of an assignment in the assignment list: subject name and the date it was posted
public class Group {

    private String name;
    private String date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
