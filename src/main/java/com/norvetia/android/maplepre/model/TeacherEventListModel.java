/*
 * Holds one event's id, title, type, start and end dates and creation date, each set one by one,
 * and gives events a natural order for sorting.
 */
package com.norvetia.android.maplepre.model;

import java.util.Date;

// One event of the server's event list; ordered by its start date
public class TeacherEventListModel implements Comparable<TeacherEventListModel> {

    private String eventId;
    private String title;
    private String eventType;
    private Date startDate;
    private Date endDate;
    private Date createdOn;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * Only the start dates decide the order; end and creation dates are ignored, so events
     * starting at the same instant compare as 0. Example: a start of 3 Jan against 1 Jan gives a
     * positive result. A null start date on either side throws NullPointerException.
     */
    @Override
    public int compareTo(TeacherEventListModel other) {
        return getStartDate().compareTo(other.getStartDate());
    }
}
