/*
 * Keeps one syllabus entry's id, title, text, date and attachment id list, each set through its
 * setter, and gives entries a natural order for sorting.
 */
package com.norvetia.android.maplepre.model;

import java.util.ArrayList;
import java.util.Date;

// One syllabus entry; ordered by its date
public class SyllabusModel implements Comparable<SyllabusModel> {

    private String syllabusId;
    private String title;
    private String content;
    private Date dueDate;
    private ArrayList<String> blobIdList;

    public String getSyllabusId() {
        return syllabusId;
    }

    public void setSyllabusId(String syllabusId) {
        this.syllabusId = syllabusId;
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

    public ArrayList<String> getBlobIdList() {
        return blobIdList;
    }

    public void setBlobIdList(ArrayList<String> blobIdList) {
        this.blobIdList = blobIdList;
    }

    /**
     * Reads the dueDate fields directly, so an entry with no date on either side throws
     * NullPointerException. Example: 1 June against 15 May returns a positive value, so the 15 May
     * entry sorts first.
     */
    @Override
    public int compareTo(SyllabusModel other) {
        return dueDate.compareTo(other.dueDate);
    }
}
