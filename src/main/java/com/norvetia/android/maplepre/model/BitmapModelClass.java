package com.norvetia.android.maplepre.model;

import android.graphics.Bitmap;

// A picked picture shown in the image grids of circulars, diary and gallery
public class BitmapModelClass {

    private Bitmap name;

    public BitmapModelClass(Bitmap name) {
        this.name = name;
    }

    public Bitmap getName() {
        return name;
    }
}
