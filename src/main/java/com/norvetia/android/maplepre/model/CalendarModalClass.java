/*
 * Stores a calendar row's date, month and reason strings, fixed at construction, with value
 * equality so rows can be compared or deduplicated in lists and hash sets.
 */
package com.norvetia.android.maplepre.model;

// A holiday or event row of the calendar list; equal when date, month and reason are equal
public class CalendarModalClass {

    private String date;
    private String month;
    private String reason;

    public CalendarModalClass(String date, String month, String reason) {
        this.date = date;
        this.month = month;
        this.reason = reason;
    }

    public String getdate() {
        return date;
    }

    public String getMonth() {
        return month;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarModalClass)) {
            return false;
        }
        CalendarModalClass other = (CalendarModalClass) o;
        // String.valueOf turns a null field into the text "null", so two null fields count as
        // equal instead of throwing.
        return String.valueOf(date).equals(String.valueOf(other.date))
                && String.valueOf(month).equals(String.valueOf(other.month))
                && String.valueOf(reason).equals(String.valueOf(other.reason));
    }

    @Override
    public int hashCode() {
        // Joins the three fields with "|", the same way equals reads them, so equal rows hash
        // alike; ("5", "Jan", "Holiday") hashes the string "5|Jan|Holiday".
        return (String.valueOf(date) + "|" + month + "|" + reason).hashCode();
    }
}
