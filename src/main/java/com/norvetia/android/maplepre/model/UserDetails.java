/*
 * Carries one stored account's credentials, batch, role, school name and logo, context id, access
 * token, module name and full name. Three constructors cover an empty object, a key holding only
 * the user id, and a full row. Only the full name can change afterwards, through setUserFullName.
 */
package com.norvetia.android.maplepre.model;

// One saved account: a row of DatabaseHelper's user_entry table, in its column order
public class UserDetails {

    private String userId;
    private String password;
    private String batchId;
    private String userName;
    private String roleId;
    private String schoolName;
    private int logoId;
    private String contextId;
    private String accessToken;
    private String assignmentModuleName;
    private String userFullName;

    public UserDetails() {
    }

    /**
     * Builds a key-like object with just the user id; every other string stays null and logoId
     * stays 0.
     */
    public UserDetails(String userId) {
        this.userId = userId;
    }

    /**
     * The arguments follow the table's column order, so a row read by index maps straight across.
     * Swapping two String arguments still compiles without error, so keep this order when adding
     * columns.
     */
    public UserDetails(String userId, String password, String batchId, String userName, String roleId,
                       String schoolName, int logoId, String contextId, String accessToken,
                       String assignmentModuleName, String userFullName) {
        this.userId = userId;
        this.password = password;
        this.batchId = batchId;
        this.userName = userName;
        this.roleId = roleId;
        this.schoolName = schoolName;
        this.logoId = logoId;
        this.contextId = contextId;
        this.accessToken = accessToken;
        this.assignmentModuleName = assignmentModuleName;
        this.userFullName = userFullName;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getUserName() {
        return userName;
    }

    public String getRoleId() {
        return roleId;
    }

    /**
     * The getter is spelled getSchoolname, which differs in case from the field it returns.
     */
    public String getSchoolname() {
        return schoolName;
    }

    public int getLogoId() {
        return logoId;
    }

    public String getContextId() {
        return contextId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAssignmentModuleName() {
        return assignmentModuleName;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }
}
