/*
 * Holds a circular row's title, body text and author as strings, each filled by its own setter
 * after construction.
 */
package com.norvetia.android.maplepre.model;

// A child row of the circular lists
public class CircularChild {

    private String title;
    private String content;
    private String addedBy;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }
}
