package com.norvetia.android.maplepre.model;

// A user offered as a message recipient on AddUserTabBarActivity (JSON "adminList" item); the
// selected flag is set by the pick list, not by the server
public class ModelList {

    private String userId;
    private String firstName;
    private boolean selected;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
