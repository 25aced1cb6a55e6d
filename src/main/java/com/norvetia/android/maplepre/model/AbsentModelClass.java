package com.norvetia.android.maplepre.model;

// A student's attendance code on the teacher attendance screens:
// 0 absent, 1 present, 2 leave applied, 3 leave accepted, 4 leave rejected
public class AbsentModelClass {

    private int isAbsent;

    public AbsentModelClass(int isAbsent) {
        this.isAbsent = isAbsent;
    }

    public int getIsAbsent() {
        return isAbsent;
    }
}
