/*
 * Holds one assignment as fetched for the student: id, title, text, due and posted dates,
 * attachment id list, and status and subject strings. All of them are filled through setters after
 * the no-argument constructor. The only logic is compareTo, which lets Collections.sort or a
 * sorted collection order assignments without a separate comparator.
 */
package com.norvetia.android.maplepre.model;

import java.util.ArrayList;
import java.util.Date;

// One assignment of the student's Assignment screen; ordered by the date it was posted
public class AssignmentModel implements Comparable<AssignmentModel> {

    private String assignmentId;
    private String title;
    private String content;
    private Date dueDate;
    private Date assignDate;
    /**
     * The setter keeps the caller's list itself, not a copy, so later changes to that list show
     * through the getter.
     */
    private ArrayList<String> blobIdList;
    private String statusArray;
    private String subjectIdArray;
    private String subjectNameArray;

    public String getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(String assignmentId) {
        this.assignmentId = assignmentId;
    }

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

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public Date getAssignDate() {
        return assignDate;
    }

    public void setAssignDate(Date assignDate) {
        this.assignDate = assignDate;
    }

    public ArrayList<String> getBlobIdList() {
        return blobIdList;
    }

    public void setBlobIdList(ArrayList<String> blobIdList) {
        this.blobIdList = blobIdList;
    }

    public String getStatusArray() {
        return statusArray;
    }

    public void setStatusArray(String statusArray) {
        this.statusArray = statusArray;
    }

    public String getSubjectIdArray() {
        return subjectIdArray;
    }

    public void setSubjectIdArray(String subjectIdArray) {
        this.subjectIdArray = subjectIdArray;
    }

    public String getSubjectNameArray() {
        return subjectNameArray;
    }

    public void setSubjectNameArray(String subjectNameArray) {
        this.subjectNameArray = subjectNameArray;
    }

    /**
     * Only the posted dates are compared, so two assignments posted at the same instant compare as
     * 0 whatever their due dates or titles. Example: posted 5 March against 7 March gives a
     * negative result, so an ascending sort puts the 5 March one first. Both assign dates must be
     * set, since a null on either side throws NullPointerException.
     */
    @Override
    public int compareTo(AssignmentModel other) {
        return getAssignDate().compareTo(other.getAssignDate());
    }
}
