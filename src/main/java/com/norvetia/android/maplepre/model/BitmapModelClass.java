package com.norvetia.android.maplepre.model;

import android.graphics.Bitmap;

// A picked picture shown in the image grids of circulars, diary and gallery
public class BitmapModelClass {

    private Bitmap bitmap;

    public BitmapModelClass(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
