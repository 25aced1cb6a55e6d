/*
 * Holds one event row's title, start and end dates and event type as strings filled through
 * setters. The dates are display text, not Date values, so they are formatted before being stored
 * and are not compared or sorted here.
 */
package com.norvetia.android.maplepre.model;

// A child row of the event list
public class EventChild {

    private String title;
    private String startDate;
    private String endDate;
    private String eventType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
}
