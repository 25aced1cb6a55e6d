/*
 * Carries one list row's title, content, status and submission date as plain strings, each set one
 * at a time after construction. The submission date is kept as display text rather than a Date, so
 * any formatting happens before it is set.
 */
package com.norvetia.android.maplepre.model;

// A child row of the assignment and syllabus lists
public class Child {

    private String title;
    private String content;
    private String status;
    private String submissionDate;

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

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubmissionDate(String submissionDate) {
        this.submissionDate = submissionDate;
    }

    public String getSubmissionDate() {
        return submissionDate;
    }
}
