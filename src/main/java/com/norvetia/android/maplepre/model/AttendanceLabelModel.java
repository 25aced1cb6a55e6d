package com.norvetia.android.maplepre.model;

// The attendance badge text of a row ("--", "P", "A", "L", "LA", "LR", "H")
public class AttendanceLabelModel {

    private String attendanceLabel;

    public AttendanceLabelModel(String attendanceLabel) {
        this.attendanceLabel = attendanceLabel;
    }

    public String getAttendanceLabel() {
        return attendanceLabel;
    }
}
