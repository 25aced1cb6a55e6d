package com.norvetia.android.maplepre.model;

// A label with a checked state: a student, batch, user id or mobile number in a pick list
public class CheckModelClass {

    private String name;
    private boolean selected;

    public CheckModelClass(String name) {
        this.name = name;
    }

    public CheckModelClass(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
