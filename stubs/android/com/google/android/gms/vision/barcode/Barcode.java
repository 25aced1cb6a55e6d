// Stand-in for Google Mobile Vision's Barcode (play-services-vision needs AndroidX): a detected code.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;
    public final String displayValue;

    public Barcode(String displayValue) {
        this.displayValue = displayValue;
    }
}
