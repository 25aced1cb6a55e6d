/*
 * Carries one circular's author, title, body, id string, start date and attachments as plain
 * get/set fields filled after construction. The start date stays a Date, so it must be formatted
 * wherever it is shown. Unlike the assignment, syllabus and event models, this class has no
 * compareTo, so ordering a list of circulars needs an explicit comparator.
 */
package com.norvetia.android.maplepre.model;

import java.util.ArrayList;
import java.util.Date;

// One circular of the server's OrgNews list
public class TeacherCircularListModel {

    private String addedBy;
    private String blob;
    private String circularIdArray;
    private String content;
    private String title;
    private Date startDate;
    /**
     * Attachments appear twice, as a single blob string and as a list of ids. The list setter
     * stores the given list itself, not a copy.
     */
    private ArrayList<String> blobIdList;

    public String getAddedBy() {
        return addedBy;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }

    public String getBlob() {
        return blob;
    }

    public void setBlob(String blob) {
        this.blob = blob;
    }

    public String getCircularIdArray() {
        return circularIdArray;
    }

    public void setCircularIdArray(String circularIdArray) {
        this.circularIdArray = circularIdArray;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public ArrayList<String> getBlobIdList() {
        return blobIdList;
    }

    public void setBlobIdList(ArrayList<String> blobIdList) {
        this.blobIdList = blobIdList;
    }
}
