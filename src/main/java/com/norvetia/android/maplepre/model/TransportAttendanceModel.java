/*
 * Holds what one bus attendance row shows: name, admission number, batch, address, user id,
 * picture id, and a label plus a colour code for each of the in and out marks. All are plain
 * get/set pairs with no checks, so callers must keep each label and its colour code in step.
 */
package com.norvetia.android.maplepre.model;

// One student row of the bus attendance list: who the student is and the in/out boarding marks
public class TransportAttendanceModel {

    private String studentName;
    private String admissionNumber;
    private String batch;
    private String address;
    private String userId;
    private String attendanceLabel;
    /**
     * The in and out labels are independent strings, so a row can carry an in mark while its out
     * label is still null.
     */
    private String inAttendanceLable;
    private String outAttendanceLable;
    private int profilePictureId;
    /**
     * inColorCode pairs with the in label and outColorCode with the out label. Because these are
     * ints, they read 0 until set rather than null, and so does profilePictureId.
     */
    private int inColorCode;
    private int outColorCode;

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getAdmissionNumber() {
        return admissionNumber;
    }

    public void setAdmissionNumber(String admissionNumber) {
        this.admissionNumber = admissionNumber;
    }

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAttendanceLabel() {
        return attendanceLabel;
    }

    public String getInAttendanceLable() {
        return inAttendanceLable;
    }

    public void setInAttendanceLable(String inAttendanceLable) {
        this.inAttendanceLable = inAttendanceLable;
    }

    public String getOutAttendanceLable() {
        return outAttendanceLable;
    }

    public void setOutAttendanceLable(String outAttendanceLable) {
        this.outAttendanceLable = outAttendanceLable;
    }

    public int getProfilePictureId() {
        return profilePictureId;
    }

    public void setProfilePictureId(int profilePictureId) {
        this.profilePictureId = profilePictureId;
    }

    public int getInColorCode() {
        return inColorCode;
    }

    public void setInColorCode(int inColorCode) {
        this.inColorCode = inColorCode;
    }

    public int getOutColorCode() {
        return outColorCode;
    }

    public void setOutColorCode(int outColorCode) {
        this.outColorCode = outColorCode;
    }
}
