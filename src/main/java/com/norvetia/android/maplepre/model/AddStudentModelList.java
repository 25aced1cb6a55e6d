package com.norvetia.android.maplepre.model;

// A student of the chosen batch on AddStudentActivity: full name, user id and whether it is picked
// as a message recipient
public class AddStudentModelList {

    private String studentNameArray;
    private String studentIdArray;
    private boolean selected;

    public String getStudentNameArray() {
        return studentNameArray;
    }

    public void setStudentNameArray(String studentNameArray) {
        this.studentNameArray = studentNameArray;
    }

    public String getStudentIdArray() {
        return studentIdArray;
    }

    public void setStudentIdArray(String studentIdArray) {
        this.studentIdArray = studentIdArray;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
