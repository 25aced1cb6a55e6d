package com.norvetia.android.maplepre.model;

// One text block under a heading of the About us list
public class ChildInfo {

    private String sequence;
    private String name;

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
