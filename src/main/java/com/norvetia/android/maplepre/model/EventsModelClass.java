package com.norvetia.android.maplepre.model;

import java.util.Date;

// A dated name (holiday, circular, Sunday) coloured on the calendars
public class EventsModelClass {

    private Date date;
    private String name;

    public EventsModelClass(Date date, String name) {
        this.date = date;
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }
}
