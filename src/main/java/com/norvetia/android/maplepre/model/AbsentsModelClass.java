package com.norvetia.android.maplepre.model;

import java.util.Date;

// An absent day of the student attendance calendar with the reason given for it
public class AbsentsModelClass {

    private Date newDate;
    private String comment;

    public AbsentsModelClass(Date newDate, String comment) {
        this.newDate = newDate;
        this.comment = comment;
    }

    public Date getNewDate() {
        return newDate;
    }

    public String getComment() {
        return comment;
    }
}
